/*
 * Describes a character column, fixed or varying length, plain or national, and converts between
 * its bytes in a MimBuf and Java values. National columns use three bytes per character and plain
 * ones use one. Reads go through getString and then parse the text into numbers, booleans, dates,
 * times or timestamps. Writes format the value as text and pass it to writeString or to a stream
 * writer. A varying column keeps a separate ColumnType length indicator that sits just past the
 * character bytes plus one byte; the constructor sizes it and setOffsets places it next to this
 * column's own offsets.
 */
package com.selnerio.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

// CHARACTER and (maybe) VARYING
final class CharColumn extends Column {
    /**
     * Declared length in characters, not bytes; the byte width is length * charSize.
     */
    private int length;
    private boolean national;
    /**
     * Bytes per character: 3 for national columns and 1 otherwise. It scales every byte size and
     * offset below.
     */
    private int charSize;
    // Length indicator of a VARYING column, null for fixed length
    private ColumnType varying = null;

    CharColumn(IntMap columnData, int index, int i, int base, boolean isNullable, int colNo, boolean national, boolean isVarying) throws SQLException {
        super(columnData, index, i, base, isNullable, colNo);
        // Precision is read two slots after i in columnData.
        int precision = columnData.getInt(i + 1 + 1);

        length = precision;
        this.national = national;
        charSize = (national ? 3 : 1);
        
        if(isVarying) {
            int lenOfLenInfo;								// Length of length-indicator

            lenOfLenInfo = ErrorFactory.lengthIndicatorSize(precision);
      
            // The indicator width must lie in 1 to 5, otherwise the column fails with -22080,
            // naming CHARACTER and the precision.
            if (lenOfLenInfo > 5 || lenOfLenInfo <= 0) {
                throw ErrorFactory.createError(-22080,
                        "CHARACTER", 
                        Integer.toString(precision));
                
            }

            // Places the indicator after precision * charSize character bytes plus one byte,
            // matching setOffsets. Example: national VARYING(10) has 30 character bytes and its
            // indicator starts at base + 31.
            varying = new ColumnType(base + precision * charSize + 1, lenOfLenInfo, 0);
        }
    }

    final int getDataLength() {
        // Full footprint in bytes: the character area, one extra byte, then the indicator if the
        // column is varying. Example: plain CHAR(10) gives 10 + 1 = 11, and a varying column adds
        // the indicator's own length.
        return length * charSize + 1 + (varying != null ? varying.getDataLength() : 0);
    }

    private int getDataLength(MimBuf buf) throws SQLException {
        // Byte length of the current value. Fixed columns always use the full width. Varying
        // columns read the stored character count and triple it for national columns, so a stored
        // 4 gives 12 bytes.
        if (varying == null)
            return(length * charSize);
        else
            return(national ? 3 * varying.getInt(buf) : varying.getInt(buf));
    }

    private void writeVaryingLength(MimBuf buf, int length) throws SQLException {
        // No-op for fixed columns, so callers can record lengths without checking the column kind.
        if(varying != null)
            varying.setLong(buf, length);
    }

    final int getPrecision() {
        return length;
    }

    final int getSqlType() {
        return varying == null ? Types.CHAR : Types.VARCHAR;
    }

    final String getTypeName() {
        // Example: a national varying column of length 20 gives NATIONAL CHARACTER VARYING(20).
        return (national ? "NATIONAL " : "") + "CHARACTER" + (varying != null ? " VARYING" : "") + "(" + length + ")";
    }

    //The object type corresponding to the data type.
    final Object getObject(final StatementControl whoCares, final MimBuf buf) throws SQLException {
        return getString(buf);
    }

    final String getClassName() throws SQLException {
        return "java.lang.String";
    }

    //Returns column data as a long.
    final long getLong(final MimBuf buf) throws SQLException {
        // SQL null reads as 0. Otherwise the trimmed text must be a plain long, so " 42 " gives
        // 42, while "4.2" or a value beyond the long range raises -22047.
        String str = getString(buf);
        if (str == null) {
            return 0;
        }

        try{
            return Long.parseLong(str.trim());
        }
        catch(NumberFormatException e){
            throw ErrorFactory.createException(-22047);
        }
    }

