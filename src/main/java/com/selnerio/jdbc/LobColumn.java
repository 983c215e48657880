package com.selnerio.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Types;

/**
 *  This class handles the column types <i>BLOB</i>, 
 *  <i>CLOB</i> and <i>NCLOB</i>.
 *  Common methods and variables are gathered here.
 *
 */
final class LobColumn extends Column {
    
    /**
     * Declared maximum length of the value, assembled in the constructor; it sizes the length field and
     * is reported by getPrecision and getTypeName.
     */
    private long length;
    
    /** 
     *  The column holding the length of the value in the binary area. 
     */
    private ColumnType lengthField;
    
    /**
     *  0 for <i>BLOB</i>; for <i>CLOB</i> and <i>NCLOB</i> the number of
     *  bytes per character.
     */
    private int kind;
    
    /**
     *  Create a new column for <i>BLOB</i>, <i>CLOB</i> or <i>NCLOB</i>.
     */
    LobColumn(IntMap map, int index, int pos, 
                  int dataOffset, boolean inSelect, 
                  int maxLength, int type) {
        
        super(map, index, pos, dataOffset, inSelect, maxLength);
        
        // The declared length is built by ErrorFactory.readLength from the two map entries that follow pos
        // + 1.
        length = ErrorFactory.readLength(
            map.getInt(pos + 1 + 2), 
            map.getInt(pos + 1 + 1));
        int size = ErrorFactory.toSize(length);
        // The length field starts 12 bytes into this column's area, and its width follows from the
        // declared length; getDataLength and setOffsets must use the same 12.
        lengthField = new ColumnType(dataOffset + 12, size, 0);
        
        kind = type;
        // Kind 4 is folded into 3, so later code only ever sees 0 to 3. Byte counts are then
        // characters times 3, and only kind 3 is decoded in getAsciiStream and getUnicodeStream.
        if (kind == 4) kind = 3;
    }
    
    /**
     *  Return the length of the room in binary area which this column occupies.
     */
    final int getDataLength() { 
        // The 12-byte head plus the length field width from ErrorFactory.dataLength. This must match the
        // layout set up in the constructor.
        return 12 + ErrorFactory.dataLength(ErrorFactory.toSize(length));
    }
    
    /**
     *  Set the offset of preSet-data and the offset of R/W-data.
     */
    final void setOffsets(int offset, int offset2) {
        
        dataOffset = offset;
        dataOutOffset = offset2;
        // Keeps the length field 12 bytes past both offsets, the same distance the constructor uses.
        lengthField.setOffsets(
            offset + 12, offset2 + 12);
    }
    
    /**
     *  Return the precision of this column as in metadata. 
     */
    final int getPrecision () {
        
        // Precision is an int but the length is a long, so it is clamped. For example, a length of
        // 5000000000 reports 2147483647.
        if (length > 0x7FFFFFFF) return 0x7FFFFFFF;
        return (int) length;
    }
    
    /**
     *  Return the SQL type code of this column.
     */
    final int getSqlType() {
        
        // Despite the name, this returns the JDBC type code. Every non-zero kind, NCLOB included,
        // reports CLOB.
        if (kind != 0)
            return Types.CLOB;
        else
            return Types.BLOB;
    }
    
    /**
     *  Return the name of the class associated with this column. 
     */
    final String getClassName() throws SQLException {
        
        if (kind == 0)
            return "[B";
        else
            return "java.lang.String";
    }
    
    /**
     *  Is this column case sensitive? Yes for <i>CLOB</i> and <i>NCLOB</i>, no for <i>BLOB</i>.
     */
    final boolean isCaseSensitive() {
        
        if (kind != 0) {
            return true;
        }
        return false;
    }
    
    /**
     *  Is this column number-type? No for <i>BLOB</i>, <i>CLOB</i> and <i>NCLOB</i>.
     */
    final boolean isSigned() {
        
        return false;
    }
    
    /**
     *  Return the type name of this column as in metadata.
     */
    final String getTypeName() {
        
        switch(kind) {

        case 0:
            return "BLOB" + "(" + length + ")";
            
        case 1:
            return "CLOB" + "(" + length + ")";
            
        // Any kind other than 0 and 1 reports NCLOB, which covers 3 and the folded 4.
        default:
            return "NCLOB" + "(" + length + ")";
        }
    }

