package com.selnerio.jdbc;

/**
 * The segment view made by MimBuf.newPacket; usable as any of the segment kinds.
 */
class PacketMap extends ParamRow {

    /**
     * The buffer and k go through ParamRow to StatementBuf unchanged.
     */
    PacketMap(MimBuf b, int k, boolean doBorrow) {
	super(b, k, doBorrow);
    }
}