    //Returns column data as a string.
    final String getString(final MimBuf buf) throws SQLException {
        // Reads at dataOutOffset, using only the stored byte length.
        return buf.readString(this, dataOutOffset, getDataLength(buf),charSize);
    }

    final String getNString(final MimBuf buf) throws SQLException {
        // Same read as getString, but at dataOffset instead of dataOutOffset.
        return buf.readString(this, dataOffset, getDataLength(buf),charSize);
    }

    //Returns column data as a date.
    final Date getDate(final MimBuf buf) throws SQLException {
        String str = getString(buf);
        if (str == null) {
            return null;
        }
        str = str.trim();
        try{                                                   // Try converting to date.
            // A plain yyyy-mm-dd string is returned directly; anything else falls through to the
            // timestamp parse below.
            return Date.valueOf(str);
        } catch(IllegalArgumentException e) {                  // If illegal date format, try timestamp.
            Timestamp bogusTS;
            try{
                bogusTS = Timestamp.valueOf(str);              // If value is not timestamp either
            }                                                  //   => throw illegal format error.
            catch(IllegalArgumentException notTimestamp){
                throw ErrorFactory.createError(-22021,
                        ErrorFactory.truncate(str, 30),
                        "java.sql.Date");
            }
            // Timestamp.valueOf allows one-digit month and day, so a parsed value can be shorter
            // than 19 characters. Those are rejected because the substrings below assume fixed
            // positions.
            if (str.length() < 19) {
                throw ErrorFactory.createError(-22021,
                        ErrorFactory.truncate(str, 30),
                        "java.sql.Date");
            }
            // A non-midnight time or a nonzero fraction is dropped from the result but reported as
            // warning -22040 on the statement. The date is taken from the first 10 characters.
            if (!str.substring(11, 19).equals("00:00:00") || bogusTS.getNanos() != 0)
                statement.addWarning(ErrorFactory.toWarning(ErrorFactory.createException(
                        -22040)));
            return Date.valueOf(str.substring(0, 10));
        }
    }

    //Returns column data as a time.
    final Time getTime(final MimBuf buf) throws SQLException {
        String str = getString(buf);
        if (str == null) {
            return null;
        }
        str = str.trim();
        try{                                                   // Try converting to time.
            // Lengths 9 to 18 are read as hh:mm:ss followed by "." and a fraction. For example,
            // hh:mm:ss.5 has the nonzero fraction 5, which raises warning -22040 before the
            // fraction is cut off. Other lengths go straight to Time.valueOf.
            if (str.length() > 8 && str.length() < 19) {
                if (str.charAt(8) != '.') {
                    throw ErrorFactory.createError(-22021,
                            ErrorFactory.truncate(str, 30),
                            "java.sql.Time");
                }
                else { // Check the fraction
                    String frac = str.substring(9, str.length());
                    // Integer.valueOf throws NumberFormatException, which is an
                    // IllegalArgumentException, for an empty or non-numeric fraction. That sends
                    // the value to the timestamp fallback below.
                    Integer fracInt = Integer.valueOf(frac);
                    if (fracInt.intValue() != 0) {
                        statement.addWarning(ErrorFactory.toWarning(ErrorFactory.createException(
                                -22040)));
                    }
                    return Time.valueOf(str.substring(0, 8));
                }
            }
            else {
                return Time.valueOf(str);
            }
        }                                                      // If illegal time format, try timestamp.
        catch(IllegalArgumentException e){
            Timestamp bogusTS;
            try{
                bogusTS = Timestamp.valueOf(str);              // If value is not timestamp either
            }                                                  //   => throw illegal format error.
            catch(IllegalArgumentException notTimestamp){
                throw ErrorFactory.createError(-22021,
                        ErrorFactory.truncate(str, 30),
                        "java.sql.Time"
                );
            }
            // As in getDate, only a full-width timestamp is accepted, so characters 11 to 19 are
            // the time. The date part is discarded without a warning.
            if (str.length() < 19) {
                throw ErrorFactory.createError(-22021,
                        ErrorFactory.truncate(str, 30),
                        "java.sql.Time");
            }
            if (bogusTS.getNanos() != 0)	{
                statement.addWarning(ErrorFactory.toWarning(ErrorFactory.createException(
                        -22040)));
            }
            return Time.valueOf(str.substring(11, 19));
        }
    }

