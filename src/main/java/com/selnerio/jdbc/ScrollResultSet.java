package com.selnerio.jdbc;

import java.sql.SQLException;

public final class ScrollResultSet extends com.selnerio.jdbc.ResultSet 
{
  /**
   * Steers where moveToRow places the fetch window.
   */
  private int fetchDirection;

  /**
   * Open a scrollable result set.
   *
   * @param statement The statement that created this result set.
   * @param connection The allocating connection object.
   * @param cursorId Cursor id.
   * @param metaData Metadata created earlier.
   * @param concurrency The concurrency of the source statement.
   * @param fetchSize The number of rows to read at a time.
   * @param direction Either ResultSet.FETCH_FORWARD,
   *                         ResultSet.FETCH_REVERSE or
   *                         ResultSet.FETCH_UNKNOWN
   * @param maxRows The maximum number of rows to receive, 0 for no limit.
   * @param mimBuf The message buffer.
   * @param data The first row buffer in the result set.
   */
  public ScrollResultSet(com.selnerio.jdbc.Statement statement,
			 com.selnerio.jdbc.Connection connection,
			 int cursorId,
			 com.selnerio.jdbc.ResultSetMetaData metaData,
			 int concurrency, int fetchSize, int direction,
			 int maxRows,
			 MimBuf mimBuf, ResultBuffer data)
       throws SQLException
  {
    super(statement, connection, cursorId, metaData, concurrency, fetchSize,
	  maxRows, mimBuf, data);
    this.fetchDirection = direction;
    messageKey = 215;
  }

  /**
   * Set the fetch direction for rows in a result set. The driver
   * optimises fetched row ranges.
   *
   * @param direction One of ResultSet.FETCH_FORWARD,
   *                        ResultSet.FETCH_REVERSE,
   *                        and ResultSet.FETCH_UNKNOWN
   */
  public final void setFetchDirection(int direction)
       throws SQLException
  {
    // Verify the arguments.
    switch (direction)
    {
    case ResultSet.FETCH_FORWARD:
    case ResultSet.FETCH_REVERSE:
    case ResultSet.FETCH_UNKNOWN:
      break;
    default:
      // An unknown direction raises an error and leaves the current setting unchanged.
      throw ErrorFactory.createError(-22081,
			String.valueOf(direction));
    }
    this.fetchDirection = direction;
  }

  /**
   * Get the fetch direction for rows in a result set.
   *
   * @return FETCH_FORWARD, FETCH_REVERSE, or FETCH_UNKNOWN.
   */
  public final int getFetchDirection()
       throws SQLException
  {
    return fetchDirection;
  }

  /**
   * Finish an operation that uses a result set. Nothing is done in a
   * scrollable result set.
   */
  protected final void release()
       throws SQLException
  {
  }

  /**
   * Move to the next row.
   *
   * @return true if there was another row.
   *
   * @exception SQLException for I/O or SQL errors.
   */
  public final boolean next()
       throws SQLException
  {
    synchronized (connection) {
      closeStreams(retrievedMessage);
      return moveToRow(rowNumber+1);
    }
  }

  /**
   * Move to the previous row.
   *
   * @return true if there is a previous row.
   *
   * @exception SQLException for I/O or SQL errors.
   */
  public final boolean previous()
       throws SQLException
  {
    synchronized (connection) {
      closeStreams(retrievedMessage);
      // Moving back from row 1 or earlier lands before the first row without a server call.
      if (rowNumber-1<=0) {
	rowNumber=0;
	return false;
      } else return moveToRow(rowNumber-1);
    }
  }

  /**
   * Move to an absolute row number.
   *
   * @param row The requested row number. Negative values denote a
   *               row starting at the end of the result set.
   *
   * @exception SQLException for SQL errors.
   */
  public final boolean absolute(int row)
       throws SQLException
  {
    synchronized (connection) {
      closeStreams(retrievedMessage);
      // With a known count, a negative row counts from the end: with lastRow 10, row -1 gives 10
      // and row -11 gives 0, which is before the first row. With an unknown count the negative
      // number goes to moveToRow, which resolves it after the fetch; under maxRows the count is
      // fetched first, as the result may hold fewer rows than maxRows.
      if ((row<0) && (lastRow<0) && (maxRows>0))
	moveToRow(-1);
      if ((row<0) && (lastRow>0))
	{
	if ((lastRow+row)+1<=0)
	  {
	  rowNumber=0;
	  return false;
	}
	else
	  {
	    return moveToRow(((lastRow+row)+1));
	  }
      }
      else if (row==0)
	{
	throw ErrorFactory.createError(-22072);
      }
      else
	{
	  return moveToRow(row);
      }
    }
  }

