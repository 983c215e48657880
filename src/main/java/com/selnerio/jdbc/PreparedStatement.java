/*
 * Prepares one SQL statement on the server when constructed, then builds a parameter buffer whose
 * layout depends on the type category of the first result descriptor. Each setter first calls
 * beginParameter to check the statement and move the buffer to the current row. It then passes the
 * value to the matching parameter descriptor at index minus one and marks that slot as set.
 * execute checks that every input is set before it sends anything. For insert statements, addBatch
 * stacks complete parameter rows in a FetchBlock over the same buffer, and executeBatch sends them
 * in one call and then drops the batch. Most public methods lock on the connection, and every
 * overload that takes an SQL string throws.
 */
package com.selnerio.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatement extends Statement implements java.sql.PreparedStatement
{
	/**
	 * The switch below reads resultDescs[0], so it must run after sendSql has prepared the text.
	 * Each case leaves paramBuf in the layout that the later setters and executes expect.
	 */
	PreparedStatement(Connection conn, String sql, int resultSetType,
					  int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		super(conn, resultSetType, resultSetConcurrency, resultSetHoldability);

		int paramLength;

		// Used as the key for the statement name in the not-open errors raised by checkOpen,
		// beginParameter and setString.
		statementKind = 212;
		sendSql(sql, true, 0);
		
		// Category 1 gets a sized packet whose word 1 holds the header length, with 7 added when
		// scrollable. beginParameter skips those same 7 before writing values, so the two must
		// stay in step.
		switch (resultDescs[0].getTypeCategory()) {
		case 1:
			paramLength = resultDescs[0].getRecordSize(1);
			paramBuf = connection.newMimBuf(100 + paramLength).newPacketSized(paramLength);
			paramBuf.setInt(1, 3 + ErrorFactory.encodedLength(paramLength) + (isScrollable() ? 7 : 0));
			break;
		case 2:
			paramBuf = connection.newMimBuf(100 + resultDescs[0].dataLength).newPacketFixed(resultDescs[0].dataLength);
			break;
		case 3:
			paramBuf = connection.newMimBuf(100 + resultDescs[0].dataLength).newPacketRange(resultDescs[0].dataLength, resultDescs[0].rowLength);
			break;
		case 4:
			// Category 4 keeps only a one-byte placeholder buffer and the raw SQL text in sqlText.
			paramBuf = new ParamRow(connection.newMimBuf(1), 1, false);
			sqlText = sql;
			break;
		case 5:
			MimBuf	insertParamBuf = connection.newMimBuf(100 + resultDescs[0].dataLength);
			int columns = resultDescs[0].dataLength;
			ParamRow insertPartBuf;
			// The header grows by one word for every four columns, rounded up. For 10 columns (10
			// + 3) / 4 = 3, so the header is written as 6, 3, 8 and values start at field 4.
			insertPartBuf = insertParamBuf.newPacket(8, true);
			insertPartBuf.writeHeader(3 + (columns + 3) / 4, 3, 3
											+ (columns + 3) / 4 + 2);
			insertPartBuf.seekToField(4);
			paramBuf = insertPartBuf;
			break;
		case 7:
			// Category 7 uses a fixed 550-byte buffer and a 3, 3, 103 header, whatever the
			// statement's data length.
			MimBuf callParamBuf = connection.newMimBuf(550);
			ParamRow callPartBuf;
			callPartBuf = callParamBuf.newPacket(6, false);
			callPartBuf.writeHeader(3, 3, 103);
			callPartBuf.seekToField(4);
			paramBuf = callPartBuf;
			break;
		case 8:
			break;
		// A typeCode outside 1..126 is reported as a bare number. Otherwise the message is looked
		// up at typeCode + 92, so typeCode 1 reads constant 93.
		default:
			if (resultDescs[0].typeCode <= 0 || resultDescs[0].typeCode > 126)
				throw ErrorFactory.create(-22054, "Type " + resultDescs[0].typeCode);
			throw ErrorFactory.create(-22054, StringConstantLoader.getConstant(resultDescs[0].typeCode - 1 + 93));
		}
		
		// Both arrays hold one slot per parameter, indexed by parameterIndex - 1.
		parameterSet = new boolean[resultDescs[0].parameters.length];
		parameterStatus = new short[resultDescs[0].parameters.length];
		// clearBatch requires an open statement, drops any batch and resets both parameter arrays,
		// so a new statement starts with no parameters set.
		clearBatch();
	}

	/**
	 * Only the flags and statuses are reset; paramBuf keeps its bytes. validateParameters will
	 * still refuse to execute until each input has been set again.
	 */
	public void clearParameters() throws SQLException
	{
		synchronized (connection) {
			checkOpen();
			for (int i = 0; i < parameterSet.length; i++) {
				parameterSet[i] = false;
				parameterStatus[i] = 0;
			}

			parametersModified = false;
		}
	}

	/**
	 * References are dropped before super.close, so any setter called later fails in checkOpen
	 * instead of writing into a released buffer.
	 */
	public void close() throws SQLException
	{
		synchronized (connection) {
			paramBuf = null;
			parameterSet = null;
			parameterStatus = null;
			super.close();
		}
	}

	public boolean execute(String sql) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.execute");
	}

	/**
	 * A pending batch must be run or cleared before a single execute, because paramBuf still holds
	 * the batch layout. validateParameters runs before clearStatement, so a missing parameter
	 * leaves the previous results in place.
	 */
	public boolean execute() throws SQLException
	{
		synchronized (connection) {
			if (batch != null && !batch.isEmpty())
				throw ErrorFactory.forCode(-22066);
			
			checkOpen();
			validateParameters();
			clearStatement();
			return processResult();
		}
	}

	public java.sql.ResultSet executeQuery(String sql) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.executeQuery");
	}

	/**
	 * Only category 1 statements produce rows; the result set comes from currentResultSet, which
	 * execute fills through processResult.
	 */
	public java.sql.ResultSet executeQuery() throws SQLException
	{
		synchronized (connection) {
			checkOpen();
			if (resultDescs[0].getTypeCategory() != 1)
				throw ErrorFactory.forCode(-22004);
			execute();
			return currentResultSet;
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.executeUpdate");
	}

	public int executeUpdate(String sql, int columnIndexes[]) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.executeUpdate");
	}

	public int executeUpdate(String sql, String columnNames[]) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.executeUpdate");
	}

	public int executeUpdate(String sql) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.executeUpdate");
	}
	
	
	/**
	 * Every category other than 1 is allowed here, and the count is the updateCount left by
	 * processResult.
	 */
	public int executeUpdate() throws SQLException
	{
		synchronized (connection) {
			checkOpen();
			if (resultDescs[0].getTypeCategory() == 1)
				throw ErrorFactory.forCode(-22003);
			execute();
			return updateCount;
			
		}
	}

	/**
	 * Every setter follows the same order: beginParameter checks the statement and the index and
	 * positions paramBuf, and the descriptor writes the value. The slot is marked as set only
	 * afterwards, so a value that fails to encode leaves the parameter unset.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setAsciiStream(this, paramBuf, x, length);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setBigDecimal(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setBinaryStream(this, paramBuf, x, length);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setBoolean(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			// Byte, short and int values are all widened and written through setLong.
			resultDescs[0].parameters[parameterIndex - 1].setLong(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setBytes(int parameterIndex, byte x[]) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setBytes(this, paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setDate(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setDouble(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setFloat(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setInt(int parameterIndex, int x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setLong(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setLong(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setNullValue(paramBuf);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setObject(this, paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setObject(this, paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setObject(this, paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setLong(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	/**
	 * Checks open itself so that the error names the statement kind and, when closeReason is
	 * positive, adds the reason it was closed.
	 */
	public void setString(int parameterIndex, String x) throws SQLException
	{
		synchronized (connection) {
			if (!open) {
				throw ErrorFactory.create(-22088, StringConstantLoader.getConstant(statementKind),
					(closeReason > 0 ? "because " + StringConstantLoader.getConstant(closeReason) : ""));
			} else {
				beginParameter(parameterIndex);
				resultDescs[0].parameters[parameterIndex - 1].setString(this, paramBuf, x);
				parameterSet[parameterIndex - 1] = true;
			}
		}
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setTime(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setTimestamp(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			resultDescs[0].parameters[parameterIndex - 1].setUnicodeStream(this, paramBuf, x, length);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	/**
	 * When not prepared, the results are discarded and the statement is closed with reason 293.
	 * Later calls then report that reason through closeReason.
	 */
	public void leaveProgramIdent(boolean prepared) throws SQLException
	{
		if (prepared) {
			super.leaveProgramIdent(prepared);
			return;
		} else {
			discardResults(293);
			closeWithReason(293);
			return;
		}
	}

	/**
	 * Adds one rule to the inherited check: no operation is allowed while programIdentActive is
	 * set.
	 */
	protected final void checkOpen() throws SQLException
	{
		super.checkOpen();
		if (programIdentActive) {
			throw ErrorFactory.create(-22071, StringConstantLoader.getConstant(statementKind));
		} else {
			return;
		}
	}

	public void addBatch(String sql) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.addBatch");
	}

	/**
	 * Rows go into the FetchBlock at index times blockSize. Take blockSize 20 and a first row:
	 * index becomes 1, start is 20 and end is 40, so the buffer grows to 40 * 10 + 12 = 412 bytes.
	 * For an unsized block, cursor becomes 412 - 20 - 12 = 380 and then drops to 360, so rows fill
	 * downward from the end. executeBatch later moves them to offset 12. Sized blocks only reserve
	 * space and advance the cursor upward.
	 */
	protected final void addBatchRow() throws SQLException
	{
		if (batch == null)
			batch = new FetchBlock(paramBuf, resultDescs[0].dataLength, false);
		validateParameters();
		parametersModified = false;
		FetchBlock fb = batch;
		// index counts the rows added so far; executeBatch uses it as the row count.
		fb.index++;
		int start = fb.index * fb.blockSize;
		int end = start + fb.blockSize;
		// An unsized block with cursor 0 has never been laid out, so it is resized even when
		// capacity is enough.
		if (!fb.row.hasCapacity(end) || !fb.sized && fb.cursor == 0) {
			int newSize = end * 10 + 12;
			if (fb.sized) {
				fb.row.reserve(newSize);
			} else {
				fb.row.resize(Math.max(newSize, 12 + (fb.index << 3)),
					newSize - start - 12);
				fb.cursor = (newSize - start) - 12;
				fb.limit = (fb.cursor + start) - fb.blockSize;
			}
		}
		// The header records the total length written so far, so each row added updates it.
		fb.row.writeHeaderSized(3 + ErrorFactory.encodedLength(start), 3);
		if (fb.sized)
			fb.cursor += fb.blockSize;
		else
			fb.cursor -= fb.blockSize;
		// Flags are cleared so that every parameter must be set again for the next row.
		// parametersModified is already false here, which executeBatch checks.
		clearParameters();
	}

	/**
	 * Only category 5 statements accept batch rows.
	 */
	public void addBatch() throws SQLException
	{
		synchronized (connection) {
			checkOpen();
			if (resultDescs[0].getTypeCategory() != 5)
				throw ErrorFactory.create(ErrorFactory.forCode(-22067), new int[0]);
			addBatchRow();
		}
	}

	/**
	 * Returns an empty array when nothing was added. It refuses to run if a setter was called
	 * after the last addBatch, because that row would otherwise be lost.
	 */
	public int[] executeBatch() throws SQLException
	{
		synchronized (connection) {
			checkOpen();
			if (batch == null || batch.isEmpty())
				return new int[0];
			if (parametersModified)
				throw ErrorFactory.forCode(-22065);
			int rowCount = batch.index;
			// Unsized rows sit at the top of the buffer. They are moved down to offset 12 as one
			// block of index * blockSize bytes, in the order they were added.
			if (!batch.sized) {
				int moved = batch.cursor + batch.blockSize;
				batch.row.copyFromMap(12, batch.row, moved + 12, batch.index * batch.blockSize);
			}
			ParamRow prow;
			try {
				// The batch is sent from a copy of paramBuf, and the copy also yields the result
				// array.
				prow = (ParamRow) paramBuf.copy();
			}
			catch (Exception e) {
				throw ErrorFactory.create(-22046, "PreparedStatement.executeBatch() prow.copy");
			}
			int totalCount = 0;
			try {
				switch (resultDescs[0].getTypeCategory()) {
				// Output and in-out parameters cannot be batched here. Each row reports -2, the
				// JDBC value for success with no count.
				case 3:
					checkOpen();
					int parameterCount = resultDescs[0].parameters.length;
					for (int i = 0; i < parameterCount; i++) {
						if (resultDescs[0].parameters[i].isOutputOnly() || resultDescs[0].parameters[i].isInOut())
							throw ErrorFactory.forCode(-22069);
					}

					prow.executeForOutput(this, prow, 0, statementId, rowCount);
					int status[] = new int[rowCount];
					for (int i = 0; i < status.length; i++)
						status[i] = -2;

					// reset runs before return, and the finally block still drops the batch and
					// rewrites word 1.
					batch.reset();
					return status;

				case 5:
					totalCount =
						prow.executeOn(this, prow, 0, statementId, rowCount);
					break;
				}
			} finally {
				// Runs on both success and failure, so a failed batch is never sent again by the
				// next execute.
				dropBatch();
			}
			return prow.createIntArray(totalCount);
		}
	}

	/**
	 * beginParameter runs first, so a closed statement or a bad index is reported before the
	 * unsupported-type error.
	 */
	public void setArray(int i, Array x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(i);
			throw ErrorFactory.forCode(-22006);
		}
	}

	public void setBlob(int i, java.sql.Blob x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(i);
			resultDescs[0].parameters[i - 1].setBlob(this, paramBuf,x);
			parameterSet[i - 1] = true;
		}
	}

	public void setCharacterStream(int i, Reader x, int length) throws SQLException
	{

		synchronized (connection) {
			beginParameter(i);
			resultDescs[0].parameters[i - 1].setCharacterStream(this, paramBuf, x, length);
			parameterSet[i - 1] = true;
		}
	}

	/**
	 * Returns null for statements without rows; otherwise the result descriptor serves as the
	 * metadata.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException
	{
		checkOpen();
		if (resultDescs[0].getTypeCategory() != 1)
			return null;
		else
			return resultDescs[0];
	}

	public void setClob(int i, java.sql.Clob x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(i);
			resultDescs[0].parameters[i - 1].setClob(this, paramBuf, x);
			parameterSet[i - 1] = true;
		}
	}

	/**
	 * For example, a calendar at UTC+1 with no daylight saving moves the value 3600000 ms earlier.
	 * The caller's Date is left unchanged.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			// shift a copy by the calendar's zone and daylight saving offsets
			if (x != null)
				x = new Date(x.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
			resultDescs[0].parameters[parameterIndex - 1].setDate(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
	{
		synchronized (connection) {
			beginParameter(paramIndex);
			resultDescs[0].parameters[paramIndex - 1].setNull(paramBuf, sqlType);
			parameterSet[paramIndex - 1] = true;
		}
	}

	public void setRef(int i, Ref x) throws SQLException
	{
		synchronized (connection) {
			beginParameter(i);
			throw ErrorFactory.forCode(-22006);
		}
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			// shift a copy by the calendar's zone and daylight saving offsets
			if (x != null)
				x = new Time(x.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
			resultDescs[0].parameters[parameterIndex - 1].setTime(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	/**
	 * new Timestamp(millis) keeps only millisecond precision. Restoring the saved nanos keeps, for
	 * example, 123456789 ns instead of 123000000.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		synchronized (connection) {
			beginParameter(parameterIndex);
			// shift a copy by the calendar's zone and daylight saving offsets, keeping the nanoseconds
			if (x != null) {
				int nanos = x.getNanos();
				x = new Timestamp(x.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
				x.setNanos(nanos);
			}
			resultDescs[0].parameters[parameterIndex - 1].setTimestamp(paramBuf, x);
			parameterSet[parameterIndex - 1] = true;
		}
	}

	/**
	 * Unlike the other public methods it takes no connection lock; the constructor calls it once
	 * the buffer is built.
	 */
	public void clearBatch() throws SQLException
	{
		checkOpen();
		parametersModified = false;
		dropBatch();
		clearParameters();
	}

	/**
	 * Drops the batch. addBatch wrote the batch's length into word 1 of paramBuf; a single execute
	 * sends one row again.
	 */
	private void dropBatch()
	{
		// Skipped when no batch exists, so a plain statement keeps the word 1 that the constructor
		// wrote.
		if (batch != null)
			paramBuf.setInt(1, 3 + ErrorFactory.encodedLength(resultDescs[0].dataLength));
		batch = null;
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.execute");
	}

	public boolean execute(String sql, int columnIndexes[]) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.execute");
	}

	public boolean execute(String sql, String columnNames[]) throws SQLException
	{
		throw ErrorFactory.create(-22001, "PreparedStatement.execute");
	}

	/**
	 * Inputs must be set, and output or in-out parameters need a nonzero status. Errors carry the
	 * 1-based position: an unset second input raises -22031 with 2.
	 */
	private void validateParameters() throws SQLException
	{
		checkOpen();
		int parameterCount = resultDescs[0].parameters.length;
		for (int i = 0; i < parameterCount; i++) {
			if (!parameterSet[i] && !resultDescs[0].parameters[i].isOutputOnly())
				throw ErrorFactory.create(-22031, (long) (i + 1));
			if (parameterStatus[i] == 0 && (resultDescs[0].parameters[i].isOutputOnly() || resultDescs[0].parameters[i].isInOut()))
				throw ErrorFactory.create(-22051, (long) (i + 1));
		}

	}

	/**
	 * Repeats the programIdentActive check of checkOpen beside the inherited open check.
	 */
	private void beginParameter(int paramIndex) throws SQLException
	{
		super.checkOpen();
		if (programIdentActive)
			throw ErrorFactory.create(-22071, StringConstantLoader.getConstant(statementKind));
		// With a batch, values go to the row at batch.cursor; otherwise to the single row, past
		// the 7 extra bytes of a scrollable statement.
		if (batch != null) {
			paramBuf.seekRelative(ErrorFactory.dataOffset(IntMap.fieldCount) + batch.cursor);
		} else {
			int base = ErrorFactory.dataOffset(IntMap.fieldCount);
			int disp = isScrollable() ? 7 : 0;
			paramBuf.seekRelative(base + disp);
		}
		// checkParameter runs before any setter indexes the arrays with paramIndex - 1.
		// parametersModified is set even if the value later fails to encode.
		resultDescs[0].checkParameter(paramIndex);
		parametersModified = true;
	}

	/**
	 * Called when the statement finishes, so executeQuery never returns a result set from an
	 * earlier run.
	 */
	protected final void finishStatement()
	{
		currentResultSet = null;
	}

	protected final void releaseResources() throws SQLException
	{
	}

	/**
	 * Builds a new metadata object on every call, wrapping the same result descriptor.
	 */
	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException
	{
		checkOpen();
		return new ParameterMetaData(resultDescs[0]);
	}

	/**
	 * Always throws; no URL value can be bound.
	 */
	public void setURL(int i, URL x) throws SQLException
	{
		throw ErrorFactory.create(-22000, "SQL DATALINK type");
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setAsciiStream");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		setAsciiStream(parameterIndex, x, (int) length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setBinaryStream");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		setBinaryStream(parameterIndex, x, (int) length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setCharacterStream");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setBlob");
	}

	/**
	 * A Blob stream with a length is written as a binary stream.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		setBinaryStream(parameterIndex, inputStream, (int) length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setClob");
	}

	/**
	 * A Clob reader with a length is written as a character stream, the same path used by setNClob
	 * and setNCharacterStream.
	 */
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	/**
	 * National strings take the same path as setString, including its close-reason error.
	 */
	public void setNString(int parameterIndex, String value) throws SQLException
	{
		setString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setNCharacterStream");
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, value, (int) length);
	}

	/**
	 * An NClob is bound through setClob, as NClob extends Clob.
	 */
	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
	{
		setClob(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setNClob");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setRowId");
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException
	{
		throw ErrorFactory.notSupported("PreparedStatement.setSQLXML");
	}

	/**
	 * One flag per parameter, set by a successful setter and cleared by clearParameters.
	 */
	private boolean[] parameterSet;

	/**
	 * Zero means no status has been recorded; validateParameters requires a nonzero value for
	 * output and in-out parameters.
	 */
	protected short parameterStatus[];

	/**
	 * True from any beginParameter until addBatchRow or clearParameters; executeBatch refuses to
	 * run while it is true.
	 */
	private boolean parametersModified;

	/**
	 * Null when no batch is pending. Created by the first addBatchRow and set back to null by
	 * dropBatch.
	 */
	private FetchBlock batch;
}
