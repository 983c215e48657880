package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a byte buffer to store protocol messages, along with services to
 * build and send protocol packets over the connection.
 */

public class MimBuf implements Cloneable {

	Connection connection;

	boolean flagged;

	/**
	 * The previous data, kept while a larger temporary buffer is in use.
	 */
	private byte[] savedData;

	byte[] data;

	/** Absolute index into data; IntMap moves it, the value codec reads and writes from it. */
	protected int pos = 0;

	/**
	 * Creates a new {@code MimBuf} for the given connection and with
	 * the specified size.
	 *
	 * @param size	The size of the buffer.
	 */
	MimBuf(Connection connection, int size, boolean flagged)
	{
		init(connection, size, flagged, false);
	}

	MimBuf(Connection connection, int size, boolean flagged, boolean doBorrow)
	{
		init(connection, size, flagged, doBorrow);
	}

	private void init(Connection connection, int size, boolean flagged, boolean doBorrow)
	{
		if (doBorrow) {
			data = connection.bufferPool.allocRawBytes(size);
		} else {
			data = new byte[size];
		}

		this.connection = connection;
		this.flagged = flagged;
	}

	/**
	 * Shares base's data array, so writes through either buffer are seen by both; copy() makes an
	 * independent one.
	 */
	MimBuf(MimBuf base) {
		this.data = base.data;
		this.connection = base.connection;
		this.flagged = base.flagged;
	}

	final void grow(int size)
	{
		byte[] newData = new byte[size];
		// A smaller size drops the bytes past it, and pos is not adjusted.
		int minSize = Math.min(this.data.length, size);

		System.arraycopy(data, 0, newData, 0, minSize);
		this.data = newData;
	}

	final boolean hasCapacity(int size)
	{
		// The check is strict, so a size equal to the length counts as no capacity.
		return size < this.data.length;
	}

	final IntMap loginRequest(int flag, int lastFbid, int recvSize,
									int recvFlag, int recvOffset,
									String name, String guest, String db) throws SQLException
	{
		IntMap rmap = intMap(6);
		IntMap imap = intMap(9);
		rmap.setInt(1, flag);
		rmap.setInt(2, lastFbid);
		rmap.setInt(3, recvSize);

		// The name is upper-cased before padding to 18 chars, so both the key and the name sent
		// use the upper-case form.
		name = name.toUpperCase();
		byte[] tempName = ErrorFactory.deriveKey(ErrorFactory.fixedLength(name, 18));
		byte[] tempPassword;

		try {
			tempPassword = ErrorFactory.encode(ErrorFactory.fixedLength(guest, 18));
		} catch (SQLException se) {
			// Error -22052 from encode is reported as -14006; any other error passes unchanged.
			if(se.getErrorCode() == -22052){
				throw ErrorFactory.createSqlError(-14006);
			}else{
				throw se;
			}
		}

		xorKey(tempPassword, tempName);

		imap.setInt(4, 1);
		imap.setInt(6, recvOffset);

		imap.seekToField(10);
		if (connection.getServerVersion() < 65) {
			imap.setInt(7, imap.appendString(name));
		} else {
			imap.setInt(7, imap.appendNchars(name));
		}
		imap.setInt(8, imap.appendBytes(tempPassword));
		imap.setInt(9, imap.appendString(db));
		int l = imap.getPosition()-1;
		imap.setInt(1, l);
		imap.setInt(2, 10);
		imap.setInt(3, l);
		// The request is 36 bytes longer than the field length l.
		l = l + 36;

		// Servers before version 65 use the non-Unicode request
		if (connection.getServerVersion() < 65) {
			connection.sendRequest(this, null, l, 95);
		} else {
			connection.sendRequest(this, null, l, 127);
		}

		return intMap(3);
	}

	final void executeCommand(StatementControl cref, boolean stateful, String sql, String schema) throws SQLException
	{
		IntMap rmap = intMap(3);
		IntMap imap = intMap(6);

		sql = sql.toUpperCase();

		byte[] sqlBinary = ErrorFactory.deriveKey(ErrorFactory.fixedLength(sql, 128));
		byte[] schemaBinary = ErrorFactory.encode(ErrorFactory.fixedLength(schema, 18));

		xorKey(schemaBinary, sqlBinary);

		if (this.connection.getServerVersion() < 65) {
			imap.setInt(1, ErrorFactory.paddedSize(5 * 4 + sqlBinary.length + schemaBinary.length));
			imap.setInt(4, sqlBinary.length); // Statement length
		} else {
			// From version 65 the statement goes as 3-byte chars, and its length counts chars. For
			// example, 10 chars and an 18-byte schema need paddedSize(20 + 30 + 18).
			imap.setInt(1, ErrorFactory.paddedSize(5 * 4 + sql.length() * 3 + schemaBinary.length));
			imap.setInt(4, sql.length()); // Statement length
		}

		imap.setInt(2, 5);
		imap.setInt(5, schemaBinary.length); // Schema length
		imap.seekRelative(5 * 4); // Seek after offset and lengths
		if (this.connection.getServerVersion() < 65) {
			imap.appendBytes(sqlBinary);
		} else {
			imap.appendNchars(sql);
		}
		imap.appendBytes(schemaBinary);

		rmap.setInt(1, 1);
		rmap.setInt(2, this.connection.getSessionId());

		if (this.connection.getServerVersion() < 65) {
			this.connection.sendRequest(this, cref, imap.getEndOffset(), 99);
		} else {
			this.connection.sendRequest(this, cref, imap.getEndOffset(), 128);
		}

		this.connection.throwOnError(rmap.getInt(1), cref, null);

		// Register the returned statement handle with the connection
		Connection c = this.connection;
		int handle = rmap.getInt(3);
		if (c.programIdents == null) {
			c.programIdents = new ProgramIdents();
		}
		// Stateful handles are not registered, but the handle is still kept in pendingCount, which
		// execute later updates.
		if (!stateful) {
			c.programIdents.register(handle);
		}
		c.pendingCount = handle;
	}

