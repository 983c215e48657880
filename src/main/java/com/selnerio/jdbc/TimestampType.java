/*
 * Reads a TIMESTAMP value from a MimBuf as text with readValue, then parses that text into a
 * Timestamp. Date and Time are cut out of the Timestamp's text, and a warning is added when they
 * drop part of the value. Every setter for a date or time type turns its value into text and
 * passes it to setString(MimBuf, String), which calls writeValue. If writeValue rejects a date
 * with no time, setString retries it once with midnight appended. A null Timestamp, Date or Time
 * is written with writeNull.
 */
package com.selnerio.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * TIMESTAMP column (code 14): date and time of day, with scale digits of fraction. Read and written
 * as the text yyyy-mm-dd hh:mm:ss[.f]; numeric conversions are refused with -22006.
 */
final class TimestampType extends ColumnType {

    TimestampType(IntMap idMap, int index, int pos, int dataOffset, boolean nullable, int colNo)
        throws SQLException {

        super(idMap, index, pos, dataOffset, nullable, colNo);
    }

    // Properties --------------------------------------------------

    final int getPrecision() {
        // yyyy-mm-dd hh:mm:ss is 19 chars; a fraction adds a dot and scale digits.
        return (scale==0)? 19: 20+scale;
    }

    final int getSqlType() {
        return Types.TIMESTAMP;
    }

    /**
     * A scale of 6 gives "TIMESTAMP(6)", and a scale of 0 gives "TIMESTAMP(0)".
     */
    final String getTypeName() {
        return "TIMESTAMP("+scale+")";
    }

    final String getClassName() throws SQLException {
        return "java.sql.Timestamp";
    }

    // Value conversions -------------------------------------------

    final Object getObject(StatementControl sc, MimBuf buf) throws SQLException {
        // The StatementControl is not used, so a null from readValue comes back as a null object.
        return getTimestamp(buf);
    }

    final String getString(MimBuf buf) throws SQLException {
        return buf.readValue(this, precision, scale, 14);
    }

    final Timestamp getTimestamp(MimBuf buf) throws SQLException {
        // The text here is in the format that Timestamp.valueOf accepts; text in any other format
        // makes valueOf throw IllegalArgumentException, not SQLException.
        String s = getString(buf);
        return (s==null)? null: Timestamp.valueOf(s);
    }

    final Date getDate(MimBuf buf) throws SQLException {
        Timestamp ts = getTimestamp(buf);
        if ( ts==null )
            return null;
        // A time of day or a fraction is dropped with warning -22040, as CharColumn does.
        if ( !ts.toString().substring(11, 19).equals("00:00:00") || ts.getNanos()!=0 )
            statement.addWarning(ErrorFactory.toWarning(ErrorFactory.create(-22040)));
        // Timestamp.toString puts the date in characters 0 to 9 and the time of day in characters
        // 11 to 18, which is why the check above and this line use those ranges.
        return Date.valueOf(ts.toString().substring(0, 10));
    }

    final Time getTime(MimBuf buf) throws SQLException {
        Timestamp ts = getTimestamp(buf);
        if ( ts==null )
            return null;
        // A Time keeps only hh:mm:ss, so a fraction is lost and gets the warning; the date part is
        // dropped without one.
        if ( ts.getNanos()!=0 )
            statement.addWarning(ErrorFactory.toWarning(ErrorFactory.create(-22040)));
        return Time.valueOf(ts.toString().substring(11, 19));
    }

    /**
     * A boolean is refused in the same way as the numeric conversions below.
     */
    final boolean getBoolean(MimBuf buf) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final long getLong(MimBuf buf) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final float getFloat(MimBuf buf) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final double getDouble(MimBuf buf) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final BigDecimal getBigDecimal(MimBuf buf) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final BigDecimal getBigDecimalScaled(MimBuf buf, int scale) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    /**
     * The StatementControl is not used; the value goes through the same retry path as any other
     * text.
     */
    final void setString(StatementControl sc, MimBuf buf, String value) throws SQLException {
        setString(buf, value);
    }

    final void setString(MimBuf buf, String value) throws SQLException {
        try {
            buf.writeValue(this, precision, scale, 14, value);
        }
        catch ( SQLException e ) {
            // Only SQLSTATE 22018 gets a retry: a date alone is taken at midnight.
            if ( !e.getSQLState().equals("22018") )
                throw e;
            // Date.valueOf on the trimmed text is only a test: it succeeds just for a bare
            // yyyy-[m]m-[d]d date, and any other rejected text rethrows the first error.
            try {
                Date.valueOf(value.trim());
            }
            catch ( IllegalArgumentException notDate ) {
                throw e;
            }
            // If this second write also fails, its own exception propagates instead of the first
            // one.
            buf.writeValue(this, precision, scale, 14, value.trim()+" 00:00:00");
        }
    }

    final void setTimestamp(MimBuf buf, Timestamp value) throws SQLException {
        // The Timestamp's text goes through padBeforeDecimal19 before setString.
        if ( value!=null )
            setString(buf, padBeforeDecimal19(value.toString()));
        else
            buf.writeNull(this);
    }

    final void setDate(MimBuf buf, Date value) throws SQLException {
        // The appended " 00:00:00" gives writeValue a full date-and-time text, so a Date does not
        // need the 22018 retry.
        if ( value!=null )
            setString(buf, padTo10(value.toString())+" 00:00:00");
        else
            buf.writeNull(this);
    }

    final void setTime(MimBuf buf, Time value) throws SQLException {
        // A time has no date, so the connection's current date is put in front.
        if ( value!=null )
            setString(buf, buf.connection.getCurrentDate()+" "+value);
        else
            buf.writeNull(this);
    }

    final void setBoolean(MimBuf buf, boolean value) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final void setLong(MimBuf buf, long value) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final void setFloat(MimBuf buf, float value) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final void setDouble(MimBuf buf, double value) throws SQLException {
        throw ErrorFactory.create(-22006);
    }

    final void setBigDecimal(MimBuf buf, BigDecimal value) throws SQLException {
        throw ErrorFactory.create(-22006);
    }
}
