package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

//
// Reader class that is parallell to InputStreamReader
//

public class InputStreamReader extends Reader {
    // Input stream to be read.
    private InputStream   in;
    /**
     * Reads characters from a byte stream where each character takes unitSize bytes.
     */
    private int           unitSize;
    private byte[] buf;

    /**
     * Create a new reader on top of a byte input stream.
     *
     * @param in  byte based input stream
     * @param unitLength number of bytes to read for each character
     */
    public InputStreamReader(InputStream in, int unitLength) {
        this.in = in;
        unitSize = unitLength;
        // Caps the bytes taken from the stream in one call at 0x801.
        buf = new byte[0x801];
    }
	
    /**
     * Reads a sequence of characters into the destination character buffer.
     *
     * @param   cbuf  The destination character buffer where
     *              characters will be placed.
     * @param   off  The offset in the buffer for the first character.
     * @param   len  The maximum number of characters to read.
     *
     * @return  The number of characters read, or -1 if the end of stream
     *              was reached before any characters could be read.
     *
     * @exception java.io.IOException If an I/O error occurs.
     */
    public int read(char cbuf[], int off, int len)
    	throws java.io.IOException {
	int readn;
	int cn;
	int i;
	
	
	// Only one underlying read is made per call, so fewer than len chars can come back, including
	// 0 when the stream returned less than one unit.
	readn = in.read(buf, 0, Math.min(len * unitSize, buf.length));
	if (readn == -1)
	    return readn;
	cn = 0;
	// Stops before a trailing partial unit. With unitSize 3 and readn 7, units start at 0 and 3,
	// so 2 chars are produced.
	for (i = 0; i < readn - (unitSize - 1); i += unitSize) {
	  if (unitSize == 1)
	    cbuf[off + cn] = (char)ErrorFactory.toUnsigned(buf[i]);
	  else
	    cbuf[off + cn] = (char)ErrorFactory.readLongAt(buf, i);
	  cn++;
	}
	return cn;
    }

    /**
     * Close the stream.
     *
     * @exception java.io.IOException  If an I/O error occurs.
     */
    public void close() throws java.io.IOException {
	in.close();
    }

    /**
     * Tell whether this stream is ready to be read.<p>
     */
    public boolean ready() throws java.io.IOException {
	// true only for a LobStream with buffered data; any other stream reports false.
	if (in instanceof LobStream)
	    return ((LobStream)in).hasBuffered();
	else
	    return false;
    }

    /**
     * Mark the present position in the stream.  Subsequent calls to reset()
     * will attempt to reposition the stream to this point.<p>
     *
     * @param   readAheadLimit  Limit on the number of characters that may be
     *			read while still preserving the mark.
     *
     * @exception java.io.IOException  If an I/O error occurs.
     */
    public void mark(int readAheadLimit) throws java.io.IOException {
	// Marking and resetting are handled by the byte stream, whose limit counts bytes.
	in.mark(readAheadLimit * unitSize);
    }

    /**
     * Tell whether this stream supports the mark() operation.
     */
    public boolean markSupported() {
	return in.markSupported();
    }

    /**
     * Reset the stream to the most recent mark.<p>
     *
     * @exception java.io.IOException  If an I/O error occurs.
     */
    public void reset() throws java.io.IOException {
	in.reset();
    }
}
