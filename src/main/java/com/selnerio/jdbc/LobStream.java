/*
 * Streams one LOB from the server, asking for chunks by locator as reads run past the data already
 * received. Chunk bytes are read straight from the connection into the caller's array, or into a
 * local cache by fillCache, which backs single-byte reads, saveToBuffer and mark/reset. position,
 * nextOffset, cache offsets and pendingBytes together track where the stream stands. The
 * transaction counter and statement compile number are captured at creation; once either moves on,
 * checkValid invalidates the stream and every later call fails with the stored reason.
 */
package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class LobStream extends InputStream
implements PendingData {

	// The connection from which the stream was created
	private Connection			connection;
	// The statement from which the stream was created
	private StatementControl			statement;
	// Buffer for internal protocol messages
	private MimBuf				buffer;
	// Lob type and id, needed for reading from server
	private int statementId;
	private int column;
	private byte[] lobLocator;
	private long lobLength;
	// Transaction number at time of creation (used to check valid status)
	private long txnNumber;
	/**
	 * Stays 0 when there is no statement, and checkValid then skips the recompile test.
	 */
	private long compNumber;

	// Bytes to read from server
	private int pendingBytes;
	// Bytes received from server but not yet read
	private byte[] cache;
	private int cachedBytes;
	/**
	 * The cachedBytes unread bytes start at cache[cacheOffset].
	 */
	private int cacheOffset;
	// Position (zero-based) of the next byte to read from the server
	private long nextOffset;
	// Stream position (zero-based) of the next byte to read
	private long position;
	// Stream position (and max mark limit) used for mark/reset
	private long markPosition;
	/**
	 * Counts down as read bytes are copied into the cache; at 0 that copying stops.
	 */
	private int markLimit;

	private String closeReason;

	public LobStream(Connection connection, StatementControl statement,
					 int statementId, int column, byte[] lobLocator, long lobLength) {
		this.connection = connection;
		this.statement = statement;
		this.txnNumber = connection.transactionCounter;
		if (statement != null) {
			this.compNumber = statement.getCompNumber();
		}
		this.buffer = connection.newMimBuf(ErrorFactory.sizeOf(14));
		this.statementId = statementId;
		this.column = column;
		this.lobLocator = lobLocator;
		this.lobLength = lobLength;

		this.cache = null;
		this.cachedBytes = 0;
		this.pendingBytes = 0;
		this.nextOffset = 0;
		this.position = 0;
		this.markPosition = 0;
		this.markLimit = 0;
	}

	public int available() throws IOException {
		return cachedBytes + pendingBytes;
	}

	public void close() throws IOException {
		try {
			String reason = "close() was called";
			// invalidate sets connection to null, so a second close returns here.
			if (connection == null)
				return;					// Already closed
			synchronized (connection) {
				invalidate(reason);
			}
		} catch (SQLException e) {
			throw ErrorFactory.toIOException(e);
		}
	}

	protected final void invalidate(String reason) throws SQLException {
		// Must run before connection is cleared, since discarding pending bytes uses the
		// connection.
		skipRemaining();
		cache = null;
		cachedBytes = 0;
		markPosition = 0;
		connection = null;
		closeReason = reason;
	}

	public void mark(int readLimit) {
		markPosition = position;
		markLimit = readLimit;
	}

	public boolean markSupported() {
		return true;
	}

	public void reset() throws IOException {
		try {
			if (position == markPosition)
				return;
			// Rewinds inside the cache when the distance back lies before cacheOffset: position
			// 100, mark 90, cacheOffset 20 gives cacheOffset 10 and 10 more cached bytes.
			if (cachedBytes > 0 && position - markPosition <= cacheOffset) {
				cacheOffset -= position - markPosition;
				cachedBytes += position - markPosition;
				position = markPosition;
			} else {
				skipRemaining();
				cachedBytes = 0;
				// Otherwise the stream drops what it holds, and the next read requests a chunk
				// starting at the mark.
				nextOffset = markPosition;
				position = markPosition;
			}
		} catch (SQLException e) {
			throw ErrorFactory.toIOException(e);
		}
	}

	public long skip(long len) throws IOException {
		// A negative count skips nothing.
		long requested = Math.max(0, len);
		long result = requested;
		checkValid();

		try {
			if (cachedBytes > 0 && result > 0) {
				long implicitRead = Math.min(cachedBytes, result);
				cachedBytes -= implicitRead;
				cacheOffset += implicitRead;
				position += implicitRead;
				result -= implicitRead;
			}

			if (pendingBytes > 0 && result > 0) {
				long protocolSkip = Math.min(pendingBytes, result);
				connection.skipBytes(protocolSkip);
				pendingBytes -= protocolSkip;
				position += protocolSkip;
				result -= protocolSkip;
			}

			// Data not yet requested is skipped just by moving position, capped at lobLength: at
			// 900 of 1000, skip(500) moves 100 and returns 100.
			if (result > 0) {
				long physicalSkip = Math.min(lobLength - position, result);
				position += physicalSkip;
				result -= physicalSkip;
			}

			// Makes the next chunk request start at the new position instead of re-reading skipped
			// bytes.
			nextOffset = Math.max(nextOffset, position);
		} catch (SQLException e) {
			throw ErrorFactory.toIOException(e);
		}
		return requested - result;
	}

	public int read() throws IOException {
		checkValid();
		int b;

		// fillCache only moves bytes when a chunk is pending; otherwise the read below requests a
		// new chunk.
		if (cachedBytes == 0)
			try {
				fillCache(4096);
			} catch (SQLException e) {
				throw ErrorFactory.toIOException(e);
			}

		byte[] array = connection.bufferPool.allocBytes(3);
		b = read(array, 0, 1);
		if (b == 1)
			return ErrorFactory.unsigned(array[0]);
		else
			return -1;
	}

	public int read(byte [] b, int off, int len) throws IOException {
		int pos = off;
		int remaining = len;
		int result = 0;
		boolean done = false;

		checkValid();
		synchronized (connection) {
			try {
				// We'll loop until we have enough bytes or the stream is exhausted
				while (remaining > 0 && !done) {
					// Read data out of the cache
					if (cachedBytes > 0 && remaining > 0) {
						int batchBytes = Math.min(cachedBytes, remaining);
						System.arraycopy(cache, cacheOffset, b, pos, batchBytes);
						pos += batchBytes;
						remaining -= batchBytes;
						cachedBytes -= batchBytes;
						cacheOffset += batchBytes;
						result += batchBytes;
					}

					if (remaining > 0 && !done) {
						if (pendingBytes == 0) {
							// nextOffset is zero-based while the request takes a one-based start,
							// hence the +1 below.
							if (nextOffset < lobLength) {
								int chunkSize = connection.bufferSize;
								int retrieved;

								try {
									retrieved = buffer.requestLobChunk(null,
													  statementId,
													  column,
													  lobLocator,
													  0,
													  lobLength,
													  nextOffset + 1,
													  chunkSize);
									connection.setPendingData(this);
								} catch (SQLException e) {
									throw new IOException(e.getMessage());
								}
								// retrieved is the byte count the server will send for this chunk.
								pendingBytes = retrieved;
								nextOffset += retrieved;

							} else {
								done = true;
								continue;
							}
						}

						// Try to read as much as possible (should at least 1 byte right now)
						int desiredLength = Math.min(pendingBytes, remaining);
						// readSome may return fewer bytes than asked for; the loop keeps reading
						// until len bytes are read or the LOB ends.
						int readBytes = connection.readSome(null, b, pos, desiredLength);

						if (markLimit > 0 && cache != null) {
							// Try to copy newly read data into cache
							if (cacheOffset + readBytes <= cache.length) {
								System.arraycopy(b, pos, cache, cacheOffset, readBytes);
								markLimit -= readBytes;
							} else {
								// With no room, caching ends; cacheOffset 0 also blocks reset's
								// in-cache rewind, so reset goes back to the server.
								cacheOffset = 0;
								markLimit = 0;
							}
						} else
							cacheOffset = 0;
						pos += readBytes;
						remaining -= readBytes;
						pendingBytes -= readBytes;
						result += readBytes;
					}
				} //-- while
			} catch (SQLException e) {
				throw ErrorFactory.toIOException(e);
			}
		} //-- synchronized

		// -1 only when nothing was read and the LOB is used up; a request for 0 bytes returns 0.
		if (done && result == 0)
			return -1;
		else {
			position += result;
			return result;
		}
	}

	private void skipRemaining() throws SQLException {
		if (pendingBytes > 0) {
			connection.skipBytes(pendingBytes);
			pendingBytes = 0;
		}
	}

	private void fillCache(int cacheSize) throws SQLException {
		if (pendingBytes > 0) {
			int toRead = Math.min(cacheSize, pendingBytes);
			if (cache == null)
				cache = new byte[toRead];
			else if (cache.length < cacheOffset + cachedBytes + toRead) {
				byte[] newBuffer = new byte[cachedBytes + toRead];
				System.arraycopy(cache, cacheOffset, newBuffer, 0, cachedBytes);
				cache = newBuffer;
				cacheOffset = 0;
			}

			// Fill the cache
			while (toRead > 0) {
				int readBytes = connection.readSome(null, cache, cacheOffset + cachedBytes, toRead);
				pendingBytes -= readBytes;
				toRead -= readBytes;
				cachedBytes += readBytes;

				if (markLimit > 0) {
					markLimit -= readBytes;
				}
			}

			// A final read may overshoot the limit; it is clamped so it never goes negative.
			if (markLimit < 0)
				markLimit = 0;
		}
	}

	public void saveToBuffer() throws SQLException {
		// Integer.MAX_VALUE pulls every pending byte of the chunk into the cache.
		fillCache(Integer.MAX_VALUE);
	}

	protected void finalize()
		throws Throwable {
		// Exceptions are swallowed so cleanup at collection cannot fail.
		try { close(); } catch (Exception e) {}
	}

	private void checkValid() throws IOException {

		try {
			// A newer transaction or compile number than the one captured ends the stream, with
			// the reason stored for the error below.
			if (connection != null && txnNumber < connection.transactionCounter)
				invalidate("the transaction was committed");
			else if (statement != null && compNumber < statement.getCompNumber())
				invalidate("the statement was recompiled");

			if (connection == null)
				throw ErrorFactory.createError(-22076, closeReason);
		} catch (SQLException e) {
			throw ErrorFactory.toIOException(e);
		}
	}

	final boolean hasBuffered() throws IOException {
		return cachedBytes > 0  || pendingBytes > 0;
	}
}