  /**
   * Change row number relative to the current row number.
   *
   * @param offset Non-negative values move forwards, negative value
   *               move backwards.
   *
   * @exception SQLException for SQL errors.
   */
  public final boolean relative(int offset)
       throws SQLException
  {
    synchronized (connection) {
      // The target is computed before the streams close; any target at or below 0 puts the cursor
      // before the first row.
      int row = rowNumber+offset;
      closeStreams(retrievedMessage);
      if (row<=0)
	{
	rowNumber=0;
	return false;
      }
      if (lastRow<0)
	{
	// Unknown number of rows in result set.
	return moveToRow(row);
      }
      else if (row>lastRow)
	{
	// Set the row number after the last row.
	rowNumber=lastRow+1;
	return false;
      }
      else
	{
	return moveToRow(row);
      }
    }
  }

  /**
   * Position after the last row.
   * @exception SQLException for SQL errors.
   */
  public final void afterLast()
         throws SQLException
  {
    synchronized (connection) {
      closeStreams(retrievedMessage);
    
      // Fetching row -1 lets the server report the row count, which sets lastRow before it is used
      // below.
      if (lastRow<0)
	{
	// Unknown number of rows in result set.
	moveToRow(-1);
      }
      rowNumber=lastRow+1;
    }
  }

  /**
   * Position before the first row.
   *
   * @exception SQLException for SQL errors.
   */
  public final void beforeFirst()
       throws SQLException
  {
    synchronized (connection) {
      closeStreams(retrievedMessage);
      rowNumber=0;
    }
  }

  /**
   * Position at the first row.
   *
   * @exception SQLException for SQL errors.
   */
  public final boolean first()
        throws SQLException
  {
    synchronized (connection) {
      closeStreams(retrievedMessage);
      if (lastRow<0) // unknown
	return moveToRow(1);
      else if (lastRow==0) {
	// No rows. Do not send a message
	rowNumber=0;
	return false;
      } else return moveToRow(1);
    }
  }

  /**
   * Position at the last row. If the number of rows is unknown,
   * <code>absolute(-1)</code> is used.
   *
   * @exception SQLException for SQL errors.
   */
  public final boolean last()
       throws SQLException
  {
    // absolute takes the connection lock itself.
    if (lastRow<0)
      {
      return absolute(-1);
    }
    else
      {
      synchronized (connection) {
	closeStreams(retrievedMessage);
	return moveToRow(lastRow);
      }
    }
  }

