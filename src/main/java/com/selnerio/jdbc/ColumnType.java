/*
 * Describes one numeric column and converts its values between Java types and the row buffer
 * through MimBuf. The constructor reads the type code, precision, scale and subtype from
 * descriptor words, and each metadata query then switches on the type code. For codes 3 and 28,
 * subtypes 251 and 253 override the choice made from precision. getObject and getClassName must
 * agree on the Java class for each code, and an unlisted code raises -22046.
 */
package com.selnerio.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

class ColumnType extends Column{
    int typeCode;
    private int subType;
    protected int precision;
    protected int scale;

    ColumnType(IntMap buff, int index, int pos, int dataOffset,
               boolean nullable, int colNo) {
        super(buff, index, pos, dataOffset, nullable, colNo);

        // Descriptor words sit after pos+1: type code first, then precision, scale, and the
        // subtype at +7.
        precision = buff.getInt(pos+1+1);
        scale = buff.getInt(pos+1+2);
        // The sign of the stored code is dropped, so a negative code maps to the same type as its
        // positive form.
        typeCode = Math.abs(buff.getInt(pos+1));
	    subType = buff.getInt(pos+1+7);
    }


  /**
   * Scale is fixed at 0, and the type code and subtype keep their default of 0.
   */
  ColumnType(int dataOffset, int precision, int outOff) {
      super(dataOffset);
      this.precision = precision;
      this.scale = 0;
  }


  final int getDataLength() {
      return ErrorFactory.dataLength(precision);
  }

  long getLong(MimBuf buff) throws SQLException {
    return buff.readLong(this, precision);
  }

  /**
   * Only the stored values 1 and 0 convert; any other value, such as 2, raises -22047.
   */
  boolean getBoolean(MimBuf buff) throws SQLException {
      long tmp;
      if ((tmp = getLong(buff)) == 1)
	  return true;
      else if (tmp == 0)
	  return false;
      else
	  throw ErrorFactory.createException(-22047);
  }

      void setBoolean(MimBuf buff, boolean b) throws SQLException {
	if (b)
	    setLong(buff, 1);
	else
	    setLong(buff, 0);
  }

  void setLong(MimBuf buff, long l) throws SQLException {
      buff.writeLong(this, l);
  }

  /**
   * Non-finite values are rejected before writing, since they have no decimal text. The value is
   * written as its String.valueOf text; a write failure with SQLSTATE 22001 (string data
   * truncated) becomes -22047, and any other failure becomes -22046.
   */
  void setFloat(MimBuf buff, float f) throws SQLException {
      if (Float.isInfinite(f) || Float.isNaN(f))
	  throw ErrorFactory.createException(-22047);
      try {
	  buff.writeString(this, String.valueOf(f));
      } catch (SQLException se) {
	  if (se.getSQLState().equals("22001"))
	      throw ErrorFactory.createException(-22047);
	  else
	      throw ErrorFactory.createException(-22046);
      }
  }

  void setDouble(MimBuf buff, double d) throws SQLException {
      if (Double.isInfinite(d) || Double.isNaN(d))
	  throw ErrorFactory.createException(-22047);
      try {
	  buff.writeString(this, String.valueOf(d));
      } catch (SQLException se) {
	  if (se.getSQLState().equals("22001"))
	      throw ErrorFactory.createException(-22047);
	  else
	      throw ErrorFactory.createException(-22046);
      }
  }

  /**
   * A null value writes SQL NULL rather than failing; write errors map to codes the same way as in
   * setFloat.
   */
  void setBigDecimal(MimBuf buff, BigDecimal bd) throws SQLException {
      if (bd != null) {
	  try {
	      buff.writeString(this, bd.toString());
	  } catch (SQLException se) {
	      if (se.getSQLState().equals("22001"))
		  throw ErrorFactory.createException(-22047);
	      else
		  throw ErrorFactory.createException(-22046);
	  }
      } else {
	  buff.writeNull(this);
      }
  }

    /**
     * The statement control is not used; the value goes straight to the two-argument form.
     */
    void setString(StatementControl sc, MimBuf buff, String s)
	throws SQLException{
	setString(buff, s);
    }

  void setString(MimBuf buff, String s) throws SQLException {
      buff.writeString(this, s);
  }



  final int getDeclaredPrecision() {
    return precision;
  }

  final int getDeclaredScale() {
    return scale;
  }

  /**
   * Widens the declared precision by type code: a code 2 column of precision 10 reports 12, code
   * 4, 8, 9 or 10 reports 17, and a BOOL subtype keeps 10.
   */
  int getPrecision() throws SQLException {
      switch (typeCode) {
      case 2:
      case 31:
        return precision + 2;
      case 3:
      case 28:
	  if (subType == 253) // BOOL
	      return precision;
	  else
	      return precision + 1;
      case 4:
      case 8:
      case 9:
      case 10:
        return precision + 7;
      case 6:
      case 7:
      case 29:
      case 30:
      case 32:
      case 33:
        return precision + 1;
      default:
        throw ErrorFactory.createException(-22046);
    }
  }

