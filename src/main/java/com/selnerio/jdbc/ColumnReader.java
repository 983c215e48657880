/*
 * Presents a column of 3-byte elements as a character stream. The ColumnInputStream built here
 * yields two bytes per element, high byte first, and the read methods join each pair into one
 * char. Mark, reset, close and markSupported pass straight to that byte stream.
 */
package com.selnerio.jdbc;

import java.io.IOException;
import java.io.Reader;

public
class ColumnReader
	extends Reader
{
    private ColumnInputStream	byteStream;
    private byte[]				buffer;

    //
    // Constructor
    //
    ColumnReader(MimBuf buffer, int offset, int length, boolean isNChar)
    {
		this.byteStream = new ColumnInputStream(buffer, offset, length,
			true, true);
		this.buffer    = new byte[50];
    }

    //
    // Close
    //
    public
    void close()
    {
		byteStream.close();
    }

    //
    // Mark
    //
    public
    void mark(int readlimit)
    {
		byteStream.mark(readlimit << 1);
    }

    //
    // MarkSupported
    //
    public
    boolean markSupported()
    {
		return byteStream.markSupported();
    }

    //
    // Reset
    //
    public
    void reset()
    	throws IOException
    {
		byteStream.reset();
    }

    //
    // Read
    //
    public
    int read()
    	throws IOException
    {
		int hi = byteStream.read();
		int lo = byteStream.read();

		if (hi == -1)				return -1;

		return lo | ((hi << 8) & 0xff00);
    }

    //
    // Read
    //
    public
    int read(char cbuf[], int off, int len)
    	throws IOException
    {
		int isz = 0;
		int i = off;
		int charsRead = len;

		while (charsRead > 0 && isz >= 0) {
			// Asks for at most two bytes per char still wanted and no more than the 50-byte buffer
			// holds, so one pass gives up to 25 chars; the loop repeats until len chars are stored
			// or the stream returns -1.
			isz = byteStream.read(buffer, 0, Math.min(buffer.length, charsRead << 1));

			for (int j = 0; j < isz; j += 2) {
				cbuf[i] = (char)((buffer[j+1] & 0xff) |
						 ((buffer[j  ] << 8) & 0xff00));
				i++;
				charsRead--;
			}
		}
		// Returns -1 only when no char was stored and the stream had ended; otherwise it returns
		// the number of chars stored.
		return i == off && isz == -1 ? -1 : len - charsRead;
    }

    //
    // Skip
    //
    public
    long skip(long n)
    	throws IOException
    {
		long nn;
		int i = 0;
		for (nn = n; nn > 0 && i != -1; nn--)
		    if ((i = read()) == -1)
			//
			// Avoid subtracting if EOF
			//
		    	nn++;
		return n - nn;
    }

    //
    // Ready
    //
    public
    boolean ready()
    	throws IOException
    {
		return true;
    }
}
