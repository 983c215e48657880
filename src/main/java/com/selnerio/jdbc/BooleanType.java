/*
 * Maps a one-byte BOOLEAN column between the row buffer and JDBC values. Getters read the stored
 * flag with MimBuf.readBoolean and return it as a Boolean, as text, as 1 or 0 numbers, or as a
 * BigDecimal. Setters turn booleans, nonzero numbers and the words TRUE or FALSE into
 * MimBuf.writeBoolean calls. getObject, getString and getBigDecimal (and so getBigDecimalScaled)
 * check the null indicator first and return null. getBytes always raises the error for code
 * -22006.
 */
package com.selnerio.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

final class BooleanType extends Column {

    BooleanType(IntMap idMap,
                int index,
                int pos,
                int dataOffset,
                boolean nullable,
                int colNo)
        throws SQLException {
            
        super(idMap, index, pos, dataOffset, nullable, colNo);
    }

    // Properties --------------------------------------------------
    
    final int getDataLength() {
        return 1;
    }

    final int getPrecision() {
        // Equals the length of "FALSE", the longest text getString returns.
        return 5;
    }
    
    final int getSqlType() {
        return Types.BOOLEAN;
    }

    final String getTypeName() {
        return "BOOLEAN";
    }
    
    final String getClassName() throws SQLException {
        return "java.lang.Boolean";
    }
    
    final boolean isSigned() {
        return false;
    }
    
    // Value conversions -------------------------------------------

  	final Object getObject(StatementControl sc,
		MimBuf buf)
		throws SQLException {

		// Uses the shared Boolean constants, so no Boolean object is created per row.
		if ( buf.isNull(this, dataOutOffset) )
			return null;
		else 
			return buf.readBoolean(this)? Boolean.TRUE: Boolean.FALSE;
	}

    final String getString(MimBuf buf)
        throws SQLException {

		if ( buf.isNull(this, dataOutOffset) )
			return null;
		else
			return buf.readBoolean(this)? "TRUE": "FALSE";
    }

    final byte[] getBytes(MimBuf buf)
        throws SQLException {

        throw ErrorFactory.create(-22006);
    }
    
    final boolean getBoolean(MimBuf buf)
        throws SQLException {

        return buf.readBoolean(this);
    }

   	final int getInt(MimBuf buf)
		throws SQLException {
    	
   		return buf.readBoolean(this)?1:0;
   	}

	final long getLong(MimBuf buf)
		throws SQLException {
    	
		return buf.readBoolean(this)?1:0;
	}

	final float getFloat(MimBuf buf)
		throws SQLException {
    	
		return buf.readBoolean(this)?1.0f:0.0f;
	}

	final double getDouble(MimBuf buf)
		throws SQLException {
    	
		return buf.readBoolean(this)?1.0:0.0;
	}
    
    final BigDecimal getBigDecimal(MimBuf buf)
        throws SQLException {

		if ( buf.isNull(this, dataOutOffset) )
			return null;
		else if ( buf.readBoolean(this) )
			return BigDecimal.ONE;
		else
			return BigDecimal.ZERO;
    }

    final BigDecimal getBigDecimalScaled(MimBuf buf, int scale)
        throws SQLException {

        // The scale argument is ignored, so the result is ONE, ZERO or null, each at scale 0.
        return getBigDecimal(buf);
    }

    final void setBoolean(MimBuf buf, boolean value)
        throws SQLException {

        buf.writeBoolean(this, value);
    }

    final void setLong(MimBuf buf, long value)
		throws SQLException {
    	
		// Any nonzero value writes true: 2 and -1 both become true, and only 0 becomes false.
		buf.writeBoolean(this, value!=0);
	}

	final void setFloat(MimBuf buf, float value)
		throws SQLException {
    	
		buf.writeBoolean(this, value!=0);
	}

	final void setDouble(MimBuf buf, double value)
		throws SQLException {
    	
		buf.writeBoolean(this, value!=0);
	}

	final void setString(StatementControl sc, MimBuf buf, 
		String value)
		throws SQLException {
    	
		if ( value==null )
			buf.writeNull(this);
		else {
			// The pooled char buffer is handed back with freeChars, both before the error is
			// thrown and after a successful write.
			char[] chars = buf.connection.bufferPool.allocChars(value.length());
			value.getChars(0, value.length(), chars, 0);
			
			// Trims Unicode whitespace from both ends, then turns j from the last index into the
			// trimmed length. For "  true " i becomes 2 and j becomes 5, giving a length of 4,
			// which matches TRUE without regard to case. Empty or all-blank input gives length 0
			// and reaches the error.
			int i = 0, j = value.length()-1;
			while ( i<=j && Character.isWhitespace(chars[i]) ) i++;
			while ( j>=i && Character.isWhitespace(chars[j]) ) j--;
			j = j-i+1;
			
			if ( j==4 && Character.toUpperCase(chars[i])=='T' &&
				Character.toUpperCase(chars[i+1])=='R' &&
				Character.toUpperCase(chars[i+2])=='U' &&
				Character.toUpperCase(chars[i+3])=='E' )
				buf.writeBoolean(this, true);
			else if ( j==5 && Character.toUpperCase(chars[i])=='F' &&
					Character.toUpperCase(chars[i+1])=='A' &&
					Character.toUpperCase(chars[i+2])=='L' &&
					Character.toUpperCase(chars[i+3])=='S' &&
					Character.toUpperCase(chars[i+4])=='E' )
					buf.writeBoolean(this, false);
			else {
				// Frees the buffer here because the throw skips the free below; the error message
				// quotes the untrimmed value.
				buf.connection.bufferPool.freeChars(chars);
				throw ErrorFactory.create(
					-22094,
					"java.lang.String",
					"\""+value+"\"",
					"BOOLEAN");
			}
					
			buf.connection.bufferPool.freeChars(chars);
		}
	}

    final void setBigDecimal(MimBuf buf, BigDecimal value)
        throws SQLException {
    	
        if ( value==null )
            buf.writeNull(this);
        else
            buf.writeBoolean(this, value.compareTo(BigDecimal.ZERO)!=0);
    }
}
