package com.selnerio.jdbc;

import java.sql.SQLException;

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
			data = connection.bufferPool.borrow(size);
		} else {
			data = new byte[size];
		}

		this.connection = connection;
		this.flagged = flagged;
	}

	MimBuf(MimBuf base) {
		this.data = base.data;
		this.connection = base.connection;
		this.flagged = base.flagged;
	}

	final void grow(int size)
	{
		byte[] newData = new byte[size];
		int minSize = Math.min(this.data.length, size);

		System.arraycopy(data, 0, newData, 0, minSize);
		this.data = newData;
	}

	final boolean hasCapacity(int size)
	{
		return size < this.data.length;
	}

	final IntMap sendProcedureCall(int flag, int lastFbid, int recvSize,
									int recvFlag, int recvOffset,
									String name, String guest, String db) throws SQLException
	{
		IntMap rmap = intMap(6);
		IntMap imap = intMap(9);
		rmap.setInt(1, flag);
		rmap.setInt(2, lastFbid);
		rmap.setInt(3, recvSize);

		name = name.toUpperCase();
		byte[] tempName = ErrorFactory.deriveKey(ErrorFactory.fixedLength(name, 18));
		byte[] tempPassword;

		try {
			tempPassword = ErrorFactory.encode(ErrorFactory.fixedLength(guest, 18));
		} catch (SQLException se) {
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
		l = l + 36;

		// Servers before version 65 use the non-Unicode request
		if (connection.getServerVersion() < 65) {
			connection.sendRequest(this, null, l, 95);
		} else {
			connection.sendRequest(this, null, l, 127);
		}

		return intMap(3);
	}

	final void sendPrepare(StatementControl cref, boolean stateful, String sql, String schema) throws SQLException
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
		if (c.queue == null) {
			c.queue = new StatementQueue();
		}
		if (!stateful) {
			c.queue.add(handle);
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
		if(error == -19053){		// Reply did not fit; enlarge the buffer
			int reqLength = imap.getInt(3);
			grow(reqLength * 4 + 100);
		}
		connection.handleError(error);
		return imap;
	}

	final IntMap sendWithRetry(int flag) throws SQLException {
		IntMap rmap = intMap(3);
		IntMap imap = intMap(5);
		int error = 0;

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

	final void checkAborted(int recvflag) throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, recvflag);
		rmap.setInt(2, connection.getSessionId());

		connection.sendRequest(this, null, 4 * 4, 47);
		int lastFbid = rmap.getInt(1);

		connection.handleError(lastFbid);
		if (lastFbid > 0)
			throw new SQLException("Aborted by other user", "0A000");
	}

	final void ensureCapacityFor(String sql) {
		int wLength = 3;
		if (connection.getServerVersion() < 30) {
			wLength = 1;
		}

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
	final ResultSetMetaData [] executeQuery(
			  StatementControl cref,
			  IntMap rmap,
			  int fbid,
			  boolean readOnly,
			  boolean defExec,
			  boolean scrollable,
			  boolean updatable,
			  int lobSize,
			  int c4FetchMaxRows,
			  boolean emul,
			  boolean withCount,
			  int pkKey,
			  String sql) throws SQLException
	{
		try {
			this.connection.getServerVersion();

			IntMap imap = intMap(10);
			IntMap mapIsContiguous = intMap(7);

			rmap.setInt(1, 1);
			rmap.setInt(2, this.connection.getSessionId());
			rmap.setInt(3, fbid);
			if (this.connection.getServerVersion() >= 65) {
				rmap.setInt(4, 0);
			}
			mapIsContiguous.resetHeader();

			imap.setInt(4, 7);
			imap.setInt(5, (readOnly ? 2 : 7) + (pkKey << 8) + (withCount ? 128 : 0));
			imap.setInt(6, updatable ? -4 : -1);
			imap.setInt(7, defExec ? 0 : 1);
			imap.setInt(8, scrollable ? 1 : 0);
			imap.setInt(9, lobSize);
			imap.setInt(10, c4FetchMaxRows);
			imap.setInt(11, emul ? 2 : 1);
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

			int makeCurrentRefPos = mapIsContiguous.getInt(2) + 1;
			int cols	= mapIsContiguous.getInt(4);
			int rcinds	= mapIsContiguous.getInt(5);
			int rcoffs	= mapIsContiguous.getInt(6);
			int rclens	= mapIsContiguous.getInt(7);
			int rcerrs	= mapIsContiguous.getInt(8) + 1;
			int p2		= mapIsContiguous.getInt(9);
			int err1	= 0;
			if (p2 > 0) {
				err1 = mapIsContiguous.getInt(rcerrs); // Only the first error is reported
				if (err1 < 0 && !emul) {
					connection.throwOnError(err1, cref, null);
				}
			}

			ResultSetMetaData result [] = new ResultSetMetaData[cols];

			int pos2 = 0;
			int[] actlen  = new int[cols];

			for (int i = 0; i < cols; i++) {
				result[i] = new ResultSetMetaData(mapIsContiguous, makeCurrentRefPos, rcinds, rcoffs, rclens);
				rcinds = result[i].endPos;
				result[i].endPos = 0;

				if (result[i].getTypeCategory() == 5 && pos2 < p2 - 3) {
					result[i].endPos = mapIsContiguous.getInt(rcerrs + 3 + pos2);
					pos2 = pos2 + 2;
					actlen[i] = result[i].endPos;
				} else
					actlen[i] = 0;
			}

			if (err1 < 0)
				connection.throwOnError(err1, cref, actlen);

			// Update the pending statement handle unless the result is a single column of type 42, 43, 47 or 48
			if (cols > 1 ||
			  (result[0].typeCode != 42 &&
			   result[0].typeCode != 43 &&
			   result[0].typeCode != 47 &&
			   result[0].typeCode != 48)) {
				Connection c = connection;
				if (c.pendingCount != 0) {
					c.queue.update(c.pendingCount, cref);
				}

			}

			return result;
		} finally {
			if (savedData != null) {
				this.data = savedData;
				savedData = null;
			}
		}
	}


	final int sendLobSize(StatementControl cref, PacketMap mbuf, int indicator, int pkey, int result)  throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, 0);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, pkey);
		rmap.setInt(4, 0);
		rmap.setInt(5, result);

		connection.sendRequest(this, cref, mbuf.getEndOffset(), 73);
		if (result > 1)
			connection.throwOnError(rmap.getInt(1), cref, mbuf.createIntArray(rmap.getInt(5)));
		else
			connection.throwOnError(rmap.getInt(1), cref, null);
		return rmap.getInt(5);
	}

	final PacketMap newPacketRange(int key1, int key2) {
		PacketMap mbuf = newPacket(9, true);
		mbuf.writeHeader(3 + (key1 + 3) / 4, 3, 3 + (Math.max(key1, key2) + 3) / 4 + 2);
		mbuf.seekToField(4);
		return mbuf;
	}

	final int sendLobOp(StatementControl cref, PacketMap mbuf, int indicator, int pkey, int from)  throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, 0);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, pkey);
		rmap.setInt(4, from);

		connection.sendRequest(this, cref, mbuf.getEndOffset(), 93);
		if (from > 1)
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

	final IntMap sendLobBlock(StatementControl cref, PacketMap mbuf, int indicator, int pkey, int reslen)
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
	final void sendReadOptions(int c4ServScan, int c4UseIndex, int c4WithOids, int c4LobSize)
	throws SQLException {

		IntMap imap = intMap(5);
		int indi = 3;

		if (c4ServScan >= 0) {
			imap.setInt(++indi, 11);
			imap.setInt(++indi, c4ServScan);
		}

		if (c4UseIndex >= 0) {
			imap.setInt(++indi, 12);
			imap.setInt(++indi, c4UseIndex);
		}

		if (c4WithOids >= 0) {
			imap.setInt(++indi, 10);
			imap.setInt(++indi, c4WithOids);
		}

		if (c4LobSize >= 0) {
			imap.setInt(++indi, 15);
			imap.setInt(++indi, c4LobSize);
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

	final void sendSetLimit(int rows) throws SQLException
	{
		IntMap rmap = intMap(3);
		rmap.setInt(1, 0);
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, rows);

		connection.sendRequest(this, null, 5*4, 60);
		connection.handleError(rmap.getInt(1));
	}


	public IntMap intMap(int offset){
			return new IntMap(this, offset);
	}

	final PacketMap newPacket(int size, boolean doBorrow) {
		return new PacketMap(this, size, doBorrow);
	}

	final Object copy() throws Exception
	{
		MimBuf mb2 = (MimBuf)clone();
		//-- Or else it will still refer to the old buffer
		mb2.data = (byte[])data.clone();
		if(savedData != null)
			mb2.savedData = (byte[])savedData.clone();

		return mb2;
	}

	final PacketMap newPacketFixed(int size)
	{
			PacketMap message = newPacket(9, true);
			message.writeHeader(3 + (size + 3) / 4, 3, 3);
			message.seekToField(4);
			return message;
	}

	private static void xorKey(byte[] password, byte[] boolID)
	{
		int i;

		for (i = 0; i < 8; i++)
			password[7 - i] ^= boolID[i];

		for (i = 8; i < 14; i++)
			password[21 - i] ^= boolID[i];

		password[14] ^= password[16];
		password[15] ^= password[17];
	}

	final int sendAuth(int messType, int resp, int seed, byte[] vuserId,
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
			imap.writeHeaderSized(8 + (vuserId.length + vpassword.length - 1) / 4 + 1, 8);

			connection.sendRequest(this, null, imap.getEndOffset(), 114);
			int pkey;
			return pkey = rmap.getInt(3);
	}

	private final static int MAX_LOB_CHUNKSIZE = 60000;

	/**
	 * Requests a chunk of LOB data and returns the number of bytes the server will send.
	 */
	final int writeLob(StatementControl cref, int lobType, int lobId, byte[] locator, int firstChunk, long lobLength,
				 long pointer, long byteCount) throws SQLException
	{
		IntMap rmap = connection.settingsBuf.intMap(3);
		IntMap imap = connection.settingsBuf.intMap(6);

		if (connection.getServerVersion() < 30) {
			throw ErrorFactory.createError(-22075, "Large objects (BLOB and CLOB)", "8.2");
		}

		rmap.setInt(1, 1);						  // messtype
		rmap.setInt(2, connection.getSessionId());
		rmap.setInt(3, lobType);

		imap.setLong(4, lobLength);				  // c4LobLen
		imap.setInt(6, 0);
		imap.setLong(7, pointer);					// c8StartPos
		imap.setLong(9, Math.min(byteCount, lobLength - pointer + 1));				// c8DataLen
		imap.setInt(11, lobId);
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
			connection.endRequest((StatementControl) null);
			throw e;
		}

		connection.endRequest((StatementControl) null);
		if (imap.getInt(9) > 0) {
			connection.endRequest((StatementControl) null);
			throw ErrorFactory.createSqlError(-22046);
		}

		return imap.getInt(10);
	}

	protected final void writeLobChunks(int lobType, int lobId, long byteLength,
			byte[] locator, byte[] data, int offset, long startPosition, int byteCount)
			throws SQLException {

		int written = 0;
		while (written < byteCount) {
			long chunkSize = Math.min(byteCount - written,
					Math.min(byteLength - (startPosition - 1) - written, MAX_LOB_CHUNKSIZE));

			int result = writeLob(null, lobType, lobId, locator, 0, byteLength, startPosition + written, chunkSize);

			// Read the data returned for this chunk
			int bytesRead = 0;

			while (bytesRead < chunkSize) {
				int singleBytes = connection.readSome(null, data, written + 0, result - bytesRead);
				written += singleBytes;
				bytesRead += singleBytes;
			}
		}
	}



}
