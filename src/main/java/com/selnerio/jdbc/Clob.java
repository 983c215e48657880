package com.selnerio.jdbc;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

/**
 * CLOB class implementation.
 */
public class Clob implements java.sql.Clob {
    private StatementControl statement;
    private Connection connection;
    private int statementId, column;
    private byte[] locator;
    private long length;

    private long creationStamp;                 // connection.transactionCounter
    private long compNumber;                    // statement's completion number
    /**
     * When multiByte is true each character is counted as 3 stored bytes. Otherwise it is counted
     * as 1.
     */
    private boolean multiByte;
    private int charWidth;

    /*
     * Creates a new CLOB object for a column of a statement. The CLOB
     * object contains information about that statement to be used when
     * fetching data.
     */
    Clob(Connection connection, StatementControl statement, int column,
         byte[] locator, long length, boolean multiByte) {
	this.connection = connection;
	this.statementId = statement.getStatementId();
	this.column = column;
	this.locator = locator;
	this.length = length;
        this.statement = statement;
        this.compNumber = statement.getCompNumber();
        this.multiByte = multiByte;
        this.charWidth = this.multiByte ? 3 : 1;
	this.creationStamp = connection.transactionCounter;
    }

    /**
     * Returns the length of the CLOB as measured in characters.
     */
    public long length() throws SQLException {
	// The stored length is in bytes. Dividing by charWidth turns it into characters, so 30 bytes
	// give 10 characters for multi-byte data.
	if (creationStamp >= connection.transactionCounter &&
                (connection.sentAutoCommit != 89 || 
                 compNumber >= statement.getCompNumber()))
	    return length / charWidth;
	throw ErrorFactory.create(-22087, "Clob");
    }

    /**
     * Retrieves the CLOB value designated by this <code>Clob</code>
     * object instance as a stream of bytes. Multi-byte character data
     * is read through a character reader.
     *
     * @see #getCharacterStream()
     */
    public InputStream getAsciiStream() throws SQLException {
        synchronized(connection) {
	    if (creationStamp >= connection.transactionCounter &&
                (connection.sentAutoCommit != 89 || 
                 compNumber >= statement.getCompNumber())) {
		InputStream iStream = new LobStream(connection, statement,
						    statementId, column,
						    locator, length);
                // Multi-byte data is decoded to characters and then re-encoded one byte per
                // character, so callers get one byte per character.
                if (multiByte) {
                    InputStreamReader cStream = new InputStreamReader
                        (iStream, charWidth);
                    iStream = new ReaderInputStream(cStream, 1);
                }
		return iStream;
	    } else
		throw ErrorFactory.create(-22087, "Clob");
        }
    }

    /**
     * Retrieves the CLOB value designated by this <code>Clob</code>
     * as a stream of characters.
     */
    public Reader getCharacterStream() throws SQLException {
	synchronized(connection) {
	    if (creationStamp >= connection.transactionCounter &&
                (connection.sentAutoCommit != 89 || 
                 compNumber >= statement.getCompNumber())) {
		LobStream lobStream = new LobStream(connection, statement,
					    statementId, column,
					    locator, length);
	        return new InputStreamReader(lobStream, charWidth);
	    } else
		throw ErrorFactory.create(-22087, "Clob");
        }
    }

    /**
     * Extracts <code>len</code> characters from the CLOB, starting with the
     * <code>pos</code>th character. &quot;Position&quot; means the
     * sequence number of a character, i.e. not the same as bit or byte
     * position.
     */
    public String getSubString(long pos, int len) throws SQLException {
        synchronized(connection) {
            if (creationStamp < connection.transactionCounter ||
                (connection.sentAutoCommit == 89 &&
                 compNumber < statement.getCompNumber()))
                throw ErrorFactory.create(-22087, "Clob");
            // The character position becomes a 1-based byte position. With charWidth 3, pos 2
            // starts at byte 4.
            long bytePos = 1 + (pos - 1)*charWidth;
	    int byteLength = len*charWidth;
            // The count is clipped to whole characters left after bytePos and is never negative.
            // With length 30, pos 2 and len 4 it gives min(27, 12) / 3 = 4 characters. A pos past
            // the end gives 0 and an empty string.
            int maxLen = (int) Math.max(Math.min(length - (bytePos - 1),
                                                 byteLength),0)/charWidth;
            // The buffers come from the connection pool and go back to it at the end of this
            // method. An exception thrown during fetch or conversion skips the release.
            byte[] lobBytes = connection.bufferPool.allocBytes
                (maxLen*charWidth);
            connection.settingsBuf.fetchLob(statementId, column, length,
				     locator, lobBytes, 0, (pos-1)*charWidth + 1,
				     maxLen*charWidth);
            // convert the stored bytes to characters
            char[] chars = connection.bufferPool.allocChars(maxLen);
            if (multiByte)
                ErrorFactory.unitsToChars(chars, lobBytes, 0,
                                         maxLen*charWidth);
            else
                ErrorFactory.bytesToChars(chars, 0, lobBytes, 0, maxLen);
            // The string length comes from maxLen, not the buffer length, because a pooled buffer
            // may be longer than requested.
            String str = new String(chars, 0, maxLen);
            connection.bufferPool.freeChars(chars);
            connection.bufferPool.freeBytes(lobBytes);
            return str;
        }
    }

    /**
     * Not implemented.
     *
     * @see #position(java.lang.String, long)
     */
    public long position(java.sql.Clob searchstr, long start)
	throws SQLException {
	throw ErrorFactory.create(-22000, "Clob.position");
    }

    /**
     * Not implemented.
     *
     * @see #position(java.sql.Clob, long)
     */
    public long position(String searchstr, long start)
	throws SQLException {
	throw ErrorFactory.create(-22000, "Clob.position");
    }

// Positioned updates
    /**
     * Not supported.
     */
    public int setString(long pos, String str) throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Clob updates");
    }

    /**
     * Not supported.
     */
    public int setString(long pos, String str, int offset,
			 int len) throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Clob updates");
    }

    /**
     * Not supported.
     */
    public OutputStream setAsciiStream(long pos) throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Clob updates");
    }

    /**
     * Not supported.
     */
    public Writer setCharacterStream(long pos) throws SQLException {
	throw ErrorFactory.create(-22000, "positioned Clob updates");
    }

    /**
     * Not implemented.
     */
    public void truncate(long l) throws SQLException {
        throw ErrorFactory.create(-22000, "Clob.truncate");
    }

    public void free() throws SQLException {
        throw ErrorFactory.notSupported("Clob.free");
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        throw ErrorFactory.notSupported("Clob.getCharacterStream");
    }
}
