package com.selnerio.jdbc;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ResultSetMetaData implements java.sql.ResultSetMetaData
{
  /**
   * The name of the result set.
   */
  String name;

  /**
   * The variety of servercursor.
   */
  int typeCode;

  /**
   * The parameters in the result set. There are no parameter names.
   */
  Column[] parameters;

  /**
   * The columns in the result set.
   */
  Column[] columns;

  /**
   * The length of the input data of the parameters.
   */
  int dataLength;

  /**
   * size of a result set row in the data packet.
   */
  int rowLength;

  /**
   * First free position after this meta data in the part of the
   * prepare result that contains column and parameter data.
   */
  int endPos;

  /**
   * A map between column names in the result set and 1-based column
   * indexes. Built lazily when needed.
   */
  private Hashtable columnIndexMap = null;

  /**
   * If true, all known column names and labels are in columnIndexMap.
   */
  private boolean nameMapComplete;

  /**
   * The JDBC connection for which this metadata object is used.
   */
  Connection connection;

  /**
   * Name read from the first parameter description of a statement
   * without output columns.
   */
  String tableSchema;

  /**
   * True if the descriptions of the columns have been obtained from
   * the server.
   */
  private boolean descriptionsLoaded = false;

  /**
   * Name read from the last parameter description of a statement
   * without output columns.
   */
  String secondaryName;

  /**
   * Create a new meta data object for a result set.
   *
   * @param prepareResult This contains the result line.
   * @param prepareLen Passed on when the string position is set.
   * @param colPos The position of the result line within prepareResult.
   * @param columnLen The offset of the first column description.
   * @param predescrLen The length of a column description.
   */
  ResultSetMetaData(IntMap prepareResult, int prepareLen, int colPos,
		    int columnLen, int predescrLen)
       throws SQLException
  {
    connection = prepareResult.connection;
    IntMap data = prepareResult;
    typeCode = data.getInt(colPos+1);
    int nextAvPos = data.getInt(colPos+1+5);
    // The string base must be set before the name is read, and each string read below sets it
    // again first.
    data.setIntPos(prepareLen, nextAvPos);
    int strPos = data.getInt(colPos+1+6);
    name = data.readStrLatin1orNcharChars(strPos);
    data.getInt(colPos+1+7);
    tableSchema = null;
    secondaryName = null;
    // read the output columns
    int off = colPos + columnLen;
    int colDataLength = 0;
    int nCols = data.getInt(colPos+1+3);
    int nParams;
    if (typeCode == 42 || typeCode == 43)
    {
      // does not contain columns
      columns = new Column[0];
      if (nCols > 0)
      {
	// A zero in this field means the first description supplies tableSchema and, with two
	// descriptions, the second supplies secondaryName. Otherwise the first description supplies
	// secondaryName alone.
	if (data.getInt(off + 1+3) == 0)
	{
	  data.setIntPos(prepareLen, data.getInt(off + 1+3));
	  tableSchema = data.readStrLatin1orNcharChars(data.getInt(off + 1+4));
	  if (nCols == 2)
	  {
	    off += predescrLen;
	    data.setIntPos(prepareLen, data.getInt(off + 1+3));
	    secondaryName = data.readStrLatin1orNcharChars(data.getInt(off + 1+4));
	  }
	}
	else
	{
	  data.setIntPos(prepareLen, data.getInt(off + 1+3));
	  secondaryName = data.readStrLatin1orNcharChars(data.getInt(off + 1+4));
	}
      }
    }
    else
    {
      // An ordinary result set
      columns = new Column[nCols];
      for (int i = 0; i < nCols; i++)
      {
	// Columns all get input offset 0 and an output offset equal to the sum of the earlier column
	// lengths. Lengths 4 and 8 give offsets 0 and 4 and a 12-byte row.
	Column c = createColumn(data, prepareLen, off, 0, colDataLength, i+1);
	columns[i] = c;
	colDataLength += c.getDataLength();
	off += predescrLen;
      }
      // Precedence makes this (colDataLength + 3) & ~3, which rounds the row size up to a multiple
      // of 4. For example, 13 becomes 16 and 16 stays 16.
      rowLength = colDataLength + 3 & ~3;
    }
    // From here colDataLength sums the parameter input lengths; the column sizes are already
    // folded into rowLength.
    colDataLength = 0;
    int outDataLength = 0;
    // read the parameters
    nParams = data.getInt(colPos + 1+4);
    parameters = new Column[nParams];
    for (int i = 0; i < nParams; i++)
    {
      // modify the data type code of the parameters
      if (typeCode == 42 || typeCode == 43)
      {
	// For type codes 42 and 43 the parameter type codes are overwritten in the prepare buffer
	// itself before createColumn reads them, so the column class is chosen from the replaced code.
	// Only one or two parameters are touched; with more, the codes in the buffer are left as they
	// are.
	switch (nParams)
	{
	case 1:
	  if (tableSchema == null) data.setInt(off + 1+1, 128);
	  else  data.setInt(off + 1+1, 18);
	  break;
	case 2:
	  if (i == 0) data.setInt(off + 1+1, 128);
	  else  data.setInt(off + 1+1, 18);
	  break;
	default:
	  break;
	}
      }
      Column c = createColumn(data, prepareLen, off, colDataLength, outDataLength, i+1);
      parameters[i] = c;
      // Input offsets advance only over parameters that are not output only. Output
      // offsets advance over output and in-out parameters, so one parameter can count in both sums.
      if (!c.isOutputOnly()) colDataLength += c.getDataLength();
      if (c.isOutputOnly() || c.isInOut())
	outDataLength += c.getDataLength();
      off += predescrLen;
    }
    dataLength = colDataLength;
    if (outDataLength != 0)
      rowLength = outDataLength + 3 & ~3;
    // Marks the position just past the last parameter description consumed here.
    this.endPos = off;
  }

  /**
   * Set this result set metadata object as the origin for all input
   * and output parameters.
   *
   * @param statement The preparedStatement, callableStatement or resultSet.
   */
  final void applyTo(com.selnerio.jdbc.Owner statement)
  {
    for (int i = 0; i < parameters.length; i++)
      parameters[i].setStatement(statement);
    for (int i = 0; i < columns.length; i++)
      columns[i].setStatement(statement);
  }

  /**
   * Get the category of the result set type code.
   *
   * @return the type category, a number from 1 to 8.
   */
  final int getTypeCategory()
	throws SQLException
  {
    switch (typeCode)
    {
    case 1 :
    case 2 :
    case 16 :
    case 57 :
    case 58 :
    case 59 :
    case 84 :
    case 85 :
      return 1;
    case 3 :
    case 4 :
    case 6 :
    case 7 :
    case 9 :
    case 10 :
      return 5;
    case 5 :
    case 8 :
      return 2;
    case 11 :
    case 17 :
    case 18 :
    case 19 :
    case 20 :
    case 21 :
    case 22 :
    case 23 :
    case 24 :
    case 25 :
    case 26 :
    case 27 :
    case 28 :
    case 29 :
    case 30 :
    case 31 :
    case 32 :
    case 33 :
    case 34 :
    case 35 :
    case 36 :
    case 37 :
    case 38 :
    case 39 :
    case 40 :
    case 41 :
    case 44 :
    case 45 :
    case 46 :
    case 49 :
    case 50 :
    case 51 :
    case 56 :
    case 60 :
    case 61 :
    case 62 :
    case 63 :
    case 64 :
    case 65 :
    case 66 :
    case 67 :
    case 68 :
    case 69 :
    case 70 :
    case 71 :
    case 72 :
    case 73 :
    case 74 :
    case 75 :
    case 76 :
    case 92 :
    case 93 :
    case 94 :
    case 95 :
    case 96 :
    case 97 :
    case 98 :
    case 99 :
    case 107 :
    case 108 :
    case 109 :
    case 110 :
    case 111 :
    case 112 :
    case 113 :
    case 114 :
    case 116 :
    case 117 :
    case 118 :
    case 120 :
    case 121 :
    case 122 :
    case 123 :
    case 124 :
    case 125 :
    case 126 :
      return 4;
    case 12 :
    case 13 :
      return 6;
    case 14 :
      return 6;
    case 42 :
    case 43 :
      return 7;
    case 47 :
    case 48 :
      return 8;
    case 52 :
    case 53 :
      return 6;
    case 54 :
    case 55 :
      return 6;
    case 77 :
    case 105 :
      return 3;
    case 78 :
    case 79 :
    case 80 :
    case 81 :
    case 82 :
    case 83 :
      return 6;
    case 86 :
    case 87 :
    case 88 :
    case 89 :
    case 90 :
    case 91 :
      return 6;
    case 103 :
    case 104 :
      return 6;
    // A code not listed above, such as 15 or 100, raises an error instead of getting a default
    // category.
    default :
      throw ErrorFactory.createError(-22053,
		      String.valueOf(typeCode));
    }
  }

  /**
   * Raise an error if the column index is bad.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException if the column number is less than one or
   *                         greater than the number of columns.
   */
  final void checkColumn(int col)
       throws SQLException
  {
    // With no columns, every index fails.
    if (col <= 0 || col > columns.length)
      throw ErrorFactory.createError(-22023,
			String.valueOf(col), String.valueOf(columns.length));
  }

  /**
   * Raise an error if the parameter index is bad.
   *
   * @param parNo The 1-based parameter number.
   *
   * @exception SQLException if the parameter number is less than one
   *                         or greater than the number of parameters.
   */
  final void checkParameter(int parNo)
       throws SQLException
  {
    if (parNo <= 0 || parNo > parameters.length)
      throw ErrorFactory.createError(-22024,
		      String.valueOf(parNo), String.valueOf(parameters.length));
  }

  /**
   * Create a column description.
   *
   * @param prepareResult The buffer that contains all columns.
   * @param prepareLen Passed on to the column.
   * @param pos The position within prepareResult.
   * @param inLen The input offset of the column.
   * @param outLen The output offset of the column.
   * @param colNo The ordinal number of the column.
   *
   * @return a new column descriptive object.
   *
   * @exception SQLException for malformed data or unknown data type.
   */
  private Column createColumn(IntMap prepareResult, int prepareLen, int pos,
		       int inLen, int outLen, int colNo)
      throws SQLException
  {
    Column column;
    boolean nullable;

    int typeCode;
    typeCode = prepareResult.getInt(pos+1);
    // A negative code marks the column nullable, and its magnitude picks the class.
    // Integer.MIN_VALUE stays negative after negation, matches no case and raises -22025.
    nullable = typeCode < 0;
    if (nullable) typeCode = -typeCode;
    switch (typeCode)
    {
    case 1 :
    case 11 :
    case 39 :
    case 40 :
      // The first flag is set for codes 39 and 40, the second for codes 11 and 40.
      column = new CharColumn(prepareResult, prepareLen, pos, inLen, nullable, colNo,
		      typeCode == 40 || typeCode == 39,
		      typeCode == 11 || typeCode == 40); break;
    case 2 :
    case 3 :
    case 4 :
    case 6 :
    case 7 :
    case 8 :
    case 9 :
    case 10 :
    case 28 :
    case 29 :
    case 30 :
    case 31 :
    case 32 :
    case 33 :
      column = new ColumnType(prepareResult, prepareLen, pos, inLen, nullable, colNo); break;
    case 12 :
      column = new DateColumn(prepareResult, prepareLen, pos, inLen, nullable, colNo); break;
    case 13 :
      column = new TimeType(prepareResult, prepareLen, pos, inLen, nullable, colNo); break;
    case 14 :
      column = new TimestampType(prepareResult, prepareLen, pos, inLen, nullable, colNo); break;
    case 34 :
    case 35 :
      column = new BinaryColumn(prepareResult, prepareLen, pos, inLen, nullable, colNo,
			    (typeCode == 35)); break;
    case 36: {
      // Attribute descriptions are spaced by the description length stored in field 7 of the
      // buffer, not by the length of this struct's own description.
      int descrLen = prepareResult.getInt(7);
      int saveAvPos = pos + 1 + 10;
      int nCol = prepareResult.getInt(saveAvPos);
      int rowSizePos = pos + 1 + 11;
      int rowSize = prepareResult.getInt(rowSizePos);
      int colOffsetPos = pos + 1 + 9;
      int localColTypePos = pos + 1 + 7;
      // These checks run only when assertions are enabled.
      assert prepareResult.getInt(localColTypePos) == 0;
      assert rowSize != 0;

      StructType structType = 
	new StructType(prepareResult, prepareLen, pos, inLen, nullable, colNo, rowSize, nCol, this);
      int colpos = prepareResult.getInt(colOffsetPos);
      assert colpos > pos;
      // Attribute offsets start one past the struct's own offsets and grow by each attribute's
      // data length. Attributes get the negative ordinals -1, -2, ..., which keeps them apart from
      // result set columns.
      int attrInLen = inLen + 1;
      int attrOutLen = outLen + 1;

      for (int i = 0; i < nCol; i++) {
	// The call is recursive, so an attribute that is itself a struct builds its own attributes the
	// same way.
	structType.attributes[i] = createColumn(prepareResult, prepareLen, colpos, attrInLen, attrOutLen, -i-1);
	int dataLength = structType.attributes[i].getDataLength();
	attrInLen += dataLength;
	attrOutLen += dataLength;
	colpos += descrLen;
      }
      column = structType;
        break;
    }
    case 37 :
    case 38 :
    case 41 :
      // The last argument is 0, 1 or 4 for codes 37, 38 and 41.
      column = new LobColumn(prepareResult, prepareLen, pos, inLen, nullable, colNo, typeCode - 37); break;
    case 42 :
      column = new BooleanType(prepareResult, prepareLen, pos, inLen, nullable, colNo); break;
    default :
      // Codes 15 to 27 have no explicit case and all become interval columns; any other unlisted
      // code is an error.
      if (typeCode >= 15 && typeCode <= 27)
      {
	column = new IntervalType(prepareResult, prepareLen, pos, inLen, nullable, colNo, typeCode);
	break;
      }
      throw ErrorFactory.createError(-22025,
		      String.valueOf(typeCode));
    }
    // Every column, including each struct attribute through the recursive call, has its offsets
    // set here after construction.
    column.setOffsets(inLen, outLen);
    return column;
  }

  /**
   * Find the column index given the column name. Throw an error if
   * there is no such name. Column indexes are 1-based. The error
   * lists some of the column names in the result set.
   */
  final int findColumnIndex(String columnName)
	throws SQLException
  {
    // Describing the columns is here expensive.
    // Do it later if not found.
    buildNameMap();
    // Keys are upper-cased, so lookups ignore case. When two columns share a name, the later put
    // in buildNameMap replaced the earlier one, so the higher index is returned.
    Integer index = (Integer) columnIndexMap.get(columnName.toUpperCase());
    // The index is null if the name is not found or the name contains
    // periods and the map does not contain all column names.
    if (index == null && columnName.indexOf('.') >= 0)
    {
      ensureDescriptions();
      buildNameMap();
      index = (Integer) columnIndexMap.get(columnName.toUpperCase());
    }
    // Create an error message (unless the name was found) that
    // contains column names that are alphabetically close to the
    // specified name.
    if (index == null)
    {
      final int MAX_BYTES = 256;
      // Column names in an unsorted array.
      String[] names = new String[columnIndexMap.size()];
      int nName = 0;
      // The number of qualifiers in the searched name.
      int qualifiers = countQualifiers(columnName);
      Enumeration keys = columnIndexMap.keys();
      while (keys.hasMoreElements())
      {
	String key = (String) keys.nextElement();
	if (qualifiers == countQualifiers(key))
	  names[nName++] = key;
      }
      // Sort the array; the listed names are limited to about 256
      // bytes.
      if (nName > 0) Arrays.sort(names, 0, nName);
      int bytesLen = 0;
      // Pick a reasonable range where the name would be inserted
      // according to the sort order.
      int pos1 = 0;
      // Only names with as many periods as the requested name are candidates. pos1 is where the
      // name would sort in, and the range pos1..pos2 starts empty.
      while (pos1 < nName && names[pos1].compareTo(columnName.toUpperCase()) < 0)
	++pos1;
      int pos2 = pos1 - 1;
      // Extend the range alternately downwards and upwards until it
      // covers 256 bytes or all names.
      while ((pos1 > 0 || pos2 < nName-1) && bytesLen < MAX_BYTES)
      {
	// Prefer indexes smaller than pos1?
	boolean grabHi = ((pos2 - pos1) & 1) == 0;
	// The range grows alternately: with an even width it takes the name below, with an odd width
	// the name above, and it takes from one side only once the other is exhausted. For A, B, C, D
	// with pos1 = 2 it takes C, B, D, A. Lengths count characters, and the last name added may
	// push the total past 256.
	if (pos1 > 0 && (grabHi || pos2 >= nName-1))
	  bytesLen += names[--pos1].length();
	else if (pos2 < nName-1)
	  bytesLen += names[++pos2].length();
      }
      
      String extraInfo;
      // An empty range means that no name had the same number of periods.
      if (pos1 <= pos2)
      {
	StringBuffer found =
	new StringBuffer(bytesLen + nName);
	for (int i = pos1; i <= pos2; i++)
	{
	  if (i == pos1) found.append(". Some of the available column names are:");
	  // Put quotes around the name if it contains blanks.
	  found.append(' ');
	  if (names[i].indexOf(' ') >= 0)
	  {
	    found.append("\"");
	    found.append(names[i]);
	    found.append("\"");
	  }
	  else found.append(names[i]);
	}
	extraInfo = found.toString();
      }
      else
      {
	extraInfo = ". There were no column names in the result set.";
      }
      throw ErrorFactory.createError(-22026,
		      columnName, extraInfo);
    }
    return index.intValue();
  }

  /**
   * Count the occurrences of '.' in the qualified column name.
   */
  private static int countQualifiers(String columnName)
  {
    // Equal first and last positions mean zero or one period; otherwise every period is counted,
    // so "S.T.C" gives 2.
    if (columnName.lastIndexOf('.') ==
	(columnName.indexOf('.')))
      return (columnName.indexOf('.') == -1 ? 0 : 1);
    else
    {
      int prev = columnName.indexOf('.');
      int qualifiers = 1;
      while (prev < columnName.lastIndexOf('.')) 
      {
	prev = columnName.indexOf('.', prev + 1);
	qualifiers++;
      }
      return qualifiers;
    }
  }

  /**
   * Obtain the long descriptions of the columns from the server if
   * they have not yet been loaded.
   *
   * @exception SQLException in case of I/O or SQL error.
   */
  final void ensureDescriptions()
       throws SQLException
  {
    // Methods that call this can make a server round trip on first use; after the descriptions are
    // loaded it does nothing.
    if (!descriptionsLoaded)
    {
      connection.checkOpen();
      MimBuf prepare = connection.newMimBuf(2000);
      // A failure with error -19053 in the first round is ignored; a loaded round ends the loop.
      for (int nTry = 0; nTry < 2 && !descriptionsLoaded; nTry++)
      {
	// The request is rebuilt from each column's writeMetadata output in every round.
	IntMap prepareMessage = prepare.intMap(5);
	int pos = 4;
	for (int i = 0; i < columns.length; i++)
	  pos = columns[i].writeMetadata(prepareMessage, pos);
	for (int i = 0; i < parameters.length; i++)
	  pos = parameters[i].writeMetadata(prepareMessage, pos);
	// The header can be written only once pos has reached the end of the last column's metadata.
	prepareMessage.writeHeaderSized(pos, pos);
	try
	{
	  IntMap outdata;
	  // Servers below version 65 take request 26; later ones take request 32.
	  if (connection.getServerVersion() < 65)
	    outdata = prepare.sendGetResult(26);
	  else outdata = prepare.sendGetResult(32);
	  outdata.getInt(2);
	  pos = 3;
	  // Replies are read back in the same column order in which the request was written.
	  for (int i = 0; i < columns.length; i++)
	    pos = columns[i].readMetadata(outdata, pos);
	  for (int i = 0; i < parameters.length; i++)
	    pos = parameters[i].readMetadata(outdata, pos);
	  outdata.setInt(3, 0);
	  descriptionsLoaded = true;
	}
	catch (SQLException dRE)
	{
	  // Any other error, or any error in the second round, propagates and leaves
	  // descriptionsLoaded false, so the next caller asks again.
	  if (dRE.getErrorCode() != -19053 ||
	      nTry > 0)
	    throw dRE;
	}
      }
    }
  }

  /**
   * Create a map that converts a column name to its 1-based
   * index. If the descriptions exist, add alternative column names
   * that are qualified with the names from the descriptions. This
   * method can be called several times -- it takes less time if the
   * map already exists.
   */
  private void buildNameMap()
  {
    if (columnIndexMap == null)
    {
      // Bare names go in first. Qualified names are added below only once descriptions exist, and
      // nameMapComplete keeps them from being added twice.
      columnIndexMap = new Hashtable(columns.length);
      for (int i = 0; i < columns.length; i++)
	columnIndexMap.put(columns[i].columnName.toUpperCase(),
			   new Integer(i + 1));
      nameMapComplete = false;
    }
    if (!nameMapComplete && descriptionsLoaded)
    {
      for (int i = 0; i < columns.length; i++)
      {
	try 
	{
	  // Keys take the forms getTableName().name and getSchemaName().getTableName().name, the
	  // values the getters of the same names return. As a result, table.column and
	  // schema.table.column both resolve. A failing getter drops only its own key.
	  columnIndexMap.put((columns[i].getTableName() +
			      "." +
			      columns[i].columnName).toUpperCase(),
			     new Integer(i + 1));
	}
	catch (SQLException x)
	{
	  // ignored; the qualified name is not added
	}

	try 
	{
	  columnIndexMap.put((columns[i].getSchemaName() +
			      "."+
			      columns[i].getTableName() +
			      "."+
			      columns[i].columnName).toUpperCase(),
			     new Integer(i + 1));
	}
	catch (SQLException x)
	{
	  // ignored; the qualified name is not added
	}
      }
      nameMapComplete = true;
    }
  }

  /**
   * The database catalogue name.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final String getCatalogName(int col)
       throws SQLException
  {
    checkColumn(col);
    ensureDescriptions();
    return columns[col - 1].getCatalogName();
  }

  /**
   * The number of columns in the result set.
   *
   * @exception SQLException never.
   */
  public final int getColumnCount()
       throws SQLException
  {
    return columns.length;
  }

  /**
   * Suggested column width for displaying a column in characters.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException if the column number is out of range.
   */
  public final int getColumnDisplaySize(int col)
       throws SQLException
  {
    checkColumn(col);
    // This is answered from the prepare data without fetching descriptions.
    return columns[col - 1].getPrecision();
  }

  /**
   * The column label, which is the column name.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column index is illegal.
   */
  public final String getColumnLabel(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].columnName;
  }

  /**
   * The requested column name.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of bounds.
   */
  public final String getColumnName(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].columnName;
  }

  /**
   * The SQL data type as in {@link java.sql.Types Types} that
   * represents the column.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of bounds or
   *                         if there is an I/O error or a problem in
   *                         the descriptions.
   */
  public final int getColumnType(int col)
       throws SQLException
  {
    checkColumn(col);
    ensureDescriptions();
    return getTypeAt(columns, col);
  }

  /**
   * The platform specific type name of the column.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of bounds or
   *                         if there is an I/O error or a problem in
   *                         the descriptions.
   */
  public final String getColumnTypeName(int col)
       throws SQLException
  {
    checkColumn(col);
    ensureDescriptions();
    return columns[col - 1].getBaseName();
  }

  /**
   * The precision of the column.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final int getPrecision(int col)
       throws SQLException
  {
    checkColumn(col);
    return getPrecisionAt(columns, col);
  }

  /**
   * The scale of a numeric or decimal column. Other column types
   * have the scale 0.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final int getScale(int col)
       throws SQLException
  {
    checkColumn(col);
    return getScaleAt(columns, col);
  }

  /**
   * The database schema name.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final String getSchemaName(int col)
       throws SQLException
  {
    checkColumn(col);
    ensureDescriptions();
    return columns[col - 1].getSchemaName();
  }

  /**
   * The underlying table name of the column.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final String getTableName(int col)
       throws SQLException
  {
    checkColumn(col);
    ensureDescriptions();
    return columns[col - 1].getTableName();
  }

  /**
   * <b>NOT SUPPORTED</b>. Always false.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isAutoIncrement(int col)
       throws SQLException
  {
    checkColumn(col);
    return false;
  }

  /**
   * Is the column case sensitive?
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isCaseSensitive(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].isCaseSensitive();
  }

  /**
   * <b>NOT SUPPORTED</b>. Always false.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isCurrency(int col)
       throws SQLException
  {
    checkColumn(col);
    return false;
  }

  /**
   * Is the column definitely writable?
   * <p>
   * The method {@link #isWritable} has another meaning.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isDefinitelyWritable(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].isDefinitelyWritable();
  }

  /**
   * Indicates the nullability of values in the designated column.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final int isNullable(int col)
       throws SQLException
  {
    checkColumn(col);
    return (columns[col - 1].isNullable()
	    ? ResultSetMetaData.columnNullable
	    : ResultSetMetaData.columnNoNulls);
  }

  /**
   * Is the column read only? The method {@link #isDefinitelyWritable}
   * can sometimes provide more detailed information.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isReadOnly(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].isReadOnly();
  }

  /**
   * <b>NOT SUPPORTED</b>. Can the values in the column be used in a
   * <code>WHERE</code> clause? Assume true in all cases.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of bounds.
   */
  public final boolean isSearchable(int col)
       throws SQLException
  {
    checkColumn(col);
    return true;
  }

  /**
   * Is the column data type signed?
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isSigned(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].isSigned();
  }

  /**
   * Can the column be written?
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range.
   */
  public final boolean isWritable(int col)
       throws SQLException
  {
    checkColumn(col);
    return columns[col - 1].isWritable();
  }

  /**
   * Returns the fully-qualified name of the Java class whose instances
   * are returned for the column.
   *
   * @param col The 1-based column number.
   *
   * @exception SQLException If the column number is out of range or
   *                         there are no valid descriptions.
   */
  public final String getColumnClassName(int col)
       throws SQLException
  {
    checkColumn(col);
    return getClassNameAt(columns, col);
  }

  /**
   * The size of the record data in bytes.
   *
   * @param prefetch Not used.
   */
  final int getRecordSize(int prefetch)
  {
    // This is the total input length of the parameters; the argument is ignored.
    return dataLength;
  }

  /**
   * Compute a buffer size for the given number of rows.
   *
   * @param prefetch The number of rows.
   */
  final int getBufferSize(int prefetch) {
    // For example, rowLength 16 and 100 rows give 1600 bytes before rounding.
    return ErrorFactory.toBlockSize(ErrorFactory.roundUp(rowLength*prefetch));

  }

  /**
   * Compute a good number of rows per buffer for the prefetched records.
   *
   * @param prefetch Not used.
   */
  final int getRowsPerBuffer(int prefetch) {
    // For example, rowLength 100 gives 5000 rows.
    return 500000 / rowLength;
  }

  /**
   * Is a column in a column array definitely signed?
   *
   * @param columns All columns.
   * @param colNo The 1-based column number.
   */
  static boolean isSignedAt(Column[] columns, int colNo)
      throws SQLException
  {
    Column column = columns[colNo - 1];
    return column.isSigned();
  }

  /**
   * The precision of a column in a column array.
   */
  final int getPrecisionAt(Column[] columns, int colNo)
  throws SQLException
  {
    switch (getTypeAt(columns, colNo))
    {
      case Types.BIT :
      case Types.TINYINT :
      case Types.BIGINT :
      case Types.NUMERIC :
      case Types.DECIMAL :
      case Types.INTEGER :
      case Types.SMALLINT :
      case Types.FLOAT :
      case Types.REAL :
      case Types.DOUBLE :
      {
	ColumnType column = (ColumnType) columns[colNo - 1];
	return column.getDeclaredPrecision();
      }
      case Types.VARBINARY :
      case Types.BINARY :
	// Binary precision is halved, so 20 gives 10.
	return columns[colNo - 1].getPrecision() / 2;
      case Types.CHAR :
      case Types.VARCHAR :
	return columns[colNo - 1].getPrecision();
      default :
	return 0;
    }
  }

  /**
   * The scale of a numeric or decimal column, never negative. Other
   * column types have the scale 0.
   */
  final int getScaleAt(Column[] columns, int colNo)
       throws SQLException
  {
    switch (getTypeAt(columns, colNo))
      {
      case Types.NUMERIC:
      case Types.DECIMAL:
	ColumnType numType = (ColumnType) columns[colNo - 1];
	// Negative scales are reported as 0.
	return Math.max(0, numType.getDeclaredScale());
      default:
	return 0;
      }
  }

  /**
   * Get a SQL type code.
   */
  static int getTypeAt(Column[] columns, int colNo)
       throws SQLException
  {
    Column column = columns[colNo - 1];
    return column.getSqlType();
  }

  /**
   * Get a class name for either a result set column or a procedure
   * parameter.
   * @param columns all columns.
   * @param colNo The 1-based column number.
   *
   * @exception SQLException If the column number is out of range or
   *                         there are no valid descriptions.
   */
  static String getClassNameAt(Column[] columns, int colNo)
  throws SQLException
  {
    Column column = columns[colNo - 1];
    return column.getClassName();
  }

  public final <T> T unwrap(Class<T> iface)
       throws SQLException
  {
    throw ErrorFactory.notSupported("ResultSetMetaData.unwrap");
  }

  public final boolean isWrapperFor(Class<?> iface)
       throws SQLException
  {
    throw ErrorFactory.notSupported("ResultSetMetaData.isWrapperFor");
  }
}
