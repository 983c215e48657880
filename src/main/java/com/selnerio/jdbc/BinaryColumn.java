package com.selnerio.jdbc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 *  This class handles the column type <i>BINARY</i> and the column type 
 *  <i>BINARY VARYING</i>.
 *  The name <i>BinaryColumn</i> denotes the BINARY column type in JDBC.
 *
 */
final class BinaryColumn extends Column {
    
    /**
     * Declared byte length, taken from the map entry at pos + 2.
     */
    private int length;
    
    private ColumnType lengthPrefix = null; // null if BINARY, 
    //                                      non-null if BINARY VARYING
    
    /**
     *  Create a new column for <i>BINARY</i> or <i>BINARY VARYING</i>.
     *
     *  <p>For <i>BINARY VARYING</i> a length prefix is placed after the data.
     *
     *  @param map       Column parameters
     *  @param varying   Is this <i>BINARY VARYING</i>?
     */
    BinaryColumn(
            IntMap map, int index, int pos, 
            int dataOffset, boolean nullable, 
            int colNo, boolean varying) throws SQLException {
        
        super(map, index, pos, dataOffset, nullable, colNo);
        
        length = map.getInt(pos + 1 + 1);
        if (varying) {
            // The prefix width is derived from the declared length and must be 1 to 5 bytes;
            // anything else is reported as -22080.
            int lenLen = ErrorFactory.toSize(length);
            if ((lenLen > 5) || (lenLen <= 0))
                throw ErrorFactory.newError(-22080, "BINARY", Integer.toString(length));
            // The prefix follows length + 1 bytes of data area. For example, with a length of 10
            // it starts at dataOffset + 11.
            lengthPrefix = new ColumnType(dataOffset + length + 1, lenLen, 0);
        }
    }
    
    /**
     *  Return the length of the room in binary area which this column occupies.
     */
    final int getDataLength() {
        
        // Must stay in step with the prefix offset used in the constructor and in setOffsets.
        return length + 1 + 
                ((lengthPrefix != null) ? lengthPrefix.getDataLength() : 0);
    }
    
    /**
     *  Return the number of bytes occupied by the data value.
     *
     *  <p>For <i>BINARY VARYING</i> the length is read from the length prefix.
     */
    private int getActualLength(MimBuf in) throws SQLException {
        
        if (lengthPrefix == null) return length;
        
        // For BINARY VARYING the byte count comes from the prefix written by setActualLength. For
        // BINARY it is always the declared length.
        return lengthPrefix.getInt(in);     // get length
    }
    
    /**
     *  Write the actual length to the length prefix, if this column is
     *  <i>BINARY VARYING</i>.
     */
    private void setActualLength(MimBuf buffer, int length) throws SQLException {
        
        if (lengthPrefix != null) lengthPrefix.setLong(buffer, length);
    }
    
    /**
     *  Set the offset of preSet-data and the offset of R/W-data.
     *  If the column is <i>BINARY VARYING</i>, 
     *  the length prefix is also set.
     */
    final void setOffsets(int offset, int outOffset) {
        
        dataOffset = offset;
        dataOutOffset = outOffset;
        
        if (lengthPrefix != null) {
            // Uses the same length + 1 distance as the constructor.
            lengthPrefix.setOffsets(offset + length + 1, outOffset + length + 1);
        }
    }
    
    /**
     *  Return the precision of this column as in metadata.
     */
    final int getPrecision() {
        
        // Reported as twice the byte length. For example, BINARY(16) reports 32.
        return length << 1;
    }
    
    /**
     *  Return the SQL type code of this column.
     */
    final int getSqlType() {
        
        if (lengthPrefix == null)
            return Types.BINARY;
        else
            return Types.VARBINARY;
    }
    
    /**
     *  Return the type name of this column as in metadata.
     */
    final String getTypeName() {
        
        if (lengthPrefix == null)
            return "BINARY" + "(" + length + ")";
        else
            return "BINARY VARYING" + "(" + length + ")";
    }
    
