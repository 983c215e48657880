package com.selnerio.jdbc;

/**
 * The row segment of a result set.
 */
class ResultBuffer extends MimPacket {

    /**
     * Passes the buffer and k unchanged to the MimPacket constructor.
     */
    ResultBuffer(MimBuf b, int k) {
	super(b, k);
    }
}
