package com.selnerio.jdbc;

import java.sql.SQLException;

/**
 * The parameter markers of a prepared statement, answered from the
 * parameter descriptions of its result set metadata.
 */
final class ParameterMetaData implements java.sql.ParameterMetaData
{
  /**
   * The metadata that holds the parameter descriptions.
   */
  private final ResultSetMetaData rsmd;

  ParameterMetaData(ResultSetMetaData rsmd)
  {
    // Holds the metadata itself, so answers reflect its parameters array at the time of each call.
    this.rsmd = rsmd;
  }

  public int getParameterCount()
       throws SQLException
  {
    // Needs no index check; a statement without parameters gives 0.
    return rsmd.parameters.length;
  }

  public int isNullable(int param)
       throws SQLException
  {
    // Parameter indexes are 1-based. Each per-parameter method calls checkParameter before reading
    // parameters[param - 1].
    rsmd.checkParameter(param);
    // Only two answers are possible; parameterNullableUnknown is never returned.
    return (rsmd.parameters[param - 1].isNullable()
	    ? parameterNullable
	    : parameterNoNulls);
  }

  public boolean isSigned(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    return ResultSetMetaData.isSignedAt(rsmd.parameters, param);
  }

  public int getPrecision(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    return rsmd.getPrecisionAt(rsmd.parameters, param);
  }

  public int getScale(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    return rsmd.getScaleAt(rsmd.parameters, param);
  }

  public int getParameterType(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    return ResultSetMetaData.getTypeAt(rsmd.parameters, param);
  }

  public String getParameterTypeName(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    return rsmd.parameters[param - 1].getTypeName();
  }

  public String getParameterClassName(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    return ResultSetMetaData.getClassNameAt(rsmd.parameters, param);
  }

  /**
   * The same flags that place a parameter in the input and output data
   * of the metadata: output only, both, or input only.
   */
  public int getParameterMode(int param)
       throws SQLException
  {
    rsmd.checkParameter(param);
    Column c = rsmd.parameters[param - 1];
    // Order matters: the output-only test runs before the in-out test.
    if (c.isOutputOnly()) return parameterModeOut;
    if (c.isInOut()) return parameterModeInOut;
    return parameterModeIn;
  }

  public <T> T unwrap(Class<T> iface)
       throws SQLException
  {
    // Both wrapper methods throw instead of returning false.
    throw ErrorFactory.notSupported("ParameterMetaData.unwrap");
  }

  public boolean isWrapperFor(Class<?> iface)
       throws SQLException
  {
    throw ErrorFactory.notSupported("ParameterMetaData.isWrapperFor");
  }
}