  /**
   * Move to a row and read a buffer if the row is not in the current
   * buffer.
   *
   * @param row The requested row number. Negative numbers count from
   *            the end of the result set.
   *
   * @return <code>false</code> if there is no active row at the new
   *         position, otherwise <code>true</code>.
   *
   * @exception SQLException for SQL errors.
   */
  private boolean moveToRow(int row)
       throws SQLException
  {
    // Verify that this result set is still active.
    checkUsable();
    clearWarnings();
    // lastRow < 0 means the row count is still unknown; a too-large row stops here only when the
    // count is known.
    if (row>lastRow && lastRow>=0)
      {
      // Move to after-last position.
      rowNumber=lastRow+1;
      return false;
    }
    // handle the maxrows cases
    if (maxRows>0) {
      // Under maxRows a negative row counts back from maxRows. With maxRows 50, row -1 gives 50
      // and row -60 gives 0.
      if (row<0) {
	row=Math.max(0, maxRows+1+row);
	if (row<=0)
	  {
	  rowNumber=0;
	  return false;
	}
      }
    }

    if (row>lastLoadedRow || row<baseRow)
      {
      
      // Unless a branch below moves it, the buffer starts at the requested row. With an unknown
      // direction, row 100 and fetch size 20 start at 90.
      int windowRow = row;
      int actualFetchSize=fetchSize;
      // maxRows trims the fetch to the rows that remain: fetchSize 100, maxRows 50 and row 45 give
      // 6.
      if (maxRows>0) actualFetchSize=Math.min(fetchSize,maxRows-Math.abs(windowRow)+1);
      if (lastRow>0 && row>=lastRow-actualFetchSize+1 &&
	  fetchDirection!=ResultSet.FETCH_REVERSE)
	{
	// The buffer ends with the last row.
	windowRow=Math.max(1, lastRow-actualFetchSize+1);
      }
      else if (row>0 && row<=actualFetchSize &&
	       fetchDirection==ResultSet.FETCH_REVERSE)
	{
	  // The first buffer of the result set.
	  windowRow=1;
      }
      else if (row>0 && fetchDirection==ResultSet.FETCH_REVERSE)
	{
	  // The buffer ends with the requested row.
	  windowRow=row-actualFetchSize+1;
      }
      else if (row>0 && fetchDirection==ResultSet.FETCH_UNKNOWN)
	{
	  // The requested row is in the middle of the buffer.
	  windowRow = Math.max(1, row-actualFetchSize/2);
      }
      if (windowRow<0)
	{
	// A negative window row counts from the end, so at most -windowRow rows are requested; row -1
	// fetches a single row.
	actualFetchSize=Math.min(this.fetchSize, -windowRow);
      }
      else if (lastRow>0)
	{
	// Must not request rows later than the last row.
	actualFetchSize=Math.min(actualFetchSize, lastRow-windowRow+1);
      }
      if (actualFetchSize>0)
	{
	int recSize = metaData.getRecordSize(1);
	// The buffer holds at least one record plus 7 bytes.
	int bufSize = Math.max(recSize + 7, metaData.getBufferSize(actualFetchSize));
	// The buffer is allocated on the first fetch and again when a window needs more room than the
	// message buffer holds.
	if (rowBuffer==null || !mimBuf.hasCapacity(ErrorFactory.sizeOf(ErrorFactory.paddedSize(bufSize)+15))) {
	  rowBuffer=mimBuf.newPacketSized(bufSize);
	}
	// Cursor Move.
	rowBuffer.setInt(1, IntMap.fieldCount+ErrorFactory.roundUp(recSize+7));
	rowBuffer.setInt(3, IntMap.fieldCount+ErrorFactory.roundUp(bufSize));
	rowBuffer.seekToField(4);
	com.selnerio.jdbc.ColumnType wpos=new com.selnerio.jdbc.ColumnType(0, 10, 0);
	wpos.setLong(rowBuffer, windowRow);
	IntMap data=mimBuf.sendLobBlock(statement,rowBuffer,fetchPhase,
			cursorId, fetchCommand);
	data.getInt(4);
	int newFetched = data.getInt(5);
	data.getInt(6);
	// Only the first request uses the initial phase and command; later requests use phase 0 and
	// command 32.
	fetchPhase=0;
	fetchCommand = 32;
	// For a window counted from the end, newFetched is the row count: 100 rows and window -5 give
	// baseRow 96. A negative count cannot resolve such a window.
	if (windowRow>=0) baseRow=windowRow;
	else if (newFetched<0)
	  throw ErrorFactory.createError(-22046,
			  "DSAXF3 fetchData");
	else baseRow = newFetched+(windowRow+1);
	// Field 1 less 3, times 4, is the byte length of the returned rows. A value of 28 gives 100
	// bytes, which holds 5 rows of 20 bytes.
	int fetchLen=(rowBuffer.getInt(1)-3)<<2;
	int nRows = fetchLen / metaData.rowLength;
	lastLoadedRow= baseRow+nRows-1;
	// If the server sends the number of available rows, set lastRow.
	if (newFetched!=-1) lastRow=newFetched;
	// Resolve a negative row number when the number of rows is
	// known.
	if (windowRow<0)
	{
	  if (lastRow<0)
	    throw ErrorFactory.createError(-22046,
			    "moveCursor");
	  // With lastRow 100, row -1 gives 100.
	  row = lastRow+1+row;
	}
	// Limit lastRow to maxRows.
	if (maxRows >0 && (lastRow==-1 || lastRow>maxRows))
	  lastRow=maxRows;
      }
    }
    
    // Has the row been read?
    if (row> lastLoadedRow || row<baseRow)
      {
	// A row outside the loaded window puts the cursor before the first row for a negative number,
	// and after the last row otherwise.
	if (row<0)
	  rowNumber=0;
	else
	  rowNumber=lastRow+1;
      return false;
    }
    // Points the buffer at the row: row 12, baseRow 10 and rowLength 16 give byte 32.
    rowBuffer.setIntPos(4,(row-baseRow)*metaData.rowLength);
    rowNumber = row;
    return true;
  }
  

  /**
   * Reposition the buffer. This is a no-operation method in
   * scrollable result sets.
   *
   * @exception SQLException in case of I/O or SQL errors.
   */
  final void reposition()
       throws SQLException
  {
  }

  /**
   * Get the cursor type.
   *
   * @return ResultSet.TYPE_SCROLL_INSENSITIVE.
   */
    public final int getType() throws SQLException {
    return com.selnerio.jdbc.ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

}
