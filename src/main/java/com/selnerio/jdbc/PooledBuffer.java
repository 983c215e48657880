package com.selnerio.jdbc;

import java.util.Comparator;

/**
 * A buffer in the client-side buffer pool. Buffers are compared by the size of
 * their data array.
 */
final class PooledBuffer implements Comparator {
    /**
     * The contents of the buffer.
     */
    protected byte[] data;

    /**
     * <code>true</code> if the buffer is ready to be reused by filling.
     */
    protected boolean free;

    /**
     * Counts the number of times that the buffer has been acquired.
     */
    private int useCount;

    private final BufferPool pool;

    PooledBuffer(BufferPool pool, int dataSize) {
        this.pool = pool;
        this.data = new byte[dataSize];
        this.free = true;
        this.useCount = 0;
        BufferPool.postIncrementCreatedCount(this.pool);
    }

    /**
     * Marks the buffer as taken, updates the pool counters and returns the
     * data array.
     */
    final byte[] acquire() {
        free = false;
        useCount += 1;
        BufferPool.preIncrementAcquireCount(this.pool);
        BufferPool.postIncrementTakenCount(this.pool);
        return data;
    }

    final void release() {
        BufferPool.postDecrementTakenCount(this.pool);
        free = true;
    }

    /**
     * Implementation of the Comparator interface used to order buffers by data
     * array size, largest first.
     */
    public final int compare(Object p1, Object p2) {
        // The comparison is descending, so larger buffers sort first. For example, lengths 100 and
        // 40 give -60.
        return ((PooledBuffer) p2).data.length - ((PooledBuffer) p1).data.length;
    }

    /**
     * Equality depends only on data length, and any non-PooledBuffer argument throws
     * ClassCastException. hashCode is not overridden.
     */
    public final boolean equals(Object o) {
        if (((PooledBuffer) o).data.length == data.length)
            return true;
        return false;
    }
}