    /**
     *  Return a value from this column as an <tt>Object</tt> in the Java programming language.
     */
    final Object
    getObject(
        StatementControl stmt, 
        MimBuf in) throws SQLException {
        
        return in.readBytes(this, getActualLength(in));
    }
    
    /**
     *  Return the name of the class associated with this column. 
     */
    final String getClassName() throws SQLException {
        
        return "[B";
    }

    /**
     *  Return the column value as an array of bytes in the Java programming language. 
     *  Return <tt>null</tt> if the value was SQL <tt>NULL</tt>. 
     */
    final byte[] getBytes(MimBuf in) throws SQLException {
        
        return in.readBytes(this, getActualLength(in));
    }

    /**
     *  Return this column's value as a string.
     */
    final String getString(MimBuf in) throws SQLException {
        
        return in.readString(this, getActualLength(in));
    }
    
    /**
     *  Return a value of this column as a stream of uninterpreted bytes.
     */
    final InputStream
    getBinaryStream(
        StatementControl stmt, 
        MimBuf in) throws SQLException { 
        
        return in.readStream(this, getActualLength(in), 1);
    }

    /**
     *  Return the value of this column as a <tt>float</tt> in the Java programming language.
     */
    final float getFloat(MimBuf in) throws SQLException {
        
        // Numeric getters are not supported for binary data and always fail with -22006.
        throw ErrorFactory.newErrorCode(-22006);
    }

    /**
     *  Return the value of this column as a <tt>double</tt> in the Java programming language.
     */
    final double getDouble(MimBuf in) throws SQLException {
        
        throw ErrorFactory.newErrorCode(-22006);
    }

    /**
     *  Return the value of this column as a <tt>java.math.BigDecimal</tt> object with full precision.
     */
    final BigDecimal getBigDecimal(MimBuf in) throws SQLException {
        
        throw ErrorFactory.newErrorCode(-22006);
    }

    /**
     *  Return the column value as an arbitrary precision <tt>java.math.BigDecimal</tt> object in the Java Programming Language, 
     *  having <tt>scale</tt> places to the right of the decimal point. 
     */
    final BigDecimal getBigDecimalScaled(MimBuf in, int scale) throws SQLException {
        
        throw ErrorFactory.newErrorCode(-22006);
    }

    /**
     *  Is this column case sensitive? No for <i>BINARY</i> and <i>BINARY VARYING</i>.
     */
    final boolean isCaseSensitive() {
        
        return false;                   // no for binary
    }
    
    /**
     *  Is this column number-type? No for <i>BINARY</i> and <i>BINARY VARYING</i>.
     */
    final boolean isSigned() {
        
        return false;
    }
    
    /*
     *  The next four &quot;set&quot; methods write 
     *  the value of this column to the buffer.
     */
    
    final void
    setBytes(
        StatementControl stmt, 
        MimBuf buffer,
        byte[] bytes) throws SQLException {

        // writeBytes receives the declared maximum. For a null value the prefix is not written.
        buffer.writeBytes(this, length, bytes);
        if (bytes != null) {
            setActualLength(buffer, bytes.length);          // write the actual byte length
        }
    }
    
    final void
    setString(
        StatementControl stmt, 
        MimBuf buffer,
        String string) throws SQLException {

        buffer.writeString(this, length, string);
        if (string != null) {
            // The prefix gets half the length of ErrorFactory.encode(string). For example, 8 encoded bytes
            // record 4.
            setActualLength(buffer, ErrorFactory.encode(string).length / 2);
        }
    }
    
    final void
    setBinaryStream(
        StatementControl stmt,
        MimBuf buffer,
        InputStream stream, 
        int actualLen) throws SQLException {
        
        int len = buffer.writeStream(this, length, stream, actualLen);
        // A negative count from writeStream leaves the prefix as it was.
        if (len >= 0) setActualLength(buffer, len);
    }
    
    final void
    setBinaryStream(
        MimBuf buffer,
        InputStream stream) throws SQLException {
        
        // With no length argument, writeStream itself determines how many bytes were taken.
        int len = buffer.writeStream(this, length, stream);
        if (len >= 0) setActualLength(buffer, len);
    }
}
