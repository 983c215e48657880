/*
 * Hands out scratch arrays so that small requests can reuse memory. Byte, char and long requests
 * each share one cached array with a free flag: a request under the size cutoff gets the cached
 * array, which grows when too short, and that array stays taken until the matching free call. A
 * larger request, or one made while the array is taken, gets a fresh untracked array. Raw byte
 * requests instead search a list of PooledBuffer entries.
 */
package com.selnerio.jdbc;

import java.util.Iterator;
import java.util.LinkedList;

final class BufferPool extends ArrayAllocator {
    /**
     * Size cutoff: requests of 100 or more bytes, 50 or more chars, or 12 or more longs (100/8 in
     * integer division) skip the cached arrays.
     */
    private int poolLimit = 100;
    private byte[] byteBuffer = null;
    private boolean byteBufferFree = true;
    private char[] charBuffer = null;
    private boolean charBufferFree = true;
    private long[] longBuffer = null;
    private boolean longBufferFree = true;
    private int acquireCount = 0;
    private int takenCount = 0;
    private int createdCount = 0;

    private LinkedList buffers = new LinkedList();


    /**
     * The cached array can be longer than n because it is only replaced when too short: after
     * allocBytes(60), a later allocBytes(40) returns the 60-byte array.
     */
    final byte[] allocBytes(int n) {
        if ((!byteBufferFree) || n >= poolLimit)
            return new byte[n];
        if (byteBuffer == null)
            byteBuffer = new byte[n];
        if (byteBuffer.length < n)
            byteBuffer = new byte[n];
        byteBufferFree = false;
        return byteBuffer;
    }

    final void freeBytes(byte[] buffer) {
        // The flag goes back to true only when the array passed in is the cached one, compared by
        // identity.
        byteBufferFree = (byteBuffer == buffer);
    }

    final char[] allocChars(int n) {
        if ((!charBufferFree) || (n >= (poolLimit/2)))
            return new char[n];
        if (charBuffer == null)
            charBuffer = new char[n];
        if (charBuffer.length < n)
            charBuffer = new char[n];
        charBufferFree = false;
        return charBuffer;
    }

    final void freeChars(char[] buffer) {
        charBufferFree = (charBuffer == buffer);
    }

    final long[] allocLongs(int n) {
        if ((!longBufferFree) || ( n>= poolLimit/8))
            return new long[n];
        if (longBuffer == null)
            longBuffer = new long[n];
        if (longBuffer.length < n)
            longBuffer = new long[n];
        longBufferFree = false;
        return longBuffer;
    }

    final void freeLongs(long[] buffer) {
        longBufferFree = (longBuffer == buffer);
    }

    /**
     * Reuses the first listed buffer at least n long that is free; otherwise a new one is
     * added, so the list only grows.
     */
    final byte [] allocRawBytes(int n) {
	Iterator li = buffers.listIterator(0);
	PooledBuffer buf = null;

	while(li.hasNext()) {
	    PooledBuffer tmp = (PooledBuffer)li.next();
	    if (tmp.free) {
		if (tmp.data.length >= n) {
		    buf = tmp;
		    break;
		}
	    }
	}
	if (buf == null) {
	    buf = new PooledBuffer(this, n);
	    buffers.add(buf);
	}
	return buf.acquire();
    }

    final void freeRawBytes(byte [] buf) {
	Iterator li = buffers.listIterator(0);
	PooledBuffer tmp = null;
	while (li.hasNext()) {
	    PooledBuffer t = (PooledBuffer)li.next();
	    // Matching is by identity, so an array that did not come from allocRawBytes matches no
	    // entry and is ignored.
	    if (t.data == buf) {
		tmp = t;
		break;
	    }
	}
	if (tmp != null)
	    tmp.release();
    }

    // Counter updates; the post forms return the value before the change.
    static int postIncrementCreatedCount(BufferPool pool) {
	return pool.createdCount++;
    }

    static int preIncrementAcquireCount(BufferPool pool) {
	return ++pool.acquireCount;
    }

    static int postIncrementTakenCount(BufferPool pool) {
	return pool.takenCount++;
    }

    static int postDecrementTakenCount(BufferPool pool) {
	return pool.takenCount--;
    }
}
