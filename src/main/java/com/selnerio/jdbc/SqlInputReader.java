/*
 * Implements JDBC SQLInput over the attribute columns of one StructType value, so that an SQLData
 * object can read those attributes in order from the shared MimBuf. Every typed read checks that
 * an attribute remains, asks the column at the current position for the value, and advances the
 * position in a finally block, so a failed read still moves past that attribute. Any SQLException
 * a column throws is rebuilt with the attribute's column name in front while keeping its SQLState
 * and error code. The read position is the StructType's attributeIndex field, not state of this
 * reader, so it is shared with every other user of that StructType.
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
import java.sql.SQLInput;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

// SQLInput stream for reading fields from UDTs.

final class SqlInputReader implements SQLInput {
    /**
     * The structure whose attributes array and attributeIndex cursor this reader walks; the reader
     * keeps no cursor of its own.
     */
    private StructType attributes;
    /**
     * Buffer holding the value's bytes, handed to every column getter.
     */
    private MimBuf context;
    /**
     * Type map given to readObject, so an attribute that is itself a StructType can be mapped with
     * the same entries; it may be null, which getObjectWithMap checks.
     */
    private Map typeMap;

    SqlInputReader(StructType s, MimBuf context, Map typeMap) {
        this.attributes = s;
        this.context = context;
        this.typeMap = typeMap;
        // The cursor lives on the StructType, and buildStruct or setObject leave it at
        // attributes.length, so without this reset the first read would start past the end and
        // fail the availability check.
        s.attributeIndex = 0;
    }

    /**
     * Guard run before each typed read; it sits outside the try, so a read past the end throws
     * -22097 without advancing the cursor. For example, with three attributes the fourth read
     * fails here.
     */
    private final void checkAvailable() throws SQLException {
        if (attributes.attributeIndex >= attributes.attributes.length) {
            throw ErrorFactory.createError(-22097);
        }
    }

    /**
     * Always fails with -22006 once an attribute is available, yet the finally block still
     * consumes that attribute so the next read lands on the following one.
     */
    public final Array readArray() throws SQLException {
        checkAvailable();
        try {
            throw ErrorFactory.createError(-22006);
        } catch (SQLException x) {
            // Built before the finally block runs, so attributeIndex still names the attribute
            // that failed rather than the next one.
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final InputStream readAsciiStream() throws SQLException {
        checkAvailable();
        try {
            // Stream and LOB getters take null as their first argument, while the scalar getters
            // take only the buffer.
            return attributes.attributes[attributes.attributeIndex].getAsciiStream(null, context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            // Runs after the return value has been computed and also after a throw, so each call
            // consumes exactly one attribute either way.
            attributes.attributeIndex++;
        }
    }

    /**
     * Each typed read below follows the same pattern: check availability, call the matching getter
     * on the current attribute, prefix any error with the column name, then advance.
     */
    public final BigDecimal readBigDecimal() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getBigDecimal(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final InputStream readBinaryStream() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getBinaryStream(null, this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final java.sql.Blob readBlob() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getBlob(null, this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final boolean readBoolean() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getBoolean(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final byte readByte() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getByte(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    /**
     * Whatever array the column getter returns is passed straight through to the caller.
     */
    public final byte[] readBytes() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getBytes(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final Reader readCharacterStream() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getCharacterStream(null, this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final java.sql.Clob readClob() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getClob(null, this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final Date readDate() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getDate(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final double readDouble() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getDouble(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final float readFloat() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getFloat(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final int readInt() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getInt(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final long readLong() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getLong(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    /**
     * Passes the reader's type map down, so a nested StructType attribute goes through buildMapped
     * when the map has its type name and through buildStruct otherwise.
     */
    public final Object readObject() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getObjectWithMap(null, this.context, this.typeMap);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    /**
     * Like readArray, this always raises -22006 with the attribute name prefixed and still
     * consumes the attribute.
     */
    public final Ref readRef() throws SQLException {
        checkAvailable();
        try {
            throw ErrorFactory.createError(-22006);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final short readShort() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getShort(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final String readString() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getString(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final Time readTime() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getTime(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    public final Timestamp readTimestamp() throws SQLException {
        checkAvailable();
        try {
            return attributes.attributes[attributes.attributeIndex].getTimestamp(this.context);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    /**
     * Reports on the attribute read last; before any read there is none, so it returns false.
     */
    public final boolean wasNull() throws SQLException {
        if (attributes.attributeIndex == 0) {
            return false;
        } else {
            try {
                // The attribute just read sits at attributeIndex - 1 because every read advances
                // the cursor, even a failed one, so after a failed read this asks about the
                // attribute that failed.
                return attributes.attributes[attributes.attributeIndex - 1].wasNull(this.context);
            } catch (SQLException x) {
                // Unlike the reads, this touches neither the cursor nor the availability check, so
                // calling it repeatedly gives the same attribute.
                SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex - 1].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
                throw y;
            }
        }
    }

    /**
     * Always raises -22006 with the attribute name prefixed, consuming one attribute like
     * readArray and readRef.
     */
    public final URL readURL() throws SQLException {
        checkAvailable();
        try {
            throw ErrorFactory.createError(-22006);
        } catch (SQLException x) {
            SQLException y = new SQLException("On attribute " + attributes.attributes[attributes.attributeIndex].columnName + ": " + x.getMessage(), x.getSQLState(), x.getErrorCode());
            throw y;
        } finally {
            attributes.attributeIndex++;
        }
    }

    /**
     * These four fail through notSupported before checkAvailable and outside any try block, so the
     * cursor stays on the same attribute and the next read still gets it.
     */
    public final String readNString() throws SQLException {
        throw ErrorFactory.notSupported("SQLInput.readNString");
    }

    public final java.sql.NClob readNClob() throws SQLException {
        throw ErrorFactory.notSupported("SQLInput.readNClob");
    }

    public final java.sql.SQLXML readSQLXML() throws SQLException {
        throw ErrorFactory.notSupported("SQLInput.readSQLXML");
    }

    public final java.sql.RowId readRowId() throws SQLException {
        throw ErrorFactory.notSupported("SQLInput.readRowId");
    }
}
