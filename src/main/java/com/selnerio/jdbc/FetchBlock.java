package com.selnerio.jdbc;

final class FetchBlock {

    boolean sized; // When set, no in-line blocks are reserved
    int blockSize; // Size of fixed blocks (0 means no fixed sized blocks)
    
    int index;
    int cursor;
    int limit;    // Size of in-line blocks
    
    IntMap row; // Where all blocks are

    FetchBlock(IntMap row, int longBlockSize, boolean sensitive) {
        this.row = row;
        // The block size is lengthUnits(longBlockSize) times 4; sensitive is not used.
        this.blockSize = ErrorFactory.lengthUnits(longBlockSize) << 2;
        sized = false;
    }

    final void reset() {
        index = 0;
        if ( sized || blockSize==0 )
            limit = 0;
        else
            limit = (row.capacity()-12-blockSize) / blockSize * blockSize;
        cursor = limit;
    }

    final boolean isEmpty() {
        // Empty means nothing has been taken from either end since reset.
        return index==0 && cursor==limit;
    }
}
