package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class converts an ASCII/UCS2 in/output stream to a input stream
 * without intermediate save.
 *
 */
final class WidthConvertingStream extends InputStream {

    private InputStream source;

    // Number of bytes per character in the target encoding
    private int blockSize;
    
    // Number of bytes per source character: 1 (ASCII) or 2 (UCS-2)
    private int mode;
    
    /**
     * Holds the remaining bytes of the character currently being converted.
     */
    private byte[] buffer;
    
    /** The number of bytes left in <code>buffer</code>. */
    private int position;

    public WidthConvertingStream(InputStream in, int sourceWidth, int targetWidth) {
        
        source = in;
        mode = sourceWidth;
        blockSize = targetWidth;
        // The stream holds blockSize - 1 pending bytes, so blockSize must be at least 1.
        buffer = new byte[blockSize - 1];
        position = 0;
    }
    
    public final int read() throws IOException {

        int data;
        // Bytes still queued from the last character are returned before any new source byte is
        // read.
        if (position == 0) {

            int head = 0;
            // Reads mode source bytes, most significant first, into one character code. End of
            // input in the middle of a character drops the partial bytes.
            for (int i = 0; i < mode; i++) {
                if ((data = source.read()) == -1) {
                    return -1;
                }
                // The mask keeps each byte unsigned. For example, with mode 2 the bytes 0x01, 0x41
                // give code 0x0141.
                head = (head << 8) | (data & 255);
            }
            int b = head;
            // The low-order bytes are queued and later returned in reverse, so the output is
            // big-endian. For example, with mode 2 and blockSize 3, code 0x0141 gives 0x00, 0x01,
            // 0x41.
            for (int i = 0; i < buffer.length; i++) {
                buffer[position++] = (byte)(b);
                b >>= 8;
            }
            // The low bytes are already queued at this point, so they are still returned after the
            // '?'.
            if (b > 255) {
                // A code too wide for blockSize becomes '?'. For example, with mode 2 and blockSize
                // 1, code 0x0141 reads as '?'.
                return '?';
            }
            return b;
            
        } else {
            return ErrorFactory.toUnsigned(buffer[--position]);
        }
    }
}
