/*
 * Column type for SQL interval values, chosen by an interval code from 15 to 27. Values cross the
 * buffer only as text: getObject and getString read through readInterval, and setString writes
 * through writeInterval. Every numeric, decimal and boolean getter and setter raises -22006. The
 * metadata methods derive the display width, the type name and a type number from the code,
 * precision and scale.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;

final class IntervalType extends ColumnType {
    private int intervalCode;

    IntervalType(IntMap buff, int index, int pos, int dataOffset,
			 boolean nullable, int colNo, int intervalCode) throws SQLException {
	super(buff, index, pos, dataOffset, nullable, colNo);
	this.intervalCode = intervalCode;
    }

    /**
     * Display width for each code; fractional seconds add scale+1 when the scale is positive. For
     * code 24 with precision 14 and scale 2: 14-2-5+3+3+3+1+3 = 20.
     */
    final int getPrecision() throws SQLException {
	int ret;
	switch (intervalCode) {
	case 15:
	    ret = precision-2+1;
	    break;
	case 21:
	    ret = precision-2+3+1;
	    break;
	case 16:
	    ret = precision + 1;
	    break;
	case 17:
	    ret = precision - 5 + 1;
	    break;
	case 18:
	    ret = precision - 4 + 1;
	    break;
	case 19:
	    ret = precision - 2 + 1;
	    break;
	case 20:
	    // For code 20, precision 8 with scale 3 gives 8-3+1+4 = 10, and with scale 0 it gives 9.
	    ret = precision - scale + 1 + (scale > 0 ? scale+1 : 0);
	    break;
	case 22:
	    ret = precision - 5 + 3 + 1;
	    break;
	case 23:
	    ret = precision - 5 + 3 + 3 + 1;
	    break;
	case 24:
	    ret = precision - scale - 5 + 3 + 3 + 3 + 1 + (scale > 0 ? scale+1 : 0);
	    break;
	case 25:
	    ret = precision - 4 + 3 + 1;
	    break;
	case 26:
	    ret = precision - scale - 4 + 3 + 3 + 1 + (scale > 0 ? scale+1 : 0);
	    break;
	case 27:
	    ret = precision - scale - 2 + 3 + 1 + (scale > 0 ? scale+1 : 0);
	    break;
	default:
	    throw ErrorFactory.createException(-22046);
	}
	return ret;
    }

    final int getSqlType() throws SQLException {
	if (intervalCode < 15 || intervalCode > 27) {
	    throw ErrorFactory.createException(-22046);
	}
	// Codes 15 to 27 map in order to type numbers 101 to 113; for example 15 gives 101 and 24
	// gives 110.
	return 101+(intervalCode - 15);
    }


    final String getTypeName() throws SQLException {
	String retval = "INTERVAL ";
	// amount taken from the precision by the fields after the leading one, indexed from code 11
	int [] subtract = {0, 0, 0, 0, 2, 0, 5, 4, 2, 0, 2, 5, 5, 5, 4, 4, 2};
	// For code 24 with precision 14 and scale 2, subtract[13] is 5, so trueprec is 7 and the name
	// is INTERVAL DAY(7) TO SECOND(2).
	int trueprec = precision-subtract[intervalCode-11]-scale;
	switch(intervalCode) {
	case 15:
	    retval += "YEAR(" + trueprec + ")";
	    break;
	case 16:
	    retval += "MONTH(" + trueprec + ")";
	    break;
	case 17:
	    retval += "DAY(" + trueprec + ")";
	    break;
	case 18:
	    retval += "HOUR(" + trueprec + ")";
	    break;
	case 19:
	    retval += "MINUTE(" + trueprec + ")";
	    break;
	case 20:
	    retval += "SECOND(" + trueprec + ")";
	    break;
	case 21:
	    retval += "YEAR(" + trueprec + ") TO MONTH";
	    break;
	case 22:
	    retval += "DAY(" + trueprec + ") TO HOUR";
	    break;
	case 23:
	    retval += "DAY(" + trueprec + ") TO MINUTE";
	    break;
	case 24:
	    retval += "DAY(" + trueprec + ") TO SECOND(" + scale + ")";
	    break;
	case 25:
	    retval += "HOUR(" + trueprec + ") TO MINUTE";
	    break;
	case 26:
	    retval += "HOUR(" + trueprec + ") TO SECOND(" + scale + ")";
	    break;
	case 27:
	    retval += "MINUTE(" + trueprec + ") TO SECOND(" + scale + ")";
	    break;
	default:
	    throw ErrorFactory.createException(-22046);
	}
	return retval;
    }
    final Object getObject(StatementControl sc, MimBuf buff) throws SQLException {
	// An interval value is returned as its string form, which matches the class reported by
	// getClassName.
	return getString(buff);
    }

    final String getClassName() throws SQLException {
	return "java.lang.String";
    }


  final String getString(MimBuf buff) throws SQLException {
      return buff.readInterval(this, scale, intervalCode);
  }
    /**
     * Intervals do not convert to numbers, decimals or booleans; each such getter and setter
     * raises -22006.
     */
    final long getLong(MimBuf buff) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

    final double getDouble(MimBuf buff) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }
    final float getFloat(MimBuf buff) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

    final java.math.BigDecimal getBigDecimal(MimBuf buff) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }
    final java.math.BigDecimal getBigDecimalScaled(MimBuf buff, int toScale) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }
    final boolean getBoolean(MimBuf buff) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

  final void setString(MimBuf buff, String s) throws SQLException {
    // Unlike the read path, the write path also receives the declared precision.
    buff.writeInterval(this, precision, scale, intervalCode, s);
  }


    final void setBoolean(MimBuf buff, boolean b) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

    final void setBigDecimal(MimBuf buff, java.math.BigDecimal bd) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

    final void setFloat(MimBuf buff, float f) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

    final void setDouble(MimBuf buff, double d) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }

    final void setLong(MimBuf buff, long l) throws SQLException {
	throw ErrorFactory.createException(-22006);
    }
}
