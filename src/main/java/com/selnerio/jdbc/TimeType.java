/*
 * Converts TIME(scale) columns between the row buffer and JDBC values through their text form,
 * read and written with MimBuf.readValue and writeValue. Reads parse that text into a Time,
 * dropping any fraction with a warning, or into a Timestamp on the connection's current date.
 * Writes accept text, a Time or a Timestamp, and only the time part of a timestamp is stored.
 * Boolean, numeric and BigDecimal conversions raise the error for code -22006 in both directions.
 */
package com.selnerio.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

// The TIME datatype is returned as a java.sql.Time.

// ----------------------------------------------------------------
//                        class TimeType
// ----------------------------------------------------------------

final class TimeType extends ColumnType {

    TimeType(IntMap idMap, 
             int index, 
             int pos,
             int dataOffset,
             boolean nullable,
             int colNo)
        throws SQLException {
        
        super(idMap, index, pos, dataOffset, nullable, colNo);
    }

    // Properties --------------------------------------------------
    
    final int getPrecision() {
        // Gives the length of the text form: scale 0 gives 8 for hh:mm:ss, and scale 3 gives 12
        // for hh:mm:ss plus a dot and three digits.
        return (scale==0)? 8: 9+scale;
    }

    final int getSqlType() {
        return Types.TIME;
    }

    final String getTypeName() {
        return "TIME("+scale+")";
    }

    final String getClassName() throws SQLException {
        return "java.sql.Time";
    }
    
    // Value conversions -------------------------------------------
    
    final Object getObject(StatementControl sc, 
                           MimBuf buf)
        throws SQLException {

        // Goes through getTime, so a nonzero fraction adds a warning here as well.
        return getTime(buf);
    }

    final String getString(MimBuf buf)
        throws SQLException {

        return buf.readValue(this, precision, scale, 13);
    }


    final Time getTime(MimBuf buf)
        throws SQLException {

        String s = getString(buf);
        
        if ( s==null )
            return null;
        else if ( scale>0 ) {
            // Drop the fraction of seconds, warn if it was not zero
            int frac = Integer.valueOf(s.substring(9, Math.min(18, s.length()))).intValue();
            // The fraction starts at index 9, after "hh:mm:ss.", and at most nine digits are read,
            // which fits in an int. For "12:34:56.500" the fraction is 500, so a warning is added
            // and 12:34:56 is returned.
            if ( frac!=0 )
                statement.addWarning(
                    ErrorFactory.toWarning(
                        ErrorFactory.create(-22040)));
            return Time.valueOf(s.substring(0, 8));
        }
        else
            return Time.valueOf(s);
    }

    final Timestamp getTimestamp(MimBuf buf)
        throws SQLException {
        
        String s = getString(buf);
        if ( s==null )
            return null;
        else {
            // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.f...]; the connection's
            // current date supplies the date text and the stored value supplies the time.
            Date date = buf.connection.getCurrentDate();
            return Timestamp.valueOf(
                date.toString()+" "+s);
        }
    }

    final boolean getBoolean(MimBuf buf)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final long getLong(MimBuf buf)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final float getFloat(MimBuf buf)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final double getDouble(MimBuf buf)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }
    
    final BigDecimal getBigDecimal(MimBuf buf)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final BigDecimal getBigDecimalScaled(MimBuf buf, int scale)
        throws SQLException {

        throw ErrorFactory.create(-22006);
    }

    final void setString(StatementControl sc, MimBuf buf, String value)
        throws SQLException {
        
        setString(buf, value);
    }

    final void setString(MimBuf buf, String value)
        throws SQLException {
        
        try {
            buf.writeValue(this, precision, scale, 13, value);
        }
        catch ( SQLException e ) {
            // Only SQLState 22018 triggers a retry. If the value parses as a Timestamp, its first
            // 11 characters (the date and the space) are cut off and the time part is written;
            // otherwise the original exception is rethrown. A failure of the second write
            // propagates unchanged.
            if ( e.getSQLState().equals("22018") ) {
                try {
                    // If this looks like a timestamp, cut off the date part
                    Timestamp.valueOf(value);
                }
                catch ( java.lang.IllegalArgumentException notTimestamp ) {
                    throw e;
                }
                buf.writeValue(this, precision, scale, 13, value.substring(11));
            }
            else {
                throw e;
            }
        }
    }

    final void setTimestamp(MimBuf buf, 
                            Timestamp value)
        throws SQLException {

        if ( value!=null ) {
            // Writes the characters from index 11 on, after the date and space of the timestamp
            // text, as time text.
            setString(buf, padBeforeDecimal19(value.toString()).substring(11));
        }
        else {
            buf.writeNull(this);
        }
    }

    final void setTime(MimBuf buf, Time value)
        throws SQLException {
        
        if ( value!=null ) {
            // Time.toString gives hh:mm:ss with no fraction.
            setString(buf, value.toString());
        }
        else {
            buf.writeNull(this);
        }
    }

    final void setBoolean(MimBuf buf, boolean value)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final void setLong(MimBuf buf, long value)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }
    
    final void setFloat(MimBuf buf, float value)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final void setDouble(MimBuf buf, double value)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }

    final void setBigDecimal(MimBuf buf, BigDecimal value)
        throws SQLException {
        
        throw ErrorFactory.create(-22006);
    }
}
