/*
 * Serializes the attributes of a structured value into a shared MimBuf, acting as the SQLOutput
 * that an SQLData or Struct writes itself through. Each write call takes the next Column in the
 * attributes array and hands the value to that column's matching setter, so callers must write
 * attributes in exactly the array's order. A single cursor, index, is bounds-checked and then
 * advanced before delegation. Any SQLException from a setter is rethrown with the failing
 * attribute's name prepended. Array, Ref and URL values fail for the attribute they land on, and
 * the NString, NClob, RowId and SQLXML writers are refused outright.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;
import java.sql.SQLOutput;

final class AttributeWriter implements SQLOutput {

    /**
     * Attribute columns in write order: the k-th write call that passes checkIndex targets
     * attributes[k - 1].
     */
    private Column[]	attributes;
    /**
     * Buffer handed to every column setter; this class only passes it on and never reads it
     * itself.
     */
    private MimBuf    session;
    /**
     * Zero-based position of the next attribute to write. It only ever increases and equals
     * attributes.length once every attribute has been taken.
     */
    private int       index;

    /**
     * Keeps the array and buffer by reference and starts at the first attribute. index is never
     * reset, so one writer covers a single pass over the attributes.
     */
    AttributeWriter(Column[] attributes, MimBuf session) {
        this.attributes = attributes;
        this.session    = session;
        index = 0;
    }


    // Fails when more attributes are written than the type has
    private final void checkIndex() throws SQLException {
        if(index >= attributes.length) {
            throw ErrorFactory.createException(-22097);
        }
    }

    /**
     * Array attributes are rejected with error -22006. index is advanced first, so the wrapped
     * message names this attribute through attributes[index - 1] and the next write targets the
     * following attribute.
     */
    public final void writeArray(java.sql.Array x) throws SQLException {
        checkIndex();
        try {
            index++;
            throw ErrorFactory.createException(-22006);
        } catch (SQLException e) {
            // Rebuilds the exception so its message reads "On attribute NAME: original text". Only
            // the message, SQLState and vendor code carry over. index - 1 is the attribute just
            // taken, because the increment ran before the exception was raised.
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeAsciiStream(java.io.InputStream x) throws SQLException {
        checkIndex();
        try {
            // The post-increment reads the current slot and advances the cursor before the setter
            // runs, so even a failing setter consumes this attribute. The two-argument stream
            // setter has no length; on a CharColumn it copies until the stream ends.
            attributes[index++].setAsciiStream(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }
  
    public final void writeBigDecimal(java.math.BigDecimal x) throws SQLException {
        checkIndex();
        try {    
            // A null BigDecimal is passed through; a CharColumn stores it as SQL null.
            attributes[index++].setBigDecimal(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeBinaryStream(java.io.InputStream x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setBinaryStream(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }
  
    public final void writeBlob(java.sql.Blob x) throws SQLException {
        checkIndex();
        try {
            // The Blob, bytes, Clob, String and SQLData setters take a statement argument first,
            // and null is passed for it, since this writer holds no statement.
            attributes[index++].setBlob(null, session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeBoolean(boolean x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setBoolean(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeByte(byte x) throws SQLException {
        checkIndex();
        try {
            // Byte, short and int values all widen to long and go through setLong, so a byte 7
            // reaches the column as 7L. No column sees a separate small-integer setter.
            attributes[index++].setLong(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeBytes(byte[] x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setBytes(null, session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeCharacterStream(java.io.Reader x) throws SQLException {
        checkIndex();
        try { 
            // Reader counterpart of writeAsciiStream, also without a length. On a CharColumn, a
            // null reader stores SQL null.
            attributes[index++].setCharacterStream(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }
   
    public final void writeClob(java.sql.Clob x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setClob(null,session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeDate(java.sql.Date x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setDate(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeDouble(double x) throws SQLException {
        checkIndex();
        try {
            // A CharColumn attribute rejects NaN and infinities here with -22047, which surfaces
            // prefixed with this attribute's name.
            attributes[index++].setDouble(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeFloat(float x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setFloat(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeInt(int x) throws SQLException {
        checkIndex();
        try {
            // Same long widening as writeByte.
            attributes[index++].setLong(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeLong(long x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setLong(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeObject(java.sql.SQLData x) throws SQLException {
        checkIndex();
        try {
            // An SQLData value takes the same setObject path as writeStruct below.
            attributes[index++].setObject(null, session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }
  
    public final void writeRef(java.sql.Ref x) throws SQLException {
        checkIndex();
        try {
            // Ref attributes fail like writeArray: the cursor still moves past this attribute
            // before -22006 is raised.
            index++;
            throw ErrorFactory.createException(-22006);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeShort(short x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setLong(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeString(String x) throws SQLException {
        checkIndex();
        try {
            // On a CharColumn, null text is written without updating the varying length indicator.
            attributes[index++].setString(null, session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }
 
    public final void writeStruct(java.sql.Struct x) throws SQLException {
        checkIndex();
        try {
            // A nested Struct is written through the attribute's own setObject, with null for the
            // statement.
            attributes[index++].setObject(null, session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeTime(java.sql.Time x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setTime(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeTimestamp(java.sql.Timestamp x) throws SQLException {
        checkIndex();
        try {
            attributes[index++].setTimestamp(session, x);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeURL(java.net.URL x) throws SQLException {
        checkIndex();
        try {
            // URL attributes fail the same way and still use up their attribute position.
            index++;
            throw ErrorFactory.createException(-22006);
        } catch (SQLException e) {
            throw new SQLException("On attribute " +
                    attributes[index - 1].columnName +
                    ": " + 
                    e.getMessage(),
                    e.getSQLState(),
                    e.getErrorCode());
        }
    }

    public final void writeNString(String x) throws SQLException {
        // These four throw before checkIndex and leave index unchanged, so the failure carries no
        // attribute name and the cursor does not move.
        throw ErrorFactory.notSupported("SQLOutput.writeNString");
    }

    public final void writeNClob(java.sql.NClob x) throws SQLException {
        throw ErrorFactory.notSupported("SQLOutput.writeNClob");
    }

    public final void writeRowId(java.sql.RowId x) throws SQLException {
        throw ErrorFactory.notSupported("SQLOutput.writeRowId");
    }

    public final void writeSQLXML(java.sql.SQLXML x) throws SQLException {
        throw ErrorFactory.notSupported("SQLOutput.writeSQLXML");
    }
}