  /**
   * The SQL type code; integer subtypes choose it by precision,
   * e.g. precision 7 gives Types.INTEGER, 12 gives Types.BIGINT.
   */
  int getSqlType() throws SQLException {
      switch (typeCode) {
	  case 2:
	      return Types.DECIMAL;
	  case 3:
	  case 28:
	      // The subtype checks come first, so a TINYINT or BOOL subtype ignores precision; a
	      // precision of 19 or more falls back to DECIMAL.
	      if(subType == 251) {
		  return Types.TINYINT;
	      }
	      else if(subType == 253) {
		  return Types.BIT; // BOOL
	      }
	      else if (precision < 5)
		  return Types.SMALLINT;
	      else if (precision < 10)
		  return Types.INTEGER;
	      else if (precision < 19)
		  return Types.BIGINT;
              else
		  return Types.DECIMAL;
	  case 4:
	      return Types.DECIMAL;
	  case 6:
	  case 29:
	      return Types.INTEGER;
	  case 7:
	  case 30:
	      return Types.SMALLINT;
	  case 8:
	      return Types.FLOAT;
	  case 9:
	      return Types.REAL;
	  case 10:
	      return Types.DOUBLE;
	  case 31:
	      return Types.NUMERIC;
	  case 32:
	  case 33:
	      return Types.BIGINT;
      default:
	  throw ErrorFactory.createException(-22046);
      }
  }
  String getTypeName() throws SQLException {
      switch (typeCode) {
      case 2:
          // Codes 2 and 31 show the declared precision and scale, e.g. DECIMAL(10,2); codes 3 and
          // 28 show only the precision.
          return "DECIMAL("+ precision + ","  + scale + ")";
      case 3:
      case 28:
	  if(subType == 251)
	      return "ODBC.TINYINT";
          else if(subType == 253)
              return "ODBC.BIT";
	  else
              return "INTEGER(" + precision + ")";
      case 4:
          return "FLOAT("+ precision + ")";
      case 6:
      case 29:
          return "INTEGER";
      case 7:
      case 30:
          return "SMALLINT";
      case 8:
          return "FLOAT";
      case 9:
          return "REAL";
      case 10:
          return "DOUBLE PRECISION";
      case 31:
          return "NUMERIC(" + precision + "," + scale + ")";
      case 32:
      case 33:
          return "BIGINT";
      default:
        throw ErrorFactory.createException(-22046);
    }
  }

  Object getObject(StatementControl sc, MimBuf buff) throws SQLException {
    // The null check uses dataOutOffset and runs before any typed read, so a NULL value returns
    // null for every type code.
    if (buff.isNull(this, dataOutOffset))
      return null;
    else {
      switch (typeCode) {
        case 2:
        case 31:
            return getBigDecimal(buff);
        case 3:
	case 28:
	    // This branching must match getClassName: precision 9 gives Integer, 15 gives Long and 20
	    // gives BigDecimal.
	    if(subType == 251)
      		return new Integer(getInt(buff));
	    else if(subType == 253)
                return new Boolean(getBoolean(buff));
    	    else if(precision < 10)
      		return new Integer(getInt(buff));
	    else if(precision < 19)
                return new Long(getLong(buff));
	    else
	  	return getBigDecimal(buff);
        case 4:
            return getBigDecimal(buff);
        case 6:
        case 7:
        case 29:
        case 30:
          return new Integer(getInt(buff));
        case 8:
	case 10:
            return new Double(getDouble(buff));
	case 9:
            return new Float(getFloat(buff));
        case 32:
        case 33:
            return new Long(getLong(buff));
        default:
	  throw ErrorFactory.createException(-22046);
      }
    }
  }

  /**
   * Reports the class that getObject returns for the same code, so the two switches must be
   * changed together.
   */
  String getClassName() throws SQLException {
      switch (typeCode) {
           case 2:
           case 31:
                return "java.math.BigDecimal";
           case 3:
           case 28:
               if(subType == 251)
		   return "java.lang.Integer";
	       else if(subType == 253)
		   return "java.lang.Boolean";
	       else if(precision < 10)
               return "java.lang.Integer";
	       else if(precision < 19)
               return "java.lang.Long";
      	       else
                   return "java.math.BigDecimal";
           case 4:
                return "java.math.BigDecimal";
           case 6:
           case 7:
           case 29:
           case 30:
                return "java.lang.Integer";
           case 8:
	   case 10:
               return "java.lang.Double";
           case 9:
                return "java.lang.Float";
           case 32:
           case 33:
                 return "java.lang.Long";
      default:
        throw ErrorFactory.createException(-22046);
    }
  }

  String getString(MimBuf buff) throws SQLException {
      // Codes not listed below pass -2, decimal codes pass their declared scale and floating codes
      // pass -1; readString gets this value together with the declared precision.
      int scale = -2;
      switch (typeCode) {
      case 2:
      case 31:
	  scale = getDeclaredScale();
	  break;
      case 4:
      case 8:
      case 9:
      case 10:
	  scale = -1;
	  break;
      default:
	  break;
      }
      return buff.readString(this, getDeclaredPrecision(), scale);
  }
}