    //Returns column data as a time stamp.
    final Timestamp getTimestamp(final MimBuf buf) throws SQLException {
        String str = getString(buf);
        if (str == null) {
            return null;
        }

        try{
            // Forms are tried in order: full timestamp, then date only, then time only on the
            // current date.
            return Timestamp.valueOf(str.trim());
        }
        catch(IllegalArgumentException e){
            try{
                Date.valueOf(str.trim());// Will be caught by enclosing "catch".
                // Date.valueOf also accepts one-digit month and day, so only the exact
                // 10-character form becomes midnight of that date.
                if(str.trim().length() != 10){
                    throw ErrorFactory.createError(        // Throw "Illegal data format".
                            -22021,
                            ErrorFactory.truncate(str.trim(), 30),
                            "java.sql.Timestamp");
                }
                return Timestamp.valueOf(str.trim() + " 00:00:00");
            }
            catch(IllegalArgumentException bogusD){
                // Text that is neither form is treated as a time of day on the connection's
                // current date, so hh:mm:ss becomes that date plus " hh:mm:ss". If that also
                // fails, -22021 is raised.
                Date date = buf.connection.getCurrentDate();
                try{
                    return Timestamp.valueOf(date.toString() + " " + str.trim());
                }
                catch(IllegalArgumentException bogusTS){
                    throw ErrorFactory.createError(
                            -22021,
                            ErrorFactory.truncate(str.trim(), 30),
                            "java.sql.Timestamp"
                    );
                }
            }
        }
    }

    final InputStream getAsciiStream(final StatementControl whoCares, final MimBuf buf) throws SQLException {
        return buf.readAsciiStream(this, getDataLength(buf), charSize);
    }

    //Returns column data as a boolean value.
    final boolean getBoolean(final MimBuf buf) throws SQLException {
        String str = getString(buf);
        if (str == null) {
            return false;
        }

        // Boolean.valueOf is true only for "true" in any letter case after trimming. "1", "yes"
        // and any other text read as false, and so does SQL null.
        return Boolean.valueOf(str.trim()).booleanValue();
    }

    final boolean isCaseSensitive() {
        return true;
    }

    final boolean isSigned() {
        return false;
    }

    //Sets column data to string.
    final void setString(StatementControl whoCares, final MimBuf buf, final String text) throws SQLException {
        writeString(buf, text);
    }

    private void writeString(final MimBuf buf, String text) throws SQLException {
        // Both writers receive the full byte width, length * charSize.
        if (national)
            buf.writeNationalString(this, length * charSize, text);
        else
            buf.writeString(this, length * charSize, text);
        // The indicator stores text.length() in characters, which matches getDataLength's tripling
        // for national columns. For null text it is not written.
        if (text != null)
            writeVaryingLength(buf, text.length());
    }

    final void setDate(final MimBuf buf, Date date) throws SQLException {
        if (date != null)
            writeString(buf, padTo10(date.toString()));
        else
            buf.setNull(this);
    }
  
    final void setTime(final MimBuf buf, Time time) throws SQLException {
        if (time != null)
            writeString(buf, time.toString());
        else
            buf.setNull(this);
    }

    final void setTimestamp(final MimBuf buf, Timestamp timestamp) throws SQLException {
        if (timestamp != null)
            writeString(buf, padBeforeDecimal19(timestamp.toString()));
        else
            buf.setNull(this);
    }
  
    final void setAsciiStream(StatementControl whoCares, final MimBuf buf, InputStream stream, int len) throws SQLException {
        // The stream is wrapped with source width 1 and this column's charSize, the same wrapper
        // setUnicodeStream uses with width 2. Only a non-negative count from writeStream is stored
        // in the indicator.
        int iolen = buf.writeStream(this, length * charSize, stream == null ? null : new WidthConvertingStream(stream, 1, charSize), len);
        if (iolen >= 0)
            writeVaryingLength(buf, iolen);
    }

    final void setAsciiStream(final MimBuf buf, InputStream stream) throws SQLException {
        // Variant without a length that writes until the stream ends, given the column's byte
        // width. This is the setter that AttributeWriter.writeAsciiStream reaches.
        int iolen = buf.writeStreamUntilEnd(this, length * charSize, stream == null ? null : new WidthConvertingStream(stream, 1, charSize));
        if (iolen >= 0)
            writeVaryingLength(buf, iolen);
    }

