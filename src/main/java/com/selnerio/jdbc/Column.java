/*
 * Base class for one column or parameter of a statement: it holds metadata read from a column
 * buffer and converts values to and from a MimBuf row buffer. Subclasses override the typed get
 * and set methods they support, and the defaults throw error -22006. getInt, getShort and getByte
 * narrow getLong, and getDouble, getFloat and the BigDecimal getters parse getString. The flags
 * field packs writability and parameter mode into decimal digits. Catalog, schema, table and base
 * names can only be read after readMetadata has recorded their slots in a shared metadata buffer,
 * and each name is cached after its first read.
 */
package com.selnerio.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

abstract class Column {
	
	/* The buffer index fields are set in method readMetadata. */

	protected String columnName;	// Name/label of the column.
	private int tableId;	// Table id of base table.
	private int columnNumber;	// Column number (ordinal position).
	private int domainId;	// Domain id (0 if column is not defined using domain).
	private int flags;	// Various properties as number.
	protected int dataOffset;	// Offset in data buffer.
	protected int dataOutOffset;	// Offset in dataOut buffer.
	private boolean nullable;	// True if column is nullable.
	protected int columnNo;	// Column number given by the metadata (negative for attributes).
	/**
	 * Set through setStatement and used by getBigDecimalScaled to add warnings, so it must be set
	 * before that method runs.
	 */
	protected Owner statement = null;
	/**
	 * Assigned by readMetadata; the name getters read from it, so they need readMetadata to run
	 * first.
	 */
	protected IntMap metadataBuffer;
	private int catalogIndex;	// Index of catalog name position in buffer.
	private int schemaIndex;	// Index of schema name position in buffer.
	private int tableIndex;		// Index of table name position in buffer.
	private int baseNameIndex;	// Index of base name position in buffer.
	/**
	 * The four cached names start as null and are filled on first lookup, so each name is decoded
	 * from the buffer at most once.
	 */
	private String cachedCatalogName = null;
	private String cachedSchemaName = null;
	private String cachedTableName = null;
	protected String cachedBaseName = null;

	/**
	 * Constructor for columns defined in the database.
	 */
	Column(IntMap cBuf, int valuePos, int headerPos, int dataOffset, boolean nullable, int columnNo) {
		// Header fields sit at fixed offsets after headerPos + 1: offset 5 is the table id, 6 the
		// column number, 7 the domain id and 8 the flags.
		this.tableId = cBuf.getInt(headerPos + 1 + 5);
		this.columnNumber = cBuf.getInt(headerPos + 1 + 6);
		this.domainId = cBuf.getInt(headerPos + 1 + 7);
		this.flags = cBuf.getInt(headerPos + 1 + 8);
		// The position stored at header offset 3 is written into slot valuePos before the name is
		// read, so the name read on the next line starts there, using the value at header offset 4
		// as its argument.
		cBuf.setIntPos(valuePos, cBuf.getInt(headerPos + 1 + 3));
		this.columnName = cBuf.readStrLatin1orNcharChars(cBuf.getInt(headerPos + 1 + 4));
		this.dataOffset = dataOffset;
		this.nullable = nullable;
		this.columnNo = columnNo;
	}

	/**
	 * Dummy column constructor.
	 */
	Column(int dataOffset) {
		// A dummy column has no name and no metadata, and it is nullable, so setNullValue accepts
		// it.
		this.dataOffset = dataOffset;
		this.tableId = 0;
		this.columnNumber = 0;
		this.domainId = 0;
		this.flags = 0;
		this.columnName = "";
		this.nullable = true;
		this.columnNo = 0;
	}
	

	void setStatement(Owner statement) {
		this.statement = statement;
	}

	@Override
	public String toString() {
		String tmpTypeName;
		// Errors from getTypeName are caught so that building this debug text never throws.
		try {
			tmpTypeName = getTypeName();
		}
		catch (Exception e) {
			tmpTypeName = "ERROR!";
		}
		// The label Unnamed prints the raw flags value.
		return "Column " + columnName +
				"\nType name:     " + tmpTypeName +
				(nullable ? " " : " NOT ") + "NULL" +
				"\nTable id:      " + tableId +
				"\nColumn number: " + columnNumber +
				"\nDomain id:     " + domainId +
				"\nUnnamed:       " + flags +
				"\nData offset:   " + dataOffset +
				"\nData out offset:   " + dataOutOffset +
				"\nData length:   " + getDataLength();
	}
	
	abstract int getDataLength();
	
	abstract int getPrecision() throws SQLException;