	final IntMap sendGetResult(int recv) throws SQLException
	{
		IntMap rmap = intMap(3);
		IntMap imap = intMap(5);

		rmap.setInt(1, recv);
		rmap.setInt(2, connection.getSessionId());

		connection.sendRequest(this, null, imap.getEndOffset(), 112);
		int error = rmap.getInt(1);
		// The buffer grows to the reported length, but the request is not sent again here, and
		// handleError still sees -19053.
		if(error == -19053){		// Reply did not fit; enlarge the buffer
			int reqLength = imap.getInt(3);
			grow(reqLength * 4 + 100);
		}
		connection.handleError(error);
		return imap;
	}

	final IntMap intMapRequest(int flag) throws SQLException {
		IntMap rmap = intMap(3);
		IntMap imap = intMap(5);
		int error = 0;

		// Makes at most two attempts. A -19053 reply grows the buffer to 4 bytes per requested
		// word plus 500 (reqLength 1000 gives 4500) and rebuilds the maps before resending. A
		// second -19053 reaches handleError.
		for (int i = 0; i < 2; i++) {
			rmap.setInt(1, flag);
			rmap.setInt(2, connection.getSessionId());

			imap.resetHeader();
			connection.sendRequest(this, null, imap.getEndOffset(), 70);
			error = rmap.getInt(1);
			if (error != -19053)
				break;

			int reqLength = imap.getInt(3);
			grow(reqLength * 4 + 500);

			rmap = intMap(3);
			imap = intMap(5);
		}

		connection.handleError(error);
		return imap;
	}

