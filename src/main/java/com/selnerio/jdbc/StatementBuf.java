package com.selnerio.jdbc;

/**
 * The parameter (and output) segment of a statement. After an execute the reply leaves one count
 * per parameter row in fields 4, 5, ...
 */
class StatementBuf extends ResultBuffer {

    StatementBuf(MimBuf b, int k) {
	super(b, k);
    }

    /**
     * Row i's count is read from field 4 + i; for n = 3 these are fields 4, 5 and 6.
     */
    final int[] createIntArray(int n) {
	int[] counts = new int[n];
	for (int i = 0; i < n; i++)
	    counts[i] = getInt(4 + i);
	return counts;
    }
}