    final void setLong(final MimBuf buf, long l) throws SQLException {
        // Stores the decimal text, so -42 becomes "-42".
        writeString(buf, Long.toString(l));
    }
  
    final void setDouble(final MimBuf buf, double d) throws SQLException {
        // NaN and infinities raise -22047 before anything is written. Finite values use
        // Double.toString, which switches to exponent form such as 1.0E10 for large magnitudes.
        if(Double.isInfinite(d) || Double.isNaN(d)){
            throw ErrorFactory.createException(-22047);    
        }
        writeString(buf, Double.toString(d));
    }
  
    final void setFloat(final MimBuf buf, float f) throws SQLException {
        if(Float.isInfinite(f) || Float.isNaN(f)){
            throw ErrorFactory.createException(-22047);    
        }
        writeString(buf, Float.toString(f));
    }

    final void setBigDecimal(final MimBuf buf, BigDecimal bd) throws SQLException {
        // BigDecimal.toString can produce exponent notation such as 1E+3. A null value maps to SQL
        // null.
        if (bd != null)
            writeString(buf, bd.toString());
        else
            buf.setNull(this);
    }

    final void setBoolean(final MimBuf buf, boolean b) throws SQLException {
        writeString(buf, Boolean.toString(b));
    }
  
    final void setOffsets(int offset, int outOffset) {
        dataOffset    = offset;
        dataOutOffset = outOffset;
        if(varying != null) {
            // The indicator follows the character bytes plus one byte in both the input and output
            // areas. Example: plain VARYING(10) at offset 40 puts it at 51.
            varying.setOffsets(offset + length * charSize + 1, outOffset + length * charSize + 1);
        }
    }

    final InputStream getUnicodeStream(final StatementControl whoCares, final MimBuf buf) throws SQLException {
        // Chooses the national reader when characters are three bytes wide.
        if (!national)
            return buf.readUnicodeStream(this, getDataLength(buf));
        else
            return buf.readNationalUnicodeStream(this, getDataLength(buf));
    }

    final void setUnicodeStream(StatementControl whoCares, final MimBuf buf, InputStream stream, int len) throws SQLException {
        // Wrap the stream so that its 2-byte characters are converted
        // to the charSize of this column before they are written.

        WidthConvertingStream localStream = new WidthConvertingStream(stream, 2, charSize);
        // As with the ASCII setters, only a non-negative count updates the indicator.
        int iolen = buf.writeStream(this, length * charSize, localStream, len);

        if (iolen >= 0)
            writeVaryingLength(buf, iolen);
    }
  
    //Returns a character stream
    final Reader getCharacterStream(final StatementControl whoCares, final MimBuf buf) throws SQLException {
        if (!national)
            {
                // Plain columns reuse the ASCII byte stream and decode it through
                // InputStreamReader with charSize. A null stream yields a null reader.
                InputStream is = buf.readAsciiStream(this, getDataLength(buf), charSize);
                if (is != null)
                    return(new InputStreamReader(is, charSize));
                else
                    return(null);
            }
        else
            return buf.readCharacterStream(this, getDataLength(buf));
    }
  
    //Sets the content of a VARCHAR/TEXT entry with a character stream
    final void setCharacterStream(StatementControl whoCares, final MimBuf buf, Reader reader, int len) throws SQLException {
        // A null reader stores SQL null rather than empty text.
        if (reader != null)
            {
                // Wraps the reader in a ReaderInputStream with this column's charSize and passes
                // len on to writeStream.
                int iolen = buf.writeStream(this, length * charSize, new ReaderInputStream(reader, charSize), len);
                if(iolen >= 0)
                    writeVaryingLength(buf, iolen);
            }
        else
            buf.setNull(this);
    }

    final void setCharacterStream(final MimBuf buf, Reader reader) throws SQLException {
        if (reader != null)
            {
                // Same as the setter above but without a length, reading to the reader's end. This
                // is the form that AttributeWriter.writeCharacterStream calls.
                int iolen = buf.writeStreamUntilEnd(this, length * charSize, new ReaderInputStream(reader, charSize));
                if(iolen >= 0)
                    writeVaryingLength(buf, iolen);
            }
        else
            buf.setNull(this);
    }
}