	final void endTransaction(int recvflag) throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, recvflag);
		rmap.setInt(2, connection.getSessionId());

		connection.sendRequest(this, null, 4 * 4, 47);
		int error = rmap.getInt(1);

		connection.handleError(error);
		// A positive code that reaches this point is reported as an abort with SQLState 0A000.
		if (error > 0)
			throw new SQLException("Aborted by other user", "0A000");
	}

	final void setSql(String sql) {
		int wLength = 3;
		if (connection.getServerVersion() < 30) {
			wLength = 1;
		}

		// Reserves 200 bytes plus 3 per char, or for servers before version 30, (200 + 1 per char)
		// times 3. For example, 100 chars give 500 or 900 bytes. The buffer only grows here.
		int length = 200 + sql.length() * wLength;
		if (connection.getServerVersion() < 30) {
			length *= 3;
		}

		if (this.data.length < length) {
			savedData = this.data;
			this.data = new byte[length];
		}
	}

	/**
	 * Execute a query.
	 */
	final ResultSetMetaData [] execute(
			  StatementControl cref,
			  IntMap rmap,
			  int statementId,
			  boolean needSaved,
			  boolean updatable,
			  boolean scrollable,
			  boolean holdOverCommit,
			  int maxRows,
			  int maxFieldSize,
			  boolean batch,
			  boolean escapeProcessing,
			  int type,
			  String sql) throws SQLException
	{
		try {
			this.connection.getServerVersion();

			IntMap imap = intMap(10);
			IntMap descMap = intMap(7);

			rmap.setInt(1, 1);
			rmap.setInt(2, this.connection.getSessionId());
			rmap.setInt(3, statementId);
			if (this.connection.getServerVersion() >= 65) {
				rmap.setInt(4, 0);
			}
			descMap.resetHeader();

			imap.setInt(4, 7);
			// The option word is 2 or 7, plus type shifted left by 8, plus 128 for escape
			// processing. With needSaved false, type 1 and escape processing on, it is 7 + 256 +
			// 128 = 391.
			imap.setInt(5, (needSaved ? 2 : 7) + (type << 8) + (escapeProcessing ? 128 : 0));
			imap.setInt(6, holdOverCommit ? -4 : -1);
			imap.setInt(7, updatable ? 0 : 1);
			imap.setInt(8, scrollable ? 1 : 0);
			imap.setInt(9, maxRows);
			imap.setInt(10, maxFieldSize);
			imap.setInt(11, batch ? 2 : 1);
			imap.setInt(12, -1);
			imap.seekToField(13);

			int sqlLength;
			if (this.connection.getServerVersion() < 30) {
				sqlLength = imap.appendString(sql);
			} else {
				sqlLength = imap.appendNchars(sql);
			}

			imap.writeLength(12);
			imap.setInt(3, sqlLength);						// Length of statement in bytes (without alignment)

			if (this.connection.getServerVersion() < 30) {
				connection.sendRequest(this, cref, imap.getEndOffset(), 85);
			} else if (this.connection.getServerVersion() < 65) {
				connection.sendRequest(this, cref, imap.getEndOffset(), 118);
			} else {
				connection.sendRequest(this, cref, imap.getEndOffset(), 126);
			}

			connection.throwOnError(rmap.getInt(1), cref, null);

			int makeCurrentRefPos = descMap.getInt(2) + 1;
			int cols	= descMap.getInt(4);
			int rcinds	= descMap.getInt(5);
			int rcoffs	= descMap.getInt(6);
			int rclens	= descMap.getInt(7);
			int rcerrs	= descMap.getInt(8) + 1;
			int p2		= descMap.getInt(9);
			int err1	= 0;
			// Only the first error is inspected. In batch mode a negative one is raised after the
			// column loop, so throwOnError gets the actual lengths.
			if (p2 > 0) {
				err1 = descMap.getInt(rcerrs); // Only the first error is reported
				if (err1 < 0 && !batch) {
					connection.throwOnError(err1, cref, null);
				}
			}

			ResultSetMetaData result [] = new ResultSetMetaData[cols];

			int pos2 = 0;
			int[] actlen  = new int[cols];

			for (int i = 0; i < cols; i++) {
				result[i] = new ResultSetMetaData(descMap, makeCurrentRefPos, rcinds, rcoffs, rclens);
				rcinds = result[i].endPos;
				result[i].endPos = 0;

				// Category 5 columns take their actual length from the error area, two words per
				// column, while pos2 stays below p2 - 3.
				if (result[i].getTypeCategory() == 5 && pos2 < p2 - 3) {
					result[i].endPos = descMap.getInt(rcerrs + 3 + pos2);
					pos2 = pos2 + 2;
					actlen[i] = result[i].endPos;
				} else
					actlen[i] = 0;
			}

			if (err1 < 0)
				connection.throwOnError(err1, cref, actlen);

			// Update the pending statement handle unless the result is a single column of type 42, 43, 47 or 48
			if (cols != 1 ||
			  (result[0].typeCode != 42 &&
			   result[0].typeCode != 43 &&
			   result[0].typeCode != 47 &&
			   result[0].typeCode != 48)) {
				Connection c = connection;
				// A pendingCount of 0 means no handle is waiting for its statement.
				if (c.pendingCount != 0) {
					c.programIdents.update(c.pendingCount, cref);
				}

			}

			return result;
		} finally {
			// Restores the array that setSql replaced, even when the request fails, so the
			// enlarged buffer lasts for one execute only.
			if (savedData != null) {
				this.data = savedData;
				savedData = null;
			}
		}
	}


	final int executeOn(StatementControl cref, StatementBuf mbuf, int indicator, int statementId, int rowCount)  throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, 0);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, statementId);
		rmap.setInt(4, 0);
		rmap.setInt(5, rowCount);

		connection.sendRequest(this, cref, mbuf.getEndOffset(), 73);
		// For several rows, the error carries a per-row int array sized from the reply's row
		// count.
		if (rowCount > 1)
			connection.throwOnError(rmap.getInt(1), cref, mbuf.createIntArray(rmap.getInt(5)));
		else
			connection.throwOnError(rmap.getInt(1), cref, null);
		return rmap.getInt(5);
	}

	final PacketMap newPacketRange(int dataLength, int rowLength) {
		PacketMap mbuf = newPacket(9, true);
		// Lengths round up to 4-byte words. For example, dataLength 10 and rowLength 20 give 6 and
		// 10.
		mbuf.writeHeader(3 + (dataLength + 3) / 4, 3, 3 + (Math.max(dataLength, rowLength) + 3) / 4 + 2);
		mbuf.seekToField(4);
		return mbuf;
	}

	final int executeForOutput(StatementControl cref, StatementBuf mbuf, int indicator, int statementId, int rowCount)  throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, 0);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, statementId);
		rmap.setInt(4, rowCount);

		connection.sendRequest(this, cref, mbuf.getEndOffset(), 93);
		if (rowCount > 1)
			connection.throwOnError(rmap.getInt(1), cref, mbuf.createIntArray(rmap.getInt(5)));
		else
			connection.throwOnError(rmap.getInt(1), cref, null);

		return rmap.getInt(5);
	}

	final PacketMap newPacketSized(int size) {
		int maxSize = 3 + ErrorFactory.paddedSize(size);

		if (!hasCapacity(ErrorFactory.sizeOf(maxSize + 12)))
			grow(ErrorFactory.sizeOf(maxSize + 12));

		PacketMap mbuf =
			newPacket(9, false);
		mbuf.writeHeader(3, 3, maxSize);
		mbuf.seekToField(4);
		return mbuf;
	}

	final IntMap sendLobBlock(StatementControl cref, MimPacket mbuf, int indicator, int pkey, int reslen)
	throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, indicator);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, pkey);
		rmap.setInt(4, reslen);
		rmap.setInt(5, 0);

		connection.sendRequest(this, cref, mbuf.getEndOffset(), 96);
		connection.throwOnError(rmap.getInt(1), cref, null);
		return rmap;
	}

	/**
	 * Sends the session options; a negative argument leaves that option out.
	 */
	final void writeSettings(int isolation, int readOnly, int autoCommit, int timeout)
	throws SQLException {

		IntMap imap = intMap(5);
		int indi = 3;

		if (isolation >= 0) {
			// Options go as (code, value) pairs from field 4 on, and indi ends at the last field
			// written. Isolation and timeout alone fill fields 4-7. Nothing is sent when every
			// argument is negative.
			imap.setInt(++indi, 11);
			imap.setInt(++indi, isolation);
		}

		if (readOnly >= 0) {
			imap.setInt(++indi, 12);
			imap.setInt(++indi, readOnly);
		}

		if (autoCommit >= 0) {
			imap.setInt(++indi, 10);
			imap.setInt(++indi, autoCommit);
		}

		if (timeout >= 0) {
			imap.setInt(++indi, 15);
			imap.setInt(++indi, timeout);
		}

		if (indi > 3) {
			imap.writeHeader(indi, indi, indi);

			IntMap rmap = intMap(3);
			rmap.setInt(1, 0);
			rmap.setInt(2, connection.getSessionId());
			connection.sendRequest(this, null, imap.getEndOffset(), 87);
			connection.handleError(rmap.getInt(1));
		}
	}

	final void releaseStatement(int statementId) throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, 0);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, statementId);

		connection.sendRequest(this, null, 5*4, 60);
		connection.handleError(rmap.getInt(1));
	}


	public IntMap intMap(int fieldNbr){
			return new IntMap(this, fieldNbr);
	}

	final PacketMap newPacket(int fieldNbr, boolean doBorrow) {
		return new PacketMap(this, fieldNbr, doBorrow);
	}

	final Object copy() throws Exception
	{
		MimBuf mb2 = (MimBuf)clone();
		//-- Or else it will still refer to the old buffer
		mb2.data = data.clone();
		if(savedData != null)
			mb2.savedData = savedData.clone();

		return mb2;
	}

	final PacketMap newPacketFixed(int size)
	{
			PacketMap message = newPacket(9, true);
			message.writeHeader(3 + (size + 3) / 4, 3, 3);
			message.seekToField(4);
			return message;
	}

	/**
	 * Changes password in place. Key bytes 0-7 go onto password bytes 7 down to 0, and key bytes
	 * 8-13 onto 13 down to 8. Then bytes 16 and 17 go onto 14 and 15. password needs at least 18
	 * bytes and key at least 14.
	 */
	private static void xorKey(byte[] password, byte[] key)
	{
		int i;

		for (i = 0; i < 8; i++)
			password[7 - i] ^= key[i];

		for (i = 8; i < 14; i++)
			password[21 - i] ^= key[i];

		password[14] ^= password[16];
		password[15] ^= password[17];
	}

	final int xaCall(int messType, int resp, int seed, byte[] vuserId,
			byte[] vpassword) throws SQLException {

			IntMap rmap = intMap(3);
			IntMap imap = intMap(7);
			rmap.setInt(1, messType);			// message type
			rmap.setInt(2, connection.getSessionId());
			rmap.setInt(3, 0);
			rmap.setInt(4, 0);


			imap.setInt(4, 3);
			imap.setInt(5, resp);
			imap.setInt(6, seed);
			imap.setInt(7, vuserId.length);
			imap.setInt(8,vpassword.length);
			imap.seekRelative(8*4);
			imap.appendBytes(vuserId);
			imap.appendBytes(vpassword);
			// Header size in words is 8 plus the name and password bytes rounded up to words. For
			// example, 5 and 7 bytes give 11; both empty give 9, since -1 / 4 is 0.
			imap.writeHeaderSized(8 + (vuserId.length + vpassword.length - 1) / 4 + 1, 8);

			connection.sendRequest(this, null, imap.getEndOffset(), 114);
			return rmap.getInt(3);
	}

	private final static int MAX_LOB_CHUNKSIZE = 60000;

	/**
	 * Requests a chunk of LOB data and returns the number of bytes the server will send.
	 */
	final int requestLobChunk(StatementControl cref, int statementId, int column, byte[] locator, int firstChunk, long lobLength,
				 long pointer, long byteCount) throws SQLException
	{
		// The maps are built in the connection's settingsBuf, not in this buffer.
		IntMap rmap = connection.settingsBuf.intMap(3);
		IntMap imap = connection.settingsBuf.intMap(6);

		if (connection.getServerVersion() < 30) {
			throw ErrorFactory.createError(-22075, "Large objects (BLOB and CLOB)", "8.2");
		}

		rmap.setInt(1, 1);						  // messtype
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, statementId);

		imap.setLong(4, lobLength);				  // c4LobLen
		imap.setInt(6, 0);
		imap.setLong(7, pointer);					// c8StartPos
		// Positions are one-based, so lobLength - pointer + 1 bytes remain. For example, lobLength
		// 100, pointer 91 and byteCount 4096 ask for 10 bytes.
		imap.setLong(9, Math.min(byteCount, lobLength - pointer + 1));				// c8DataLen
		imap.setInt(11, column);
		imap.seekToField(12);
		imap.appendTwelveBytes(locator, 0, 12);
		imap.writeHeader(14,
						 14,
						 14 + ErrorFactory.paddedSize((int)byteCount));

		int endOffset = imap.getEndOffset();

		try {
			connection.sendRequestFixed(imap, null, endOffset, endOffset, 116);
			connection.throwOnError(rmap.getInt(1), null, null);
		} catch (SQLException e) {
			connection.endRequest(null);
			throw e;
		}

		connection.endRequest(null);
		// A positive field 9 in the reply becomes error -22046.
		if (imap.getInt(9) > 0) {
			connection.endRequest(null);
			throw ErrorFactory.createSqlError(-22046);
		}

		// The returned count of bytes follows on the connection and must be read or skipped.
		return imap.getInt(10);
	}

	protected final void fetchLob(int statementId, int column, long byteLength,
			byte[] locator, byte[] data, int offset, long startPosition, int byteCount)
			throws SQLException {

		int written = 0;
		while (written < byteCount) {
			// Each round asks for at most 60000 bytes and never more than is left. For example,
			// 150000 bytes from position 1 take rounds of 60000, 60000 and 30000.
			long chunkSize = Math.min(byteCount - written,
					Math.min(byteLength - (startPosition - 1) - written, MAX_LOB_CHUNKSIZE));

			int result = requestLobChunk(null, statementId, column, locator, 0, byteLength, startPosition + written, chunkSize);

			// Read the data returned for this chunk
			int bytesRead = 0;

			while (bytesRead < chunkSize) {
				int singleBytes = connection.readSome(null, data, offset + written, result - bytesRead);
				written += singleBytes;
				bytesRead += singleBytes;
			}
		}
	}


	/*
	 * VALUE CODEC: the bytes of one value of each column kind. A value in a result row, in the
	 * OUT area and in a parameter row has the same bytes; readers take it at pos + dataOutOffset,
	 * writers put it at pos + dataOffset, where pos is set by the caller (the row start; rows of
	 * a fetch reply start at field 4 of the row segment at word 8, i.e. byte 44, each rowLength
	 * bytes; parameter rows start at field 4 of the statement's segment, after 7 bytes of window
	 * row for a scrollable query). The width of a value is its column's getDataLength(). No
	 * value depends on the buffer's byte order.
	 *
	 * NULL: byte 0 of every value is 0xFF for NULL and never 0xFF otherwise; the rest of a NULL
	 * value is not read (a NULL LOB also has a NULL length number).
	 *
	 * NUMBER (codes 2-10 and 28-33, and the length numbers below), precision p, width
	 * (p + 1) / 2 + 1 bytes. Byte 0: bit 7 = sign (1 negative), bits 0-6 = e + 63, e from -63 to
	 * 63. Then BCD digits d1 d2 ..., two a byte, high nibble first, zero-filled. The value is
	 * 0.d1d2... * 10^e with d1 != 0; zero has all digits 0 (written with byte 0 = 0x3F).
	 * Example: DECIMAL(5,2) -12.5 is C1 12 50 00. Written values are rounded half up: FLOAT(p),
	 * FLOAT, REAL and DOUBLE (4, 8, 9, 10) to p digits, the others to the descriptor scale, where
	 * more than p - scale digits before the point fail with -22047 (SQLState 22001), as does an
	 * e outside -63..63. Text that is no number fails with -22021 (SQLState 22018).
	 * BOOLEAN (42): one byte, 00 false, 01 true.
	 * DATE (12), TIME(s) (13), TIMESTAMP(s) (14): a NUMBER of the descriptor precision and scale
	 * holding yyyymmdd, hhmmss.f or yyyymmddhhmmss.f (s fraction digits), so precision 8, 6 + s,
	 * 14 + s. Text that is no such date or time fails with -22021 (SQLState 22018).
	 * INTERVAL (15-27): a NUMBER of the descriptor precision and scale holding the whole value in
	 * months (YEAR, MONTH, YEAR TO MONTH) or in seconds (the others); text as 5-03, -2 01:30:00.5.
	 * CHAR(n) (1, 39) and VARCHAR(n) (11, 40): byte 0 = 00, then n chars of c bytes, filled up
	 * with blanks; c = 1 (Latin-1) or, for the national codes 39 and 40, 3 (one UTF-16 unit
	 * 00 hi lo; blank 00 00 20). VARCHAR then has a NUMBER (precision = digits of n) holding the
	 * count of chars.
	 * BINARY(n) (34), VARBINARY(n) (35): byte 0 = 00, then n bytes, zero-filled; VARBINARY then
	 * has a NUMBER (digits of n) holding the count of bytes. The text form is hex.
	 * BLOB (37), CLOB (38), NCLOB (41) of declared length m: bytes 0-11 the locator the server
	 * gives the value (byte 0 never 0xFF), then a NUMBER (precision = digits of m) holding the
	 * length in bytes (BLOB) or chars (CLOB 1 byte, NCLOB 3 bytes a char). The data are read with
	 * request 116. A LOB parameter is sent when it is set, with request 117: w2 = 0, w3 = session,
	 * then the raw bytes (their count is w0 - 16); the reply has the status in w2 and the new
	 * locator in w4-w6, which becomes bytes 0-11 of the parameter.
	 * STRUCT (36): byte 0 = 00, then the attributes at their own offsets as values of their own
	 * kinds.
	 */

	private static final int[][] INTERVAL_UNITS = {{12}, {1}, {86400}, {3600}, {60}, {1}, {12, 1},
		{86400, 3600}, {86400, 3600, 60}, {86400, 3600, 60, 1}, {3600, 60}, {3600, 60, 1}, {60, 1}};

	private static void setWasNull(Column c, boolean isNull) {
		if (c.statement != null)
			c.statement.setWasNull(isNull);
	}

	/** Index of the bytes after byte 0 of the value at pos + off, or -1 for NULL. */
	private int valueAt(Column c, int off) {
		int at = pos + off;
		// Every value read passes through here, so wasNull reflects the last read.
		setWasNull(c, data[at] == -1);
		return data[at] == -1 ? -1 : at + 1;
	}

	private static SQLException badText(String text, String className) {
		return ErrorFactory.createWithState(-22021, "22018", ErrorFactory.truncate(text, 30), className);
	}

	private BigDecimal readNumber(Column c, int precision) {
		int at = valueAt(c, c.dataOutOffset);
		if (at < 0)
			return null;
		// Digits come in whole bytes, so an odd precision gets one extra. For example, precision 5
		// reads 6 digits from 3 bytes.
		char[] d = new char[(precision + 1) / 2 * 2];
		for (int i = 0; i < d.length; i++)
			d[i] = (char) ('0' + (data[at + i / 2] >> (i % 2 == 0 ? 4 : 0) & 15));
		// The scale is the digit count minus e. For example, C1 12 50 00 at precision 5 reads
		// digits 125000 with e = 65 - 63 = 2 and scale 4, giving -12.5000.
		BigDecimal v = new BigDecimal(new BigInteger(new String(d)), d.length - ((data[at - 1] & 0x7F) - 63));
		return data[at - 1] < 0 ? v.negate() : v;
	}

	/** A negative scale rounds to precision digits, else to scale fraction digits. */
	private void writeNumber(Column c, int precision, int scale, BigDecimal v) throws SQLException {
		if (scale >= 0) {
			v = v.setScale(scale, RoundingMode.HALF_UP);
			// For example, with precision 5 and scale 2, 1234.5 becomes 1234.50, which has 4
			// digits before the point where 3 are allowed, so it fails.
			if (v.precision() - v.scale() > precision - scale)
				throw ErrorFactory.createWithState(-22047, "22001");
		} else
			v = v.round(new MathContext(precision, RoundingMode.HALF_UP));
		String d = v.unscaledValue().abs().toString();
		// e is the digit count minus the scale. For example, -12.50 has digits 1250 and scale 2,
		// so e = 2. Zero gets e = 0, giving byte 0x3F.
		int e = v.signum() == 0 ? 0 : d.length() - v.scale();
		if (e < -63 || e > 63)
			throw ErrorFactory.createWithState(-22047, "22001");
		int at = pos + c.dataOffset;
		data[at] = (byte) ((v.signum() < 0 ? 0x80 : 0) | (e + 63));
		for (int i = 0; i < (precision + 1) / 2 * 2; i++) {
			int digit = i < d.length() ? d.charAt(i) - '0' : 0;
			// An even index starts the byte with its high nibble, clearing the old byte; an odd
			// index adds the low nibble.
			data[at + 1 + i / 2] = (byte) (i % 2 == 0 ? digit << 4 : data[at + 1 + i / 2] | digit);
		}
	}

	private static int numberScale(ColumnType c) {
		// Codes 4 and 8-10 round to precision digits (scale -1); the others use the descriptor
		// scale.
		return c.typeCode == 4 || c.typeCode >= 8 && c.typeCode <= 10 ? -1 : c.scale;
	}

	/** Also reports the answer as the column's wasNull, as the readers do. */
	final boolean isNull(Column c, int off) {
		setWasNull(c, data[pos + off] == -1);
		return data[pos + off] == -1;
	}

	/**
	 * Same as isNull, including the wasNull side effect.
	 */
	final boolean markVisited(Column c, int off) {
		return isNull(c, off);
	}

	final void setNull(Column c) {
		// Only byte 0 is written; the rest of the value keeps its old bytes.
		data[pos + c.dataOffset] = -1;
	}

	final void writeNull(Column c) {
		setNull(c);
	}

	final long readLong(ColumnType c, int precision) throws SQLException {
		BigDecimal v = readNumber(c, precision);
		try {
			// A NULL value reads as 0 with wasNull set. Fractions are cut toward zero, and values
			// outside the long range fail with -22047.
			return v == null ? 0 : v.setScale(0, RoundingMode.DOWN).longValueExact();
		} catch (ArithmeticException e) {
			throw ErrorFactory.createException(-22047);
		}
	}

	final void writeLong(ColumnType c, long v) throws SQLException {
		writeNumber(c, c.precision, numberScale(c), BigDecimal.valueOf(v));
	}

	/** Scale -1 (approximate codes) gives the shortest text, -2 (integer codes) no fraction. */
	final String readString(ColumnType c, int precision, int scale) {
		BigDecimal v = readNumber(c, precision);
		if (v == null)
			return null;
		if (scale >= 0)
			return v.setScale(scale, RoundingMode.HALF_UP).toPlainString();
		if (scale == -2)
			return v.setScale(0, RoundingMode.DOWN).toPlainString();
		v = v.stripTrailingZeros();
		// Trailing zeros are dropped, and an exponent form becomes an integer if it fits the
		// precision. For example, 1200 at precision 10 reads as 1200, not 1.2E+3.
		return (v.scale() < 0 && v.precision() - v.scale() <= precision ? v.setScale(0) : v).toString();
	}

	final void writeString(ColumnType c, String s) throws SQLException {
		if (s == null) {
			setNull(c);
			return;
		}
		BigDecimal v;
		try {
			v = new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw badText(s, "java.math.BigDecimal");
		}
		writeNumber(c, c.precision, numberScale(c), v);
	}

	final boolean readBoolean(BooleanType c) {
		// NULL and any byte other than 01 read as false.
		return valueAt(c, c.dataOutOffset) >= 0 && data[pos + c.dataOutOffset] == 1;
	}

	final void writeBoolean(BooleanType c, boolean v) {
		data[pos + c.dataOffset] = (byte) (v ? 1 : 0);
	}

	final String readValue(ColumnType c, int precision, int scale, int typeCode) {
		BigDecimal v = readNumber(c, precision);
		if (v == null)
			return null;
		String t = v.setScale(Math.max(scale, 0), RoundingMode.DOWN).toPlainString();
		int dot = t.indexOf('.') < 0 ? t.length() : t.indexOf('.');
		String mask = typeCode == 12 ? "####-##-##" : typeCode == 13 ? "##:##:##" : "####-##-## ##:##:##";
		String digits = "00000000000000" + t.substring(0, dot);
		StringBuilder sb = new StringBuilder();
		// Zero padding fills the mask from the right. For example, TIME 93000 gives 09:30:00,
		// followed by the fraction cut to scale.
		int j = digits.length() - mask.replaceAll("[^#]", "").length();
		for (int i = 0; i < mask.length(); i++)
			sb.append(mask.charAt(i) == '#' ? digits.charAt(j++) : mask.charAt(i));
		return sb.append(t.substring(dot)).toString();
	}

	final String readFixedString(ColumnType c, int precision, int scale, int typeCode) {
		return readValue(c, precision, scale, typeCode);
	}

	final void writeValue(ColumnType c, int precision, int scale, int typeCode, String text) throws SQLException {
		if (text == null) {
			setNull(c);
			return;
		}
		String date = "(\\d{4})-(\\d{1,2})-(\\d{1,2})", time = "(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,9}))?";
		Matcher m = Pattern.compile(typeCode == 12 ? date : typeCode == 13 ? time : date + " " + time).matcher(text.trim());
		String className = typeCode == 12 ? "java.sql.Date" : typeCode == 13 ? "java.sql.Time" : "java.sql.Timestamp";
		if (!m.matches())
			throw badText(text, className);
		// The fraction group is not a field, and the DATE pattern has none, so it is counted
		// apart: 3, 3 or 6 fields.
		int fields = typeCode == 12 ? 3 : m.groupCount() - 1;
		int[] f = new int[fields];
		StringBuilder d = new StringBuilder();
		for (int i = 0; i < fields; i++) {
			f[i] = Integer.parseInt(m.group(i + 1));
			// Single-digit fields get a leading zero, so 9:5:0 becomes 090500.
			d.append(m.group(i + 1).length() == 1 ? "0" : "").append(m.group(i + 1));
		}
		try {
			// The results are not kept; these calls only check the ranges.
			if (typeCode != 13)
				LocalDate.of(f[0], f[1], f[2]);
			if (typeCode != 12)
				LocalTime.of(f[fields - 3], f[fields - 2], f[fields - 1]);
		} catch (DateTimeException e) {
			throw badText(text, className);
		}
		if (typeCode != 12 && m.group(fields + 1) != null && scale > 0)
			d.append('.').append((m.group(fields + 1) + "00000000").substring(0, Math.min(scale, 9)));
		writeNumber(c, precision, scale, new BigDecimal(d.toString()));
	}

	final void writeFixedString(ColumnType c, int precision, int scale, int typeCode, String text) throws SQLException {
		writeValue(c, precision, scale, typeCode, text);
	}

	private static boolean hasSeconds(int intervalCode) {
		return intervalCode == 20 || intervalCode == 24 || intervalCode == 26 || intervalCode == 27;
	}

	final String readInterval(IntervalType c, int scale, int intervalCode) {
		BigDecimal v = readNumber(c, c.precision);
		if (v == null)
			return null;
		// The units row is chosen by intervalCode - 15; each entry gives the months or seconds of
		// one text field.
		int[] units = INTERVAL_UNITS[intervalCode - 15];
		long n = v.abs().longValue();
		StringBuilder sb = new StringBuilder(v.signum() < 0 ? "-" : "");
		for (int i = 0; i < units.length; i++) {
			// The first field is the whole quotient, so it may exceed its unit. For example,
			// 178200.5 seconds under code 24 read as 2 01:30:00, plus .5 at scale 1.
			long f = i == 0 ? n / units[0] : n % units[i - 1] / units[i];
			sb.append(i == 0 ? "" : intervalCode == 21 ? "-" : units[i - 1] == 86400 ? " " : ":");
			sb.append(i > 0 && f < 10 ? "0" : "").append(f);
		}
		if (hasSeconds(intervalCode) && scale > 0) {
			String t = v.abs().setScale(scale, RoundingMode.DOWN).toPlainString();
			sb.append(t.substring(t.indexOf('.')));
		}
		return sb.toString();
	}

	final void writeInterval(IntervalType c, int precision, int scale, int intervalCode, String s) throws SQLException {
		if (s == null) {
			setNull(c);
			return;
		}
		String t = s.trim();
		boolean negative = t.startsWith("-");
		// The sign comes off first, so code 21's "-" separator is not taken for it. The field
		// count must match the code's units.
		String[] f = t.substring(negative || t.startsWith("+") ? 1 : 0).split(intervalCode == 21 ? "-" : "[ :]");
		int[] units = INTERVAL_UNITS[intervalCode - 15];
		BigDecimal v = BigDecimal.ZERO;
		if (f.length != units.length)
			throw badText(s, "java.lang.String");
		for (int i = 0; i < units.length; i++) {
			// Only the last field of a code with seconds may carry a fraction.
			if (!f[i].matches(i == units.length - 1 && hasSeconds(intervalCode) ? "\\d+(\\.\\d*)?" : "\\d+"))
				throw badText(s, "java.lang.String");
			// Each field is scaled by its unit. For example, -2 01:30:00.5 gives -(172800 + 3600 +
			// 1800 + 0.5) = -178200.5.
			v = v.add(new BigDecimal(f[i]).multiply(BigDecimal.valueOf(units[i])));
		}
		writeNumber(c, precision, scale, negative ? v.negate() : v);
	}

	final String readString(CharColumn c, int off, int byteLen, int charSize) {
		int at = valueAt(c, off);
		if (at < 0)
			return null;
		return charSize == 3 ? ErrorFactory.decodeNchar(data, at, byteLen) : ErrorFactory.decodeAscii(data, at, byteLen);
	}

	/** Writes byte 0 = 00 and the bytes, filled up to width with blank units (blank in the last byte of a unit). */
	private void writeBytes(Column c, int width, byte[] b, int unit, int blank) throws SQLException {
		if (b == null) {
			setNull(c);
			return;
		}
		if (b.length > width)
			throw ErrorFactory.createWithState(-22047, "22001");
		int at = pos + c.dataOffset;
		data[at] = 0;
		System.arraycopy(b, 0, data, at + 1, b.length);
		// With unit 1, every pad byte is blank. With unit 3, only the last byte of each unit is,
		// giving 00 00 20. Binary pads with 0.
		for (int i = b.length; i < width; i++)
			data[at + 1 + i] = (byte) (i % unit == unit - 1 ? blank : 0);
	}

	final void writeString(CharColumn c, int width, String s) throws SQLException {
		writeBytes(c, width, s == null ? null : ErrorFactory.encode(s), 1, ' ');
	}

	final void writeNationalString(CharColumn c, int width, String s) throws SQLException {
		writeBytes(c, width, s == null ? null : ErrorFactory.encodeNchar(s), 3, ' ');
	}

	/** Reads at most max bytes (one more than width to see an overflow); returns the units read. */
	private int writeStream(Column c, int width, InputStream in, long max, int unit, int blank) throws SQLException {
		if (in == null) {
			setNull(c);
			return -1;
		}
		// One byte past width is read, so an overlong stream fails in writeBytes instead of being
		// cut. A negative max reads nothing.
		byte[] b = new byte[(int) Math.max(0, Math.min(max, width + 1))];
		int n = 0;
		try {
			for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; n += r)
				;
		} catch (IOException e) {
			throw ErrorFactory.newError(-22077, e.getMessage());
		}
		writeBytes(c, width, Arrays.copyOf(b, n), unit, blank);
		// Returns units read, not bytes.
		return n / unit;
	}

	/** len counts chars of width / precision bytes each. */
	final int writeStream(CharColumn c, int width, InputStream in, int len) throws SQLException {
		// Bytes per char are width / precision. For example, width 30, precision 10 and len 4
		// allow 12 bytes.
		return writeStream(c, width, in, (long) len * (width / c.getPrecision()), width / c.getPrecision(), ' ');
	}

	final int writeStreamUntilEnd(CharColumn c, int width, InputStream in) throws SQLException {
		return writeStream(c, width, in, width + 1, width / c.getPrecision(), ' ');
	}

	final InputStream readStream(Column c, int byteLen, int unit) {
		int at = valueAt(c, c.dataOutOffset);
		return at < 0 ? null : new ColumnInputStream(this, at, byteLen / unit, unit == 3, false);
	}

	final InputStream readAsciiStream(CharColumn c, int byteLen, int charSize) {
		return readStream(c, byteLen, charSize);
	}

	final InputStream readUnicodeStream(CharColumn c, int byteLen) {
		int at = valueAt(c, c.dataOutOffset);
		return at < 0 ? null : new ColumnInputStream(this, at, byteLen, false, true);
	}

	final InputStream readNationalUnicodeStream(CharColumn c, int byteLen) {
		int at = valueAt(c, c.dataOutOffset);
		return at < 0 ? null : new ColumnInputStream(this, at, byteLen / 3, true, true);
	}

	final Reader readCharacterStream(CharColumn c, int byteLen) {
		int at = valueAt(c, c.dataOutOffset);
		return at < 0 ? null : new ColumnReader(this, at, byteLen / 3, true);
	}

	final byte[] readBytes(BinaryColumn c, int len) {
		int at = valueAt(c, c.dataOutOffset);
		return at < 0 ? null : Arrays.copyOfRange(data, at, at + len);
	}

	final String readString(BinaryColumn c, int len) {
		byte[] b = readBytes(c, len);
		if (b == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(Character.toUpperCase(Character.forDigit(b[i] >> 4 & 15, 16))).append(Character.toUpperCase(Character.forDigit(b[i] & 15, 16)));
		return sb.toString();
	}

	final void writeBytes(BinaryColumn c, int width, byte[] b) throws SQLException {
		writeBytes(c, width, b, 1, 0);
	}

	final void writeString(BinaryColumn c, int width, String hex) throws SQLException {
		if (hex == null) {
			setNull(c);
			return;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			// An odd length or any non-hex char fails.
			if (digit < 0 || hex.length() % 2 != 0)
				throw badText(hex, "[B");
			// Two digits make one byte, the first in the high nibble.
			b[i / 2] = (byte) (b[i / 2] << 4 | digit);
		}
		writeBytes(c, width, b, 1, 0);
	}

	final int writeStream(BinaryColumn c, int width, InputStream in, int len) throws SQLException {
		return writeStream(c, width, in, len, 1, 0);
	}

	final int writeStream(BinaryColumn c, int width, InputStream in) throws SQLException {
		return writeStream(c, width, in, width + 1, 1, 0);
	}

	final boolean readLobLocator(LobColumn c, byte[] dst, int off) {
		int at = valueAt(c, c.dataOutOffset);
		if (at >= 0)
			System.arraycopy(data, at - 1, dst, off, 12);
		return at >= 0;
	}

	final InputStream readLobStream(StatementControl st, LobColumn c, long byteLen) {
		byte[] locator = new byte[12];
		if (!readLobLocator(c, locator, 0))
			return null;
		// Without a statement, the stream uses statement id 0.
		return new LobStream(connection, st, st == null ? 0 : st.getStatementId(), c.columnNo, locator, byteLen);
	}

	/** Sends the LOB with request 117; returns its byte length, or -1 for NULL. */
	final long writeLobStream(StatementControl st, LobColumn c, InputStream in, long byteLen) throws SQLException {
		if (in == null) {
			setNull(c);
			return -1;
		}
		// A separate buffer carries the request, and the reply's locator then becomes bytes 0-11
		// of the parameter.
		MimBuf request = connection.newMimBuf(ErrorFactory.sizeOf(7));
		IntMap rmap = request.intMap(3);
		rmap.setInt(2, connection.getSessionId());
		connection.sendRequestWithStream(request, st, ErrorFactory.sizeOf(4), in, (int) byteLen, 117);
		connection.throwOnError(rmap.getInt(1), st, null);
		System.arraycopy(request.data, ErrorFactory.sizeOf(4), data, pos + c.dataOffset, 12);
		// Returns the given byteLen, not a count of bytes sent.
		return byteLen;
	}
}
