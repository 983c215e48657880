/*
 * Converts DATE column values between the row buffer and Java values, keeping the date as text
 * that is read and written through MimBuf's fixed-string methods with the argument 12. Every read
 * starts at getString; getDate and getTimestamp parse that text, and a null string gives a null
 * result. The numeric and boolean getters and setters always throw -22006. Every write ends in the
 * two-argument setString, which retries a rejected timestamp-shaped string as its date part when
 * its time is exactly midnight. setDate and setTimestamp write SQL NULL for a null argument.
 */
package com.selnerio.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/***
 *  This class handles the column type <i>DATE</i>.
 *  The name <i>DateColumn</i> denotes the DATE column type in JDBC.
 *
 *  <p>In case of <i>DATE</i>, the format is used as it is.
 */


final class DateColumn extends ColumnType {

    DateColumn(
            IntMap map, int index, int pos, 
            int dataOffset, boolean nullable, 
            int colNo) throws SQLException {

        super(map, index, pos, dataOffset, nullable, colNo);
    }
    
    final int getPrecision() {
        return 10;
    }

    final int getSqlType() {
        return Types.DATE;
    }

    final String getTypeName() {
        return "DATE";
    }

    final Object getObject(StatementControl stmt, MimBuf buff) throws SQLException {
        return this.getDate(buff); // object is Date, see JavaDoc at Types.DATE
    }

    final String getClassName() throws SQLException {
        return "java.sql.Date";
    }

    final String getString(MimBuf in) throws SQLException {
        return in.readFixedString(this, precision, scale, 12);
    }

    final Date getDate(MimBuf in) throws SQLException {
        String s;
        if ((s = getString(in)) == null)  // null string, returns a null value
            return null;
        return Date.valueOf(s);
    }

    final Timestamp getTimestamp(MimBuf in) throws SQLException {
        String s;
        if ((s = getString(in)) == null)  // null string => null object
            return null;
        // Timestamp.valueOf needs a time part, so a zero time is appended to the date text. For
        // example, "yyyy-mm-dd" becomes "yyyy-mm-dd 00:00:00.000000000", which is midnight with
        // zero nanos.
        return Timestamp.valueOf(s + " 00:00:00.000000000");
    }

    final long getLong(MimBuf in) throws SQLException {
        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final double getDouble(MimBuf in) throws SQLException {
        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final float getFloat(MimBuf in) throws SQLException {
        throw ErrorFactory.newErrorCode(-22006);
    }

    final BigDecimal getBigDecimal(MimBuf in) throws SQLException {
        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final BigDecimal getBigDecimalScaled(MimBuf in, int scale) throws SQLException {
        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final boolean getBoolean(MimBuf in) throws SQLException {
        throw ErrorFactory.newErrorCode(-22006);
    }

    final void
    setString(
        StatementControl stmt,
        MimBuf buffer,
        String string) throws SQLException {

        // The statement is not needed for a date write, so it is dropped here.
        setString(buffer, string);          /* branch to the below */
    }
    
    final void setString(MimBuf buffer, String string) throws SQLException {

        try {
            buffer.writeFixedString(this, precision, scale, 12, string);
        } catch (SQLException e) {
            // Only SQLState 22018 starts the timestamp fallback; any other failure is rethrown
            // unchanged.
            if (e.getSQLState().equals("22018"))  { // is the parameter value a time stamp ?
                Timestamp time;
                try {
                    time = Timestamp.valueOf(string);
                } catch (IllegalArgumentException e2) {
                    // If the text does not parse as a timestamp either, the caller sees the
                    // original write error, not the parse error.
                    throw e;      // throw the original exception
                }
                // The date part is kept only when characters 11 to 18 read 00:00:00 and the nanos
                // are zero. A fractional part such as ".5" gives 500000000 nanos and raises -22061
                // instead.
                if (string.substring(11,19).equals("00:00:00") &&
                    (time.getNanos() == 0)) {
                    String dateStr = string.substring(0, 10);
                    buffer.writeFixedString(
                        this, precision, scale, 12, dateStr);
                } else
                    throw ErrorFactory.newErrorCode(-22061);
            } else
                throw e;
        }
    }

    final void setDate(MimBuf buffer, Date date) throws SQLException {

        if (date != null)                   // see JavaDoc in java.sql.PreparedStatement
            setString(buffer, padTo10(date.toString()));
        else
            buffer.writeNull(this);
    }

    final void setTimestamp(MimBuf buffer, Timestamp time) throws SQLException {

        // This goes through setString, so the value is stored only if writeFixedString accepts the
        // text or the midnight fallback applies.
        if (time != null)                   // see JavaDoc in java.sql.PreparedStatement
            setString(buffer, padBeforeDecimal19(time.toString()));
        else
            buffer.writeNull(this);
    }
    
    final void setBoolean(MimBuf buffer, boolean value) throws SQLException {

        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final void setBigDecimal(MimBuf buffer, BigDecimal x) throws SQLException {

        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final void setFloat(MimBuf buffer, float value) throws SQLException {

        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final void setDouble(MimBuf buffer, double value) throws SQLException {

        throw ErrorFactory.newErrorCode(-22006);
    }
    
    final void setLong(MimBuf buffer, long value) throws SQLException {

        throw ErrorFactory.newErrorCode(-22006);
    }
}
