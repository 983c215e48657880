package com.selnerio.jdbc;

/**
 * A segment of a message: field 1 is its length in words, field 2 the number of header words and
 * field 3 the room in words offered for the reply. Rows or values follow from field 4.
 */
class MimPacket extends IntMap {

    /**
     * Adds no fields of its own; every read and write goes through IntMap.
     */
    MimPacket(MimBuf b, int k) {
	super(b, k);
    }
}