	abstract int getSqlType() throws SQLException;
	
	abstract String getTypeName() throws SQLException;
	
	abstract Object getObject(StatementControl statControl, MimBuf buffer) throws SQLException;
	
	abstract String getClassName() throws SQLException;
	
	final boolean isNullable() {
		return nullable;
	}
	
	/**
	 * Subclasses override these defaults where their type differs.
	 */
	boolean isCaseSensitive() {
		return false;
	}
	
	boolean isSigned() {
		return true;
	}

	/**
	 * The tens digit of flags, masked to three bits, encodes writability. Values 2 and 3 make the
	 * column writable. For example, flags 25 gives 25 / 10 = 2, so the column is writable.
	 */
	final boolean isReadOnly() {
		// The second test also accepts 3, which isDefinitelyWritable singles out. For example,
		// flags 31 gives 3, so the column is writable.
		if (((flags / 10 & 7) == 2) || ((flags / 10 & 7) == 3))
			return false;
		else
			return true;
	}
	
	final boolean isWritable() {
		if (((flags / 10 & 7) == 2) || ((flags / 10 & 7) == 3))
			return true;
		else
			return false;
	}
	
	final boolean isDefinitelyWritable() {
		// Only tens digit 3 counts, so a column whose digit is 2 is writable but not definitely
		// writable.
		if ((flags / 10 & 7) == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * The hundreds digit encodes the parameter mode. Values 0 and 1 mean input only, 2 means output
	 * only, and 3 means input and output.
	 */
	final boolean isInputOnly() {
		if ((flags / 100 % 10) < 2)
			return true;
		else
			return false;
	}
	
	/**
	 * For example, flags 215 gives 215 / 100 % 10 = 2, so the column is output only.
	 */
	final boolean isOutputOnly() {
		if ((flags / 100 % 10) == 2)
			return true;
		else
			return false;
	}
	
	final boolean isInOut() {
		// For example, flags 315 gives hundreds digit 3, so the column is both input and output.
		if ((flags / 100 % 10) == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * Like most accessors below, this default rejects the conversion with -22006; a subclass must
	 * override it to support the type.
	 */
	InputStream getAsciiStream(StatementControl statControl, MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	private BigDecimal parseBigDecimal(MimBuf buffer) throws SQLException {
		// Null input gives a null result. Blank or malformed text goes to throwNumberFormat, which
		// always throws, so no invalid value is returned.
		String parseStr = getString(buffer);

		BigDecimal returnValue = null;
		if (parseStr != null) {
			String trimmedString = parseStr.trim();

			// A blank string is rejected before parsing, so all-whitespace text throws the
			// formatted error and not a parse error.
			if (trimmedString.length() == 0) {
				throwNumberFormat(parseStr);
			}

			try {
				returnValue = new BigDecimal(trimmedString);
			} catch (NumberFormatException e) {
				throwNumberFormat(parseStr);
			}
		}
		return returnValue;
	}

	BigDecimal getBigDecimal(MimBuf buffer) throws SQLException {
		return parseBigDecimal(buffer);
	}

	BigDecimal getBigDecimalScaled(MimBuf buffer, int scale) throws SQLException {
		BigDecimal returnValue = parseBigDecimal(buffer);
		if (returnValue != null) {
			// A warning is added only when digits are dropped. For example, "2.345" with scale 2
			// has scale 3, so a warning is added and half-even rounding gives 2.34.
			if (returnValue.scale() > scale) {
				statement.addWarning(ErrorFactory.toWarning(ErrorFactory.createException(-22040)));
			}
			returnValue = returnValue.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
		}
		return returnValue;
	}
	
	InputStream getBinaryStream(StatementControl statControl, MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	boolean getBoolean(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	final byte getByte(MimBuf buffer) throws SQLException {
		// The value goes through getLong and a narrowing cast. For example, 300 casts to byte 44,
		// and 44 differs from 300, so -22047 is thrown.
		long tmp = getLong(buffer);
		final byte returnValue = (byte) tmp;
		if (tmp != returnValue)
			throw ErrorFactory.createException(-22047);
		else
			return returnValue;
	}
	
	byte[] getBytes(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	Date getDate(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	double getDouble(MimBuf buffer) throws SQLException {
		// Numeric text from getString is parsed, and a null string gives 0. Input such as "1e400"
		// overflows to infinity and throws -22047, while "NaN" throws -22046.
		String parseStr = getString(buffer);

		double returnValue = 0;

		if (parseStr != null) {
			try {
				returnValue = Double.parseDouble(parseStr);
				// These SQLExceptions are not NumberFormatExceptions, so they pass the catch below
				// unchanged.
				if (Double.isInfinite(returnValue))
					throw ErrorFactory.createException(-22047);
				else if (Double.isNaN(returnValue))
					throw ErrorFactory.createException(-22046);
			} catch (NumberFormatException e) {
				throwNumberFormat(parseStr);
			}
		}
		return returnValue;
	}
	
	float getFloat(MimBuf buffer) throws SQLException {
		// Same rules as getDouble, at float range. For example, "1e39" exceeds the float range,
		// becomes infinity and throws -22047.
		String parseStr = getString(buffer);

		float returnValue = 0;

		if (parseStr != null) {
			try {
				returnValue = Float.valueOf(parseStr).floatValue();
				if (Float.isInfinite(returnValue))
					throw ErrorFactory.createException(-22047);
				else if (Float.isNaN(returnValue))
					throw ErrorFactory.createException(-22046);
			} catch (NumberFormatException e) {
				throwNumberFormat(parseStr);
			}
		}
		return returnValue;
	}
	
	int getInt(MimBuf buffer) throws SQLException {
		// Same narrowing check as getByte. For example, 3000000000 casts to a different int, so
		// -22047 is thrown.
		long tmp = getLong(buffer);
		final int returnValue = (int) tmp;
		if (tmp != returnValue)
			throw ErrorFactory.createException(-22047);
		else
			return returnValue;
	}
	
	long getLong(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	final short getShort(MimBuf buffer) throws SQLException {
		long tmp = getLong(buffer);
		final short returnValue = (short) tmp;
		if (tmp != returnValue)
			throw ErrorFactory.createException(-22047);
		else
			return returnValue;
	}
	
	String getString(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	String getNString(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	Time getTime(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	Timestamp getTimestamp(MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	InputStream getUnicodeStream(StatementControl statControl, MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setAsciiStream(StatementControl sc, MimBuf buffer, InputStream read, int length) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setAsciiStream(MimBuf buffer, InputStream x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setBigDecimal(MimBuf buffer, BigDecimal x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setBinaryStream(StatementControl sc, MimBuf buffer, InputStream read, int length) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setBinaryStream(MimBuf buffer, InputStream x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setBoolean(MimBuf buffer, boolean x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setBytes(StatementControl sc, MimBuf buffer, byte[] x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setCharacterStream(StatementControl sc, MimBuf buffer, Reader read, int length) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setCharacterStream(MimBuf buffer, Reader x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setDate(MimBuf buffer, Date x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setDouble(MimBuf buffer, double x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setFloat(MimBuf buffer, float x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setLong(MimBuf buffer, long x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	final void setNullValue(MimBuf buffer) throws SQLException {
		// A non-nullable column refuses null with -22029 before the buffer is touched.
		if (!nullable)
			throw ErrorFactory.createException(-22029);
		
		buffer.setNull(this);
	}
	
	final void setNull(MimBuf buffer, int typeArg) throws SQLException {
		// The SQL type argument is ignored; every null goes through the same nullability check.
		setNullValue(buffer);
	}
	
	/**
	 * The Java type is matched in the order below. Null goes through setNullValue, so non-nullable
	 * columns still throw. Integer is widened to long and passed to setLong. Types with no branch
	 * here, such as Short or Byte, throw -22006.
	 */
	void setObject(StatementControl sc, MimBuf buffer, Object x) throws SQLException {
		if (x == null) {
			setNullValue(buffer);
		}
		else if (x instanceof String) {
			setString(sc, buffer, (String) x);
		}
		else if (x instanceof BigDecimal) {
			setBigDecimal(buffer, (BigDecimal) x);
		}
		else if (x instanceof Boolean) {
			setBoolean(buffer, (Boolean) x);
		}
		else if (x instanceof Integer) {
			setLong(buffer, (Integer) x);
		}
		else if (x instanceof Long) {
			setLong(buffer, (Long) x);
		}
		else if (x instanceof Float) {
			setFloat(buffer, (Float) x);
		}
		else if (x instanceof Double) {
			setDouble(buffer, (Double) x);
		}
		else if (x instanceof byte[]) {
			setBytes(sc, buffer, (byte[]) x);
		}
		else if (x instanceof java.sql.Date) {
			setDate(buffer, (Date) x);
		}
		else if (x instanceof Time) {
			setTime(buffer, (Time) x);
		}
		else if (x instanceof Timestamp) {
			setTimestamp(buffer, (Timestamp) x);
		}
		else if (x instanceof Clob) {
			setClob(sc, buffer, (Clob) x);
		}
		else if (x instanceof Blob) {
			setBlob(sc, buffer, (Blob) x);
		}
		else {
			throw ErrorFactory.createException(-22006);
		}
	}
	
	void setString(StatementControl sc, MimBuf buffer, String x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setTime(MimBuf buffer, Time x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setTimestamp(MimBuf buffer, Timestamp x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}

	void setUnicodeStream(StatementControl sc, MimBuf buffer, InputStream x, int length) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	Blob getBlob(StatementControl sc, MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	Reader getCharacterStream(StatementControl sc, MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	Clob getClob(StatementControl sc, MimBuf buffer) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	final Date getDateWithCalendar(MimBuf buffer, Calendar calendar) throws SQLException {
		// A null date is passed back as null. Otherwise the calendar's zone and DST offsets are
		// added to the millisecond value of the object getDate returned. For example, a zone of
		// UTC+1 without DST adds 3600000 ms.
		Date date = getDate(buffer);
		if (date == null)
			return null;
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		date.setTime(date.getTime() + zoneOffset + dstOffset);
		return date;
	}
	
	Object getObjectWithMap(StatementControl sc, MimBuf buffer, Map map) throws SQLException {
		return getObject(sc, buffer);
	}
	
	final Time getTimeWithCalendar(MimBuf buffer, Calendar calendar) throws SQLException {
		// Same adjustment as getDateWithCalendar, applied to the Time returned by getTime.
		Time time = getTime(buffer);
		if (time == null)
			return null;
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		time.setTime(time.getTime() + zoneOffset + dstOffset);
		return time;
	}
	
	final Timestamp getTimestampWithCalendar(MimBuf buffer, Calendar calendar) throws SQLException {
		Timestamp timestamp = getTimestamp(buffer);
		if (timestamp == null)
			return null;
		// The nanoseconds are saved first because Timestamp.setTime resets them from the
		// millisecond value; restoring them afterwards keeps sub-millisecond precision.
		int nanos = timestamp.getNanos();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		timestamp.setTime(timestamp.getTime() + zoneOffset + dstOffset);
		timestamp.setNanos(nanos);
		return timestamp;
	}
	
	void setBlob(StatementControl sc, MimBuf buffer, Blob x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	void setClob(StatementControl sc, MimBuf buffer, Clob x) throws SQLException {
		throw ErrorFactory.createException(-22006);
	}
	
	/**
	 * Moves the column's slot in the data and dataOut buffers; wasNull checks the null state at
	 * dataOutOffset.
	 */
	void setOffsets(int dataOffset, int dataOutOffset) {
		this.dataOffset = dataOffset;
		this.dataOutOffset = dataOutOffset;
	}
	
	static String padTo10(String value) {
		// Left-pads with zeros to 10 characters. For example, "42" becomes "0000000042", and
		// longer strings are returned unchanged.
		if (value.length() < 10) {
			return ErrorFactory.repeatChar('0', 10 - value.length()) + value;
		} else {
			return value;
		}
	}
	
	static String padBeforeDecimal19(String value) {
        // Pads so that 19 characters come before the last decimal point. For example, "123.45" has
        // its point at index 3, so 16 zeros are prepended.
        int forePos = value.lastIndexOf('.');
        if (forePos < 19) {
            return ErrorFactory.repeatChar('0', 19 - forePos) + value;
        } else {
            return value;
        }
	}
	
	private void throwNumberFormat(String stringValue) throws SQLException {
		// The text is truncated to 20 characters for the message, and this method never returns
		// normally.
		throw ErrorFactory.createFormattedException(-22093, getTypeName(), ErrorFactory.truncate(stringValue, 20), "java.math.BigDecimal");
	}

	final boolean wasNull(MimBuf buffer) throws SQLException {
		return buffer.isNull(this, dataOutOffset);
	}

	int writeMetadata(IntMap mBuf, int nextPos) {
		// Writes three slots (tag, table id, column number) and two more for a domain column. The
		// return value is the next free slot, so calls can be chained across columns.
		mBuf.setInt(nextPos++, 147464);
		mBuf.setInt(nextPos++, this.tableId);
		mBuf.setInt(nextPos++, this.columnNumber);
		if (this.domainId != 0) {
			mBuf.setInt(nextPos++, 69642);
			mBuf.setInt(nextPos++, this.domainId);
		}
		return nextPos;
	}

	/**
	 * Reserves consecutive slots in a fixed order: catalog, schema, table, one unused slot, and then
	 * a base name only for domain columns. The order must match the layout of the buffer. The
	 * return value is the next free slot for the following column.
	 */
	int readMetadata(IntMap metadataBuf, int nextPos) {
		// For example, nextPos 10 gives catalog 10, schema 11 and table 12, skips 13, and then
		// returns 14, or sets the base name to 14 and returns 15 for a domain column.
		this.catalogIndex = nextPos++;
		this.schemaIndex = nextPos++;
		this.tableIndex = nextPos++;
		// This position is skipped.
		nextPos++;
		if (this.domainId != 0) {
			this.baseNameIndex = nextPos++;
		}
		this.metadataBuffer = metadataBuf;
		return nextPos;
	}


	final String getCatalogName() throws SQLException {
		if (cachedCatalogName == null) {
			// Each entry's end offset is stored one slot after its index, and -1 there means the
			// name is absent, which gives an empty string.
			int endPos = metadataBuffer.getInt(catalogIndex + 1);
			if (endPos == -1) {
				cachedCatalogName = "";
			} else {
				// The start position is the end of the nearest preceding entry.
				int startPos = -1;
				// Walks back from catalogIndex toward slot 4 and stops at the first non-negative
				// entry, which is the end of the nearest earlier string. If none is found, the
				// result of -1 is clamped to 0 below.
				for (int i = catalogIndex; (i >= 4) && (startPos < 0); --i) {
					startPos = metadataBuffer.getInt(i);
				}
				startPos = Math.max(0, startPos);
				// Slot 2 holds the index of the read-position slot. The read position is set to
				// startPos before reading, so the next call reads endPos - startPos bytes. For
				// example, a previous end of 12 and an end of 20 read 8 bytes from offset 12.
				int dataStartPos = metadataBuffer.getInt(2);
				metadataBuffer.setIntPos(dataStartPos + 1, startPos);
				cachedCatalogName = metadataBuffer.readStrLatin1orNcharBytes(endPos - startPos);
			}
		}
		return cachedCatalogName;
	}

	final String getSchemaName() throws SQLException {
		if (cachedSchemaName == null) {
			// Same lookup as getCatalogName, using the schema slot.
			int endPos = metadataBuffer.getInt(schemaIndex + 1);
			if (endPos == -1) {
				cachedSchemaName = "";
			} else {
				int startPos = -1;
				for (int i = schemaIndex; (i >= 4) && (startPos < 0); --i) {
					startPos = metadataBuffer.getInt(i);
				}
				startPos = Math.max(0, startPos);
				int dataStartPos = metadataBuffer.getInt(2);
				metadataBuffer.setIntPos(dataStartPos + 1, startPos);
				cachedSchemaName = metadataBuffer.readStrLatin1orNcharBytes(endPos - startPos);
			}
		}
		return cachedSchemaName;
	}

	final String getTableName() throws SQLException {
		if (cachedTableName == null) {
			// Same lookup as getCatalogName, using the table slot.
			int endPos = metadataBuffer.getInt(tableIndex + 1);
			if (endPos == -1) {
				cachedTableName = "";
			} else {
				int startPos = -1;
				for (int i = tableIndex; (i >= 4) && (startPos < 0); --i) {
					startPos = metadataBuffer.getInt(i);
				}
				startPos = Math.max(0, startPos);
				int dataStartPos = metadataBuffer.getInt(2);
				metadataBuffer.setIntPos(dataStartPos + 1, startPos);
				cachedTableName = metadataBuffer.readStrLatin1orNcharBytes(endPos - startPos);
			}
		}
		return cachedTableName;
	}

	final String getBaseName() throws SQLException {
		if (cachedBaseName == null) {
			if (domainId != 0) {
				int endPos = metadataBuffer.getInt(baseNameIndex + 1);
				if (endPos == -1) {
					cachedBaseName = "";
				} else {
					int startPos = -1;
					for (int i = baseNameIndex; (i >= 4) && (startPos < 0); --i) {
						startPos = metadataBuffer.getInt(i);
					}
					startPos = Math.max(0, startPos);
					int dataStartPos = metadataBuffer.getInt(2);
					metadataBuffer.setIntPos(dataStartPos + 1, startPos);
					cachedBaseName = metadataBuffer.readStrLatin1orNcharBytes(endPos - startPos);
				}
			} else {
				// A column without a domain has no stored base name, so it reports its type name
				// instead.
				cachedBaseName = getTypeName();
			}
		}
		return cachedBaseName;
	}
}
