package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads column data from a MimBuf. Each element takes elementSize bytes in the buffer and
 * yields scale bytes to the caller. Bytes of an element that are not yet returned are kept in
 * pending.
 */
public
class ColumnInputStream
	extends InputStream
{
    //
    // The underlying buffer
    //
    private MimBuf			source;

    //
    // The offset of the first element in the buffer
    //
    private int				offset;

    //
    // The number of elements in the stream
    //
    private int				length;

    //
    // Element size in bytes, 1 or 3
    //
    private int				elementSize;

    //
    // The number of bytes to read from each element
    //
    private int				scale;

    //
    // Index of next element to read
    //
    private int				index;

    //
    // The mark position
    //
    private int				markIndex;

    //
    // Bytes of the last element that have not been returned yet
    //
    private byte[]			pending;
    private int				pendingLen;
    private int				pendingPos;

    private String closeReason = null;

    //
    // Constructor
    //
    ColumnInputStream(MimBuf source, int offset, int length,
		      boolean threeByte, boolean twoByteOut)
    {
		this.source      = source;
		this.offset      = offset;
		this.length      = length;
		// Elements are 3 bytes wide when threeByte is set, otherwise 1. With twoByteOut set, each
		// element yields 2 bytes, high byte first.
		this.elementSize = (threeByte ? 3 : 1);
		this.scale       = (twoByteOut ? 2 : 1);

		this.index       = 0;
		this.markIndex   = 0;
		// Four bytes is the most stashValue writes for one element.
		this.pending    = new byte[4];
		this.pendingPos = 0;
		this.pendingLen = 0;
    }

    /**
     * Invalidate this stream, it is no longer possible to read from it.
     * Read attempt will cause an <code>IOException</code> to be thrown.
     *
     * @param reason An explanation why the stream is invalid
     */
    final void invalidate(String reason) {
		//
		// Drop the buffer
		//
		source = null;
		closeReason = reason;
    }

    /**
     * Throws error -22076 as an IOException once close() or invalidate() has dropped the buffer. A
     * fallback text is used when no reason was given.
     */
    private void checkOpen() throws java.io.IOException {
		if (source == null) {
			//
			// The stream has been closed or invalidated
			//
			SQLException err = ErrorFactory.createError(-22076,
				closeReason != null ? closeReason : "of unknown reason");
			throw ErrorFactory.toIoException(err);
		}
    }

    //
    // Available
    //
    public
    int available()
    	throws java.io.IOException
    {
		checkOpen();
		// Counts unread elements times scale and leaves out bytes still pending. With length 10,
		// index 4 and scale 2 this gives 12.
		return (this.length - this.index) * this.scale;
    }

    //
    // Close
    //
    public
    void close()
    {
		//
		// Drop the buffer
		//
		this.source = null;
		this.closeReason = "close() was called";
    }

    //
    // Mark
    //
    public
    void mark(int readlimit)
    {
		// Only the element index is recorded and readlimit is ignored, so a partly returned
		// element is not part of the mark.
		this.markIndex = this.index;
    }

    //
    // MarkSupported
    //
    public
    boolean markSupported()
    {
		return true;
    }

    //
    // Reset
    //
    public
    void reset()
    	throws IOException
    {
		// Pending bytes are discarded so that reading resumes at the marked element instead of
		// returning stale bytes.
		this.index = this.markIndex;
		this.pendingPos = this.pendingLen = 0;
    }

    /**
     * Appends the value to pending, high byte first: four bytes for a wide value (high char, then
     * low char), two otherwise. The caller must reset pendingLen before calling, or the 4-byte
     * array overflows.
     */
    private
    void stashValue(long l)
    {
		//
		// Store overflow bytes
		//
		if (ErrorFactory.isWide(l)) {
		    char high = ErrorFactory.highChar(l);
		    pending[pendingLen++] = (byte)((high >> 8) & 0xff);
		    pending[pendingLen++] = (byte)(high & 0xff);
		    char low  = ErrorFactory.lowChar(l);
		    pending[pendingLen++] = (byte)((low >> 8) & 0xff);
		    pending[pendingLen++] = (byte)(low & 0xff);
		} else {
		    pending[pendingLen++] = (byte)((l & 0xff00) >> 8);
		    pending[pendingLen++] = (byte)(l & 0xff);
		}
    }

    //
    // Read
    //
    public
    int read()
    	throws java.io.IOException
    {
		checkOpen();

		byte b;
		// Leftover bytes of the previous element are always returned before a new element is read.
		if (pendingPos < pendingLen) {
		    b = pending[pendingPos++];
		    return ErrorFactory.toUnsigned(b);
		} else if (this.index >= this.length)
		    return -1;

		// Pending is fully consumed at this point, so it can be refilled from the start.
		pendingLen = pendingPos = 0;

		// For a 1-byte element with scale 2, the call returns 0 as the high byte and stashes the
		// element as the low byte. Element 0x41 reads as 0x00 and then 0x41.
		if (1 == elementSize) {
		    b = source.data[offset + index];
	    	index++;
		    if (1 == scale)
				return ErrorFactory.toUnsigned(b);

		    pending[pendingLen++] = b;
		    return 0;
		} else {
		    long l = ErrorFactory.readLongAt(source.data, (offset + (index * elementSize)));
		    index++;
		    if (1 == scale) {
			// Scale 1 gives one byte per element, so a value above 0xff cannot be returned and
			// raises error -22052.
			if (l > 0xffL)
				throw ErrorFactory.toIoException(ErrorFactory.createErrorCode(-22052));
			else
				return (int)l;
		    }

		    stashValue(l);

		    // Returns the first stashed byte; the rest stays pending for later reads.
		    b = pending[pendingPos++];
		    return ErrorFactory.toUnsigned(b);
		}
    }

    //
    // Read bytes
    //
    public
    int read(byte b[], int off, int len)
    	throws java.io.IOException
    {
		int count = 0;
		int bufcount = off;
		int lencount = len;

		checkOpen();

		// Bytes left over from the previous element go out before any new element.
		if (pendingPos < pendingLen) {
		    int importCount = Math.min(pendingLen - pendingPos, len);
		    System.arraycopy(pending, pendingPos, b, off, importCount);

		    bufcount = off + importCount;
		    lencount = len - importCount;
		    count = importCount;
		    pendingPos += importCount;
		}

		if (count < len && this.index < this.length) {
		    pendingLen = pendingPos = 0;
		    // importCount is measured in output bytes, not in elements.
		    int importCount = Math.min((this.length-this.index)*this.scale, lencount);

		    if (1 == elementSize) {
			if (1 == scale) {
			    System.arraycopy(source.data, offset+index,
					     b, bufcount, importCount);
			    index += importCount;
			    count += importCount;
			} else {
			    int i;
			    // Each element becomes a 0 byte followed by the element byte. The loop stops when
			    // fewer than two bytes of room are left.
			    for (i = 0; i < importCount - 1; i += 2) {
				byte z = source.data[offset + index];
				index++;
				b[bufcount++] = 0;
				b[bufcount++] = z;
			    }
			    // With one byte of room left, the 0 high byte is written now and the low byte is
			    // kept pending. For len 5: two elements fill 4 bytes, then the 0 byte fills the
			    // fifth.
			    if (i == importCount - 1) {
				//
				// Last (or only) byte
				//
				byte z = source.data[offset + index];
				index++;
				b[bufcount] = 0;
				pending[pendingLen++] = z;
				count++;
			    }
			    count += i;
			}
		    } else {
			while (importCount > 0) {
			    long l = ErrorFactory.readLongAt(source.data, offset + index * elementSize);
			    index++;
			    if (1 == scale) {
				if (l > 255)
					throw ErrorFactory.toIoException(ErrorFactory.createErrorCode(-22052));
				b[bufcount++] = (byte)l;
				count++;
				importCount--;
				continue;
			    }

			    // Earlier stashes in this loop were fully copied, or the loop would have ended, so
			    // pending can be reset.
			    pendingLen = pendingPos = 0;
			    stashValue(l);

			    int i;
			    // Copies as many stashed bytes as fit; the rest stays pending for the next call.
			    for (i = 0; i < importCount && i < pendingLen; i++)
					b[bufcount++] = pending[pendingPos++];

			    count += i;
			    importCount -= i;
			}
		    }
		}

		// -1 is returned only when nothing was copied and every element has been consumed.
		if (this.index >= this.length && count == 0)
			return -1;
		return count;
    }

    /**
     * Skips one byte at a time through read(), so pending bytes count. Returns the number actually
     * skipped and stops early at end of stream.
     */
    public
    long skip(long n)
    	throws java.io.IOException
    {
		long nn;
		int i = 0;
		// On -1, nn++ undoes the loop's decrement, so n - nn counts only the bytes read.
		for (nn = n; nn > 0 && i != -1; nn--)
		    if ((i = read()) == -1)
			//
			// Avoid subtracting if EOF
			//
			nn++;
		return n - nn;
    }
}