    /** 
     *  Return a <tt>InputStream</tt> from which this column's <tt>BLOB</tt> value may be read. 
     */
    final InputStream
    getBinaryStream(
        StatementControl stmt, 
        MimBuf outBuffer) throws SQLException {
        
        if (kind != 0) throw ErrorFactory.newErrorCode(-22006);
        
        // For BLOB the stored length is passed as it is, with no scaling by kind.
        return outBuffer.readLobStream(
            stmt, this, lengthField.getLong(outBuffer));
    }
    
    final void
    setBinaryStream(
        StatementControl stmt,
        MimBuf buffer,
        InputStream stream,
        int length) throws SQLException {
        
        if (kind != 0) throw ErrorFactory.newErrorCode(-22006);
        
        writeStream(stmt, buffer, stream, length);
    }
    
    private void
    writeStream(
        StatementControl stmt,
        MimBuf buffer,
        InputStream stream,
        long length) throws SQLException {
        
        // The check is repeated because setBlob also reaches this method.
        if (kind != 0) throw ErrorFactory.newErrorCode(-22006);
        
        long pos = buffer.writeLobStream(stmt, this, stream, length);
        // A negative result from writeLobStream leaves the length field untouched.
        if (pos >= 0) {
            lengthField.setLong(buffer, pos);
        }
    }
    
    final void
    setBytes(
        StatementControl stmt,
        MimBuf buffer,
        byte[] bytes) throws SQLException {
        
        if (kind != 0) throw ErrorFactory.newErrorCode(-22006);
        
        if (bytes != null) {
            long pos = buffer.writeLobStream(
                stmt, this, new ByteArrayInputStream(bytes), bytes.length);
            if (pos >= 0) {
                lengthField.setLong(buffer, pos);
            }
        } else {
            // A null array writes SQL NULL, not an empty LOB.
            buffer.writeNull(this);
        }
    }
    
    final java.sql.Blob
    getBlob(
        StatementControl stmt,
        MimBuf in) throws SQLException {
        
        if (kind != 0) throw ErrorFactory.newErrorCode(-22006);
        
        // The length is read before the 12-byte locator tuple is copied into the array.
        long pos = lengthField.getLong(in);
        byte[] tuple = new byte[12];
        // If readLobLocator reports false, no Blob is built and null is returned.
        if (in.readLobLocator(this, tuple, 0)) {
            return new Blob(in.connection, stmt, columnNo, tuple, pos);
        }
        return null;            /* return value may be null */
    }
    
    final void
    setBlob(
        StatementControl stmt,
        MimBuf buf,
        java.sql.Blob blob) throws SQLException {
        
        if (kind != 0) throw ErrorFactory.newErrorCode(-22006);
        
        if (blob == null) {
            buf.writeNull(this);
            return;
        }
        
        // The stream is closed after the write, also after a failed one. A failing close is reported as -22077.
        InputStream inStr = blob.getBinaryStream();
        try {
            writeStream(stmt, buf, inStr, blob.length());
        } finally {
            try {
                inStr.close();
            } catch (IOException e) {
                throw ErrorFactory.newError(-22077, e.getMessage());
            }
        }
    }
    
    final void 
    setAsciiStream(
        StatementControl stmt, 
        MimBuf buffer,
        InputStream stream, 
        int length) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        WidthConvertingStream chunked;
        long checkedLength = 0;
        if (stream != null) {
            chunked = new WidthConvertingStream(stream, 1, kind);
            // The source has one byte per character, so the byte length is characters times kind.
            // For example, 100 characters with kind 2 give 200 bytes.
            checkedLength = (long)length * kind;
        } else
            chunked = null;
        
