/*
 * Blob keeps a statement's LOB locator, column and byte length, and reads the data through the
 * connection, either all at once with getBytes or as a LobStream. Each reading method first checks
 * that the object is still valid. It must have been created in the current transaction, and when
 * sentAutoCommit is 89 its statement must not have completed again since. Otherwise it throws
 * error -22087. Search, positioned updates, truncation and free always throw.
 */
package com.selnerio.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * The BLOBs of this driver implement the BLOB objects.
 */
public final class Blob implements java.sql.Blob {
    private StatementControl statement;
    private Connection connection;
    private int statementId, column;
    private byte[] locator;
    private long length;

    /**
     * Set from connection.transactionCounter at creation. Once the counter moves past it, every
     * reading method rejects this object.
     */
    private long creationStamp;                 // connection.transactionCounter
    /**
     * The statement's completion number at creation. It is only compared while sentAutoCommit is
     * 89.
     */
    private long compNumber;                    // statement's completion number

    /**
     * Creates a new BLOB.
     */
    Blob(Connection connection, StatementControl statement, int column,
         byte[] locator, long length) {
	this.connection = connection;
	this.statement = statement;
	this.statementId = statement.getStatementId();
	this.column = column;
	this.locator = locator;
	this.length = length;
        this.compNumber = statement.getCompNumber();
	this.creationStamp = connection.transactionCounter;
    }

    /**
     * Returns the length of the BLOB in bytes.
     */
    public final long length() throws SQLException {
	// The same validity test guards every reading method, so a change to it belongs in all three
	// places.
	if (creationStamp >= connection.transactionCounter && 
                (connection.sentAutoCommit != 89 ||
                 compNumber >= statement.getCompNumber()))
	    return length;
	throw ErrorFactory.create(-22087, "Blob");
    }

    /**
     * Returns a <code>LobStream</code> for the BLOB.
     *
     * @see com.selnerio.jdbc.LobStream
     */
    public final InputStream getBinaryStream() throws SQLException {
	if (creationStamp >= connection.transactionCounter && 
                (connection.sentAutoCommit != 89 ||
                 compNumber >= statement.getCompNumber()))
	    return new LobStream(connection, statement, statementId, column,
				 locator, length);
	throw ErrorFactory.create(-22087, "Blob");
    }

    /**
     * Extracts <code>len</code> bytes from the BLOB, starting with the
     * <code>pos</code>th byte.
     *
     * @see #setBytes(long, byte[], int, int)
     */
    public final byte[] getBytes(long pos, int len) throws SQLException {
        byte[] bytesBuf;
        int numLen = len;

        // The lock covers the validity check and fetchLob together, since both use state shared on
        // the connection.
        synchronized (connection) {
	    if (creationStamp >= connection.transactionCounter &&
                (connection.sentAutoCommit != 89 ||
                 compNumber >= statement.getCompNumber())) {
                // The count is clamped to what remains from the 1-based pos: length 10, pos 4, len
                // 20 gives min(7, 20) = 7 bytes. With pos 12 it gives -1, raised to 0, so an empty
                // array is returned.
                numLen = (int) Math.max(Math.min(length - (pos - 1),
                                                 numLen), 0);
		bytesBuf = new byte[numLen];
		// The bytes are fetched into bytesBuf from offset 0, starting at the 1-based pos.
		connection.settingsBuf.fetchLob(statementId, column, length,
						locator, bytesBuf, 0, pos,
						bytesBuf.length);
            } else
                throw ErrorFactory.create(-22087, "Blob");
        }

	return bytesBuf;
    }

    /**
     * Not implemented.
     */
    public final long position(java.sql.Blob pattern, long start)
	throws SQLException {
	throw ErrorFactory.create(-22000, "Blob.position");
    }

    /**
     * Not implemented.
     */
    public final long position(byte[] pattern, long start)
	throws SQLException {
	throw ErrorFactory.create(-22000, "Blob.position");
    }

    // Positioned updates
    /**
     * Not supported.
     */
    public final int setBytes(long pos, byte[] bytes) throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Blob updates");
    }

    /**
     * Not supported.
     */
    public final int setBytes(long pos, byte[] bytes, int offset, int len)
	throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Blob updates");
    }

    /**
     * Not supported.
     */
    public final OutputStream setBinaryStream(long pos) throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Blob updates");
    }

    /**
     * Not implemented.
     */
    public final void truncate(long l) throws SQLException {
        throw ErrorFactory.create(-22000, "Blob.truncate");
    }

    public final void free() throws SQLException {
        throw ErrorFactory.notSupported("Blob.free");
    }

    public final InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw ErrorFactory.notSupported("Blob.getBinaryStream");
    }
}
