package com.selnerio.jdbc;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Implements the callable statements.
 */
public final class CallableStatement extends PreparedStatement implements
    Owner, java.sql.CallableStatement {

    // Value returned by wasNull(), set through setWasNull()
    private boolean wasNull = false;

    /**
     * Creates a new callable statement.
     */
    CallableStatement(Connection conn, String sql, int resultSetType,
	    int resultSetConcurrency, int resultSetHoldability)
	throws SQLException {

      super(conn, sql, resultSetType, resultSetConcurrency,
            resultSetHoldability);

	// This replaces the statement kind set by the PreparedStatement constructor, which has already
	// run.
	statementKind = 213;

	// Attach this statement to the output parameter descriptor.
	resultDescs[0].applyTo(this);
    }

    /**
     * Gets the numeric output parameter at position <code>parameterIndex</code>
     * as a <code>java.math.BigDecimal</code> value with the given scale.
     *
     * @see #getBigDecimal(int,int)
     */
    public final BigDecimal getBigDecimal(int parameterIndex, int scale)
	throws SQLException {
        // Every getter below follows one pattern: validate under the connection lock, then decode
        // column parameterIndex-1 of the output descriptor from outputBuf.
        synchronized(connection) {
	    beginParameter(parameterIndex);
            // The scale is handed on to the column, which applies it.
            return resultDescs[0].parameters[parameterIndex-1].
		getBigDecimalScaled(outputBuf, scale);
        }
    }

    /**
     * Gets the Boolean output parameter at position <code>parameterIndex</code>.
     *
     * @see #getBoolean
     */
    public final boolean getBoolean(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getBoolean(outputBuf);
	}
    }

    /**
     * Gets the byte output parameter at position <code>parameterIndex</code>.
     *
     * @see #getByte
     */
    public final byte getByte(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getByte(outputBuf);
	}
    }

    /**
     * Gets an SQL <code>BINARY</code>, <code>VARBINARY</code> or
     * <code>LONG VARBINARY</code> output parameter at position
     * <code>parameterIndex</code>.
     *
     * @see #getBytes
     */
    public final byte[] getBytes(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getBytes(outputBuf);
	}
    }

    /**
     * Gets an SQL <code>DATE</code> output parameter at position
     * <code>parameterIndex</code>.
     *
     * @see #getDate
     */
    public final Date getDate(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getDate(outputBuf);
	}
    }

    /**
     * Gets an double output parameter at position <code>parameterIndex</code>.
     *
     * @see #getDouble
     */
    public final double getDouble(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getDouble(outputBuf);
	}
    }

    /**
     * Gets a float output parameter at position <code>parameterIndex</code>.
     * 
     * @see #getFloat
     */
    public final float getFloat(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getFloat(outputBuf);
	}
    }

    /**
     * Gets an integer output parameter at position <code>parameterIndex</code>.
     *
     * @see #getInt
     */
    public final int getInt(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getInt(outputBuf);
	}
    }

    /**
     * Gets a long output parameter at position <code>parameterIndex</code>.
     *
     * @see #getLong
     */
    public final long getLong(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getLong(outputBuf);
	}
    }

    /**
     * Gets the output parameter at position <code>parameterIndex</code>
     * as a generic Java <code>Object</code>, converted according to the
     * type registered with <code>registerOutParameter()</code>.
     *
     * @see #getObject
     */
    public final Object getObject(int parameterIndex)
        throws SQLException {
	synchronized(connection) {
	    beginParameter(parameterIndex);
            Column column = resultDescs[0].parameters[parameterIndex-1];
            // The conversion follows the type saved by registerOutParameter, not the column's own
            // type. An index that was never registered falls to the default branch, unless
            // parameterStatus already holds a matching code.
            switch (parameterStatus[parameterIndex-1]) {
	    case Types.TINYINT:
	    case Types.SMALLINT:
	    case Types.INTEGER:
		return column.wasNull(outputBuf) ? null : new Integer(column.getInt(outputBuf));
	    case Types.BIGINT:
		return column.wasNull(outputBuf) ? null : new Long(column.getLong(outputBuf));
	    case Types.REAL:
		return column.wasNull(outputBuf) ? null : new Float(column.getFloat(outputBuf));
	    case Types.FLOAT:
	    case Types.DOUBLE:
		return column.wasNull(outputBuf) ? null : new Double(column.getDouble(outputBuf));
	    case Types.DECIMAL:
	    case Types.NUMERIC:
		return column.getBigDecimal(outputBuf);
	    case Types.CHAR:
	    case Types.VARCHAR:
	    case Types.LONGVARCHAR:
		return column.getString(outputBuf);
	    case Types.BINARY:
            case Types.VARBINARY:
	    case Types.LONGVARBINARY:
		return column.getBytes(outputBuf);
	    case Types.BLOB:
		// LOB columns get this statement, so the created Blob or Clob can record its statement id
		// and completion number.
		return column.getBlob(this, outputBuf);
	    case Types.CLOB:
		return column.getClob(this, outputBuf);
	    case Types.BIT:
	    case Types.BOOLEAN:
		return column.wasNull(outputBuf) ? null : new Boolean(column.getBoolean(outputBuf));
	    case Types.DATE:
		return column.getDate(outputBuf);
	    case Types.TIME:
		return column.getTime(outputBuf);
	    case Types.TIMESTAMP:
		return column.getTimestamp(outputBuf);
	    case Types.STRUCT:
	    case Types.OTHER:
		return column.getObject(this, outputBuf);
	    // Any type outside the listed ones is reported here with its numeric type code.
	    default:
		// The specified return type is incompatible
		throw ErrorFactory.create
		    (-22082, String.valueOf(parameterStatus
                                                    [parameterIndex-1]));
            }
        }
    }

    /**
     * Gets a short output parameter at position <code>parameterIndex</code>.
     *
     * @see #getShort
     */
    public final short getShort(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getShort(outputBuf);
	}
    }

    /**
     * Gets a string output parameter at position <code>parameterIndex</code>.
     *
     * @see #getString
     */
    public final String getString(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getString(outputBuf);
	}
    }

    /**
     * Gets an SQL <code>TIME</code> output parameter at position
     * <code>parameterIndex</code>.
     *
     * @see #getTime
     */
    public final Time getTime(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1].getTime(outputBuf);
	}
    }


    /**
     * Gets an SQL <code>TIMESTAMP</code> output parameter at position
     * <code>parameterIndex</code>.
     *
     * @see #getTimestamp
     */
    public final Timestamp getTimestamp(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getTimestamp(outputBuf);
	}
    }

    /**
     * Registers the OUT parameter at position <code>parameterIndex</code>
     * with the given SQL type.
     *
     * <p>
     * When fetching result data with <code>getObject()</code>, the value
     * is converted to the type registered here.
     */

    public final void registerOutParameter(int parameterIndex, int sqlType)
	throws SQLException {
        synchronized(connection) {
	    checkOpen();
	    resultDescs[0].checkParameter(parameterIndex);
	    // The type is narrowed to short. Type codes outside the short range would wrap and then
	    // miss every branch in getObject.
	    parameterStatus[parameterIndex-1] = (short)sqlType;
	}
    }

    /**
     * Equivalent to registerOutParameter(parameterIndex, sqlType).
     */
    public final void registerOutParameter(int parameterIndex,
					   int sqlType,
					   int scale)
	throws SQLException {
        // The scale is checked for nothing and is not stored. Only the type is kept.
        synchronized(connection) {
	    checkOpen();
	    resultDescs[0].checkParameter(parameterIndex);
            parameterStatus[parameterIndex-1] = (short)sqlType;
	}
    }

    /**
     * Returns whether the last get method of this <code>CallableStatement</code>
     * returned an SQL <code>NULL</code>.
     */
    public final boolean wasNull() throws SQLException {
        // The flag is written only through setWasNull and is never reset by the getters in this
        // class.
        synchronized(connection) {
	    return wasNull;
	}
    }

    /**
     * Not implemented.
     */
    public final Array getArray(int i) throws SQLException {
        // The index is validated before the error is thrown, so a bad index or a missing output
        // buffer is reported first.
        synchronized(connection) {
	    beginParameter(i);
	    throw ErrorFactory.create(-22006);
	}
    }

    /**
     * Gets a numeric output parameter at position <code>parameterIndex</code>
     * as a <code>java.math.BigDecimal</code> value.
     *
     * @see #getBigDecimal(int)
     */
    public final BigDecimal getBigDecimal(int parameterIndex)
	throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getBigDecimal(outputBuf);
	}
    }

    /**
     * Gets a <code>BLOB</code> output parameter at position
     * <code>parameterIndex</code>.
     */
    public final java.sql.Blob getBlob(int parameterIndex)
        throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            // The statement id is pinned after a LOB is created when sentAutoCommit is 88, so the
            // LOB's saved statement id stays valid.
            java.sql.Blob theBlob = resultDescs[0].parameters[parameterIndex-1]
		.getBlob(this, outputBuf);
            if (connection.sentAutoCommit == 88)
                statementIdFixed = true;
            return theBlob;
	}
    }

    /**
     * Gets a <code>CLOB</code> output parameter at position
     * <code>parameterIndex</code>.
     */
    public final java.sql.Clob getClob(int parameterIndex)
        throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            // The statement id is pinned here for the same reason as in getBlob.
            java.sql.Clob theClob = resultDescs[0].parameters[parameterIndex-1]
		.getClob(this, outputBuf);
            if (connection.sentAutoCommit == 88)
                statementIdFixed = true;
            return theClob;
	}
    }

    /**
     * Gets an SQL <code>DATE</code> output parameter at position
     * <code>parameterIndex</code>, using the time zone specified in
     * <code>cal</code>.
     */
    public final Date getDate(int parameterIndex, Calendar cal)
        throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getDateWithCalendar(outputBuf, cal);
	}
    }

    /**
     * Gets the output parameter at position <code>parameterIndex</code> as a
     * Java <code>Object</code>, using the given type map.
     */
    public final Object getObject(int parameterIndex, Map map)
        throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getObjectWithMap(this, outputBuf, map);
	}
    }

    /**
     * Not implemented.
     */
    public final Ref getRef(int i) throws SQLException {
        synchronized(connection) {
	    beginParameter(i);
	    throw ErrorFactory.create(-22006);
	}
    }

    /**
     * Gets an SQL <code>TIME</code> output parameter at position
     * <code>parameterIndex</code>, using the time zone specified in
     * <code>cal</code>.
     */
    public final Time getTime(int parameterIndex, Calendar cal)
        throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getTimeWithCalendar(outputBuf, cal);
	}
    }

    /**
     * Gets an SQL <code>TIMESTAMP</code> output parameter at position
     * <code>parameterIndex</code>, using the time zone specified in
     * <code>cal</code>.
     */
    public final Timestamp getTimestamp(int parameterIndex, Calendar cal)
        throws SQLException {
        synchronized(connection) {
	    beginParameter(parameterIndex);
            return resultDescs[0].parameters[parameterIndex-1]
		.getTimestampWithCalendar(outputBuf, cal);
	}
    }

    /**
     * Equivalent to registerOutParameter(parameterIndex, sqlType).
     */
    public final void registerOutParameter(int parameterIndex,
					   int sqlType,
					   String typeName)
	throws SQLException {
	// typeName is ignored.
	registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Adds a set of parameters to this statement's batch of queued commands.
     */
    public final void addBatch()
        throws SQLException {
	synchronized(connection) {
	    checkOpen();
            // Batching is refused unless the output descriptor's kind is 3.
            if(resultDescs[0].getTypeCategory() != 3)
                throw ErrorFactory.create(-22068);

	    // Queues the current parameter values as one batch row.
	    addBatchRow();
	}
    }

    /**
     * Sets the value returned by <code>wasNull()</code>.
     */
    public final void setWasNull(boolean state) {
	// This is public so that column decoders can report SQL NULL for the parameter just read.
	wasNull = state;
    }

    /**
     * Prepares for reading a parameter value. This method is called
     * before reading any parameter value.
     */
    private void beginParameter(int parameterIndex)
	throws SQLException {
	// The order is open statement, then a present output buffer, then the index range. outputBuf
	// is null until output values exist, and every column access needs it.
	checkOpen();
	if(outputBuf == null)
	    throw ErrorFactory.create(-22070);
	resultDescs[0].checkParameter(parameterIndex);
    }

    // Not implemented methods
    //=========================

    /**
     * Not implemented.
     *
     * @see #getURL
     */
    public final URL getURL(int parameterIndex)
	throws SQLException {
	throw ErrorFactory.create(-22000, "SQL DATALINK type");
    }

    /**
     * Not implemented.
     *
     * @see #registerOutParameter(java.lang.String, int)
     */
    public final void registerOutParameter(String parameterName, int sqlType)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #registerOutParameter(java.lang.String, int, int)
     */
    public final void registerOutParameter(String parameterName, int sqlType,
					   int scale)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #registerOutParameter(java.lang.String, int, java.lang.String)
     */
    public final void registerOutParameter(String parameterName, int sqlType,
					   String typeName)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setURL
     */
    public final void setURL(String parameterName, URL val)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setNull(java.lang.String, int)
     */
    public final void setNull(String parameterName, int sqlType)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setNull(java.lang.String, int, java.lang.String)
     */
    public final void setNull(String parameterName, int sqlType,
			      String typeName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setBoolean
     */
    public final void setBoolean(String parameterName, boolean x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setByte
     */
    public final void setByte(String parameterName, byte x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setShort
     */
    public final void setShort(String parameterName, short x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setInt
     */
    public final void setInt(String parameterName, int x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setLong
     */
    public final void setLong(String parameterName, long x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setFloat
     */
    public final void setFloat(String parameterName, float x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setDouble
     */
    public final void setDouble(String parameterName, double x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setBigDecimal
     */
    public final void setBigDecimal(String parameterName, BigDecimal x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setString
     */
    public final void setString(String parameterName, String x)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setBytes
     */
    public final void setBytes(String parameterName, byte x[])
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setDate(java.lang.String, java.sql.Date)
     */
    public final void setDate(String parameterName, Date x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setTime(java.lang.String, java.sql.Time)
     */
    public final void setTime(String parameterName, Time x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setTimestamp(java.lang.String, java.sql.Timestamp)
     */
    public final void setTimestamp(String parameterName, Timestamp x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setAsciiStream(java.lang.String, java.io.InputStream, int)
     */
    public final void setAsciiStream(String parameterName,
				     java.io.InputStream x, int length)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setBinaryStream(java.lang.String, java.io.InputStream, int)
     */
    public final void setBinaryStream(String parameterName,
				      java.io.InputStream x, int length)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setObject(java.lang.String, java.lang.Object, int, int)
     */
    public final void setObject(String parameterName, Object x,
				int targetSqlType, int scale)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setObject(java.lang.String, java.lang.Object, int)
     */
    public final void setObject(String parameterName, Object x,
				int targetSqlType)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setObject(java.lang.String, java.lang.Object)
     */
    public final void setObject(String parameterName, Object x)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setCharacterStream(java.lang.String, java.io.Reader, int)
     */
    public final void setCharacterStream(String parameterName,
					 java.io.Reader reader,
					 int length)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setDate(java.lang.String, java.sql.Date, java.util.Calendar)
     */
    public final void setDate(String parameterName,
			      java.sql.Date x, Calendar cal)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setTime(java.lang.String, java.sql.Time, java.util.Calendar)
     */
    public final void setTime(String parameterName,
			      java.sql.Time x, Calendar cal)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #setTimestamp(java.lang.String, java.sql.Timestamp, java.util.Calendar)
     */
    public final void setTimestamp(String parameterName,
				   java.sql.Timestamp x, Calendar cal)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getString
     */
    public final String getString(String parameterName)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getBoolean
     */
    public final boolean getBoolean(String parameterName)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getByte
     */
    public final byte getByte(String parameterName)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getShort
     */
    public final short getShort(String parameterName)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getInt
     */
    public final int getInt(String parameterName)
        throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getLong
     */
    public final long getLong(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getFloat
     */
    public final float getFloat(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getDouble
     */
    public final double getDouble(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getBytes
     */
    public final byte[] getBytes(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getDate(java.lang.String)
     */
    public final Date getDate(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getTime(java.lang.String)
     */
    public final Time getTime(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getTimestamp(java.lang.String)
     */
    public final Timestamp getTimestamp(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getObject
     */
    public final Object getObject(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getBigDecimal(java.lang.String)
     */
    public final BigDecimal getBigDecimal(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getObject
     */
    public final Object getObject(String parameterName, Map map)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getRef
     */
    public final Ref getRef(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getBlob(java.lang.String)
     */
    public final java.sql.Blob getBlob(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getClob(java.lang.String)
     */
    public final java.sql.Clob getClob(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getArray(java.lang.String)
     */
    public final Array getArray(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getDate(java.lang.String, java.util.Calendar)
     */
    public final Date getDate(String parameterName, Calendar cal)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getTime(java.lang.String, java.util.Calendar)
     */
    public final Time getTime(String parameterName, Calendar cal)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getTimestamp(java.lang.String, java.util.Calendar)
     */
    public final Timestamp getTimestamp(String parameterName, Calendar cal)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Not implemented.
     *
     * @see #getURL(java.lang.String)
     */
    public final URL getURL(String parameterName)
	throws SQLException {
	throw ErrorFactory.create(-22000, "procedure parameter names");
    }

    /**
     * Checks whether the output parameter at position <code>i</code>
     * is SQL <code>NULL</code>.
     */
    public final boolean isNull(int i) throws SQLException {
        // This checks the NULL state of the given parameter directly. It does not touch the
        // wasNull flag.
        synchronized(connection) {
	    beginParameter(i);
            return resultDescs[0].parameters[i-1]
		.wasNull(outputBuf);
	}
    }

    public final <T> T getObject(int parameterIndex, Class<T> type)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getObject");
    }

    public final <T> T getObject(String parameterName, Class<T> type)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getObject");
    }

    public final java.io.Reader getCharacterStream(int parameterIndex)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getCharacterStream");
    }

    public final java.io.Reader getCharacterStream(String parameterName)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getCharacterStream");
    }

    public final java.io.Reader getNCharacterStream(int parameterIndex)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getNCharacterStream");
    }

    public final java.io.Reader getNCharacterStream(String parameterName)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getNCharacterStream");
    }

    public final String getNString(int parameterIndex)
	throws SQLException {
	return getString(parameterIndex);
    }

    public final String getNString(String parameterName)
	throws SQLException {
	return getString(parameterName);
    }

    public final java.sql.NClob getNClob(int parameterIndex)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getNClob");
    }

    public final java.sql.NClob getNClob(String parameterName)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getNClob");
    }

    public final java.sql.RowId getRowId(int parameterIndex)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getRowId");
    }

    public final java.sql.RowId getRowId(String parameterName)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getRowId");
    }

    public final java.sql.SQLXML getSQLXML(int parameterIndex)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getSQLXML");
    }

    public final java.sql.SQLXML getSQLXML(String parameterName)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.getSQLXML");
    }

    public final void setAsciiStream(String parameterName, java.io.InputStream x)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setAsciiStream");
    }

    public final void setAsciiStream(String parameterName, java.io.InputStream x, long length)
	throws SQLException {
	setAsciiStream(parameterName, x, (int) length);
    }

    public final void setBinaryStream(String parameterName, java.io.InputStream x)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setBinaryStream");
    }

    public final void setBinaryStream(String parameterName, java.io.InputStream x, long length)
	throws SQLException {
	setBinaryStream(parameterName, x, (int) length);
    }

    public final void setCharacterStream(String parameterName, java.io.Reader reader)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setCharacterStream");
    }

    public final void setCharacterStream(String parameterName, java.io.Reader reader, long length)
	throws SQLException {
	setCharacterStream(parameterName, reader, (int) length);
    }

    public final void setBlob(String parameterName, java.sql.Blob x)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setBlob");
    }

    public final void setBlob(String parameterName, java.io.InputStream inputStream)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setBlob");
    }

    public final void setBlob(String parameterName, java.io.InputStream inputStream, long length)
	throws SQLException {
	setBinaryStream(parameterName, inputStream, (int) length);
    }

    public final void setClob(String parameterName, java.sql.Clob x)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setClob");
    }

    public final void setClob(String parameterName, java.io.Reader reader)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setClob");
    }

    public final void setClob(String parameterName, java.io.Reader reader, long length)
	throws SQLException {
	setCharacterStream(parameterName, reader, (int) length);
    }

    public final void setNString(String parameterName, String value)
	throws SQLException {
	setString(parameterName, value);
    }

    public final void setNCharacterStream(String parameterName, java.io.Reader value)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setNCharacterStream");
    }

    public final void setNCharacterStream(String parameterName, java.io.Reader value, long length)
	throws SQLException {
	setCharacterStream(parameterName, value, (int) length);
    }

    public final void setNClob(String parameterName, java.sql.NClob value)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setNClob");
    }

    public final void setNClob(String parameterName, java.io.Reader reader)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setNClob");
    }

    public final void setNClob(String parameterName, java.io.Reader reader, long length)
	throws SQLException {
	setCharacterStream(parameterName, reader, (int) length);
    }

    public final void setRowId(String parameterName, java.sql.RowId x)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setRowId");
    }

    public final void setSQLXML(String parameterName, java.sql.SQLXML xmlObject)
	throws SQLException {
	throw ErrorFactory.notSupported("CallableStatement.setSQLXML");
    }

}