        long pos = buffer.writeLobStream(stmt, this, chunked, checkedLength);
        if (pos >= 0) {
            // writeLobStream reports bytes, but the length field holds characters. For example, 300
            // bytes with kind 3 store 100.
            lengthField.setLong(buffer, pos / kind);
        }
    }
    
    final void 
    setUnicodeStream(
        StatementControl stmt, 
        MimBuf buffer,
        InputStream stream, 
        int length) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        WidthConvertingStream chunked;
        long checkedLength = 0;
        if (stream != null) {
            chunked = new WidthConvertingStream(stream, 2, kind);
            // The source has two bytes per character, so the byte count is halved before scaling.
            // For example, 10 bytes with kind 3 give 5 * 3 = 15; an odd count loses its last byte.
            checkedLength = ((long)length / 2) * kind;
        } else
            chunked = null;
        
        long pos = buffer.writeLobStream(stmt, this, chunked, checkedLength);
        if (pos >= 0) {
            lengthField.setLong(buffer, pos / kind);
        }
    }
    
    final void
    setCharacterStream(
        StatementControl stmt,
        MimBuf buffer,
        Reader reader,
        int length) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        writeReader(stmt, buffer, reader, length);
    }
    
    private void
    writeReader(
        StatementControl stmt,
        MimBuf buffer,
        Reader reader,
        long length) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        ReaderInputStream inStr;
        long checkedLength = 0;
        if (reader != null) {
            inStr = new ReaderInputStream(reader, kind);
            // The length is in characters, so the byte count passed on is length times kind.
            checkedLength = length * kind;
        } else
            inStr = null;
        
        long pos = buffer.writeLobStream(stmt, this, inStr, checkedLength);
        if (pos >= 0) {
            lengthField.setLong(buffer, pos / kind);
        }
    }
    
    final Reader 
    getCharacterStream(
        StatementControl stmt,
        MimBuf in) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        // The length field holds characters, so it is multiplied by kind to get the byte length to
        // read.
        InputStream stream = in.readLobStream(
            stmt, this, lengthField.getLong(in) * kind);
        
        if (stream == null) return null;
        return new InputStreamReader(stream, kind);
    }

    final InputStream
    getAsciiStream(
        StatementControl stmt,
        MimBuf in) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        InputStream stream = in.readLobStream(
            stmt, this, lengthField.getLong(in) * kind);
        
        if (stream == null) return null;
        
        // Only kind 3 is converted: its bytes are decoded as characters and re-encoded at one byte
        // per character. Other kinds return the bytes as read.
        if (kind == 3) {
            Reader reader = new InputStreamReader(stream, kind);
            return new ReaderInputStream(reader, 1);
            
        } else
            return stream;
    }
    
    final InputStream
    getUnicodeStream(
        StatementControl stmt,
        MimBuf in) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        InputStream stream = in.readLobStream(
            stmt, this, lengthField.getLong(in) * kind);
        
        if (stream == null) return null;
        
        if (kind != 2) {
            Reader reader = new InputStreamReader(stream, kind);
            // Every kind but 2 is re-encoded at two bytes per character here.
            return new ReaderInputStream(reader, 2);
            
        } else
            return stream;
    }
    
    final void
    setString(
        StatementControl stmt, 
        MimBuf buffer,
        String string) throws SQLException {
        
        /*
         *  Write the string to the server with using streams internally.
         */
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        ReaderInputStream inStr;
        long length = 0;
        if (string != null) {
            Reader reader = new StringReader(string);
            inStr = new ReaderInputStream(reader, kind);
            // string.length() counts UTF-16 chars. For example, "abc" with kind 2 gives 6 bytes.
            length = string.length() * kind;      /* byte length */
        } else
            inStr = null;
        
        long pos = buffer.writeLobStream(stmt, this, inStr, length);
        if (pos >= 0) {
            lengthField.setLong(buffer, pos / kind);
        }
    }
    
    final java.sql.Clob
    getClob(
        StatementControl stmt,
        MimBuf in) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        long pos = lengthField.getLong(in);
        byte[] tuple = new byte[12];
        if (in.readLobLocator(this, tuple, 0)) {
            // Clob is handed the position in bytes, and the last argument flags the 3-byte kind.
            return new Clob(in.connection, stmt, columnNo, 
                            tuple, pos * kind, (kind == 3));
        }
        return null;            /* return value may be null */
    }
    
    final void
    setClob(
        StatementControl stmt,
        MimBuf buf,
        java.sql.Clob clob) throws SQLException {
        
        if (kind == 0) throw ErrorFactory.newErrorCode(-22006);
        
        if (clob == null) {
            buf.writeNull(this);
            return;
        }
        
        Reader reader = clob.getCharacterStream();
        try {
            writeReader(stmt, buf, reader, clob.length());
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                throw ErrorFactory.newError(-22077, e.getMessage());
            }
        }
    }
    
    final Object
    getObject(
        StatementControl stmt,
        MimBuf in) throws SQLException {
        
        // Every non-zero kind, NCLOB included, yields a Clob.
        if (kind == 0) {
            return getBlob(stmt, in);
        } else
            return getClob(stmt, in);
    }
}
