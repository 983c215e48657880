package com.selnerio.jdbc;

/**
 * A statement segment holding one or more parameter rows.
 */
class ParamRow extends StatementBuf {

    /**
     * k is passed through unchanged; the kind 4 statement passes 1 with a one-byte buffer.
     */
    ParamRow(MimBuf b, int k, boolean doBorrow) {
	super(b, k);
    }
}
