/*
 * Implements the JDBC Statement on top of the connection's shared request buffer. Each execute
 * path sends the SQL through connection.mainBuf with sendSql, which stores the returned result
 * descriptors and server statement id. processResult then branches on the first descriptor's type
 * category: it builds a result set, sends a follow-up request, or records an update count. Buffer
 * work runs inside synchronized(connection) because mainBuf belongs to the connection and every
 * statement reuses it. Batches are joined into one semicolon-separated string and sent as a single
 * request.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

public class Statement implements StatementControl, java.sql.Statement
{
    protected Connection        connection;
    /**
     * Server-side statement id. 0 means none is held, and each send overwrites it with the id
     * written back into the request's int map.
     */
    protected int               statementId = 0;
    /**
     * When true, sendSql sends id 0 rather than reusing the held id, and releaseStatementId never
     * asks the server to release it.
     */
    boolean                     statementIdFixed = false;
    protected int               statementKind = 211;   // string constant naming the kind of statement
    protected StatementBuf      paramBuf;
    protected StatementBuf      outputBuf;
    /**
     * processResult reads only entry 0, while executeBatch reads one entry for each batched
     * statement.
     */
    protected ResultSetMetaData[] resultDescs;   // from last execution
    private int                 resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    private int                 resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    protected int               resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    /**
     * 0 means no limit and is sent to the server as -1; a positive value also caps the row count
     * given to a new result set.
     */
    private int                 maxRows = 0;
    private int                 maxFieldSize = 0;
    private int                 fetchSize = 0;
    private int                 fetchDirection = ResultSet.FETCH_FORWARD;
    protected ResultSet         currentResultSet = null;
    /**
     * -1 means no update count is available, as after a query or after clearStatement.
     */
    protected int               updateCount = -1;
    private int                 queryTimeout = 0;
    private SQLWarning          warnings = null;
    /**
     * null means no batch is pending; addBatch creates it on first use.
     */
    private StringBuffer        batchSql = null;
    private boolean             escapeProcessing = true;
    /**
     * Cleared only by closeWithReason; after that checkOpen throws and reports closeReason.
     */
    boolean                     open = true;
    protected int               closeReason = 296;   // string constant giving the reason for closing
    protected          String   sqlText;
    protected String            cursorName = null;
    /**
     * Only written by setCancelFlag and read by isCancelled.
     */
    private            boolean  cancelFlag = false;
    /**
     * Set by leaveProgramIdent when a value is returned and cleared by enterProgramIdent; close
     * refuses to run while it is true.
     */
    boolean                     programIdentActive = false; 

    // Incremented for each new sequence of requests on this statement.
    private long                compNumber = 0;

    /**
     * Must be called within synchronized(connection)
     */
    protected final void sendSql(String sql, boolean needSaved, int type) throws SQLException
    {
        // With a fixed id the request goes out with id 0, and the finally block then stores
        // whatever id comes back.
        if (statementIdFixed)
        {
            statementId = 0;
        }
        // Each send starts a new request sequence, exposed through getCompNumber.
        compNumber++;

        // The SQL is placed in the buffer before execute, and slot 3 of this int map carries the
        // statement id back.
        connection.mainBuf.setSql(sql);
        MimBuf buf = connection.mainBuf;
        IntMap offs = buf.intMap(3);
        try
        {
            // Zero limits become -1 here, and type is 0, 1 or 2 for execute, executeQuery and
            // executeUpdate respectively.
            resultDescs = connection.mainBuf.execute(
                this,
                offs,
                statementId,
                needSaved,
                isUpdatable(),
                isScrollable(),
                resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT,
                (maxRows > 0) ? maxRows : -1,
                (maxFieldSize > 0) ? maxFieldSize : -1,
                false,
                escapeProcessing,
                type,
                sql
            );
        }
        finally
        {
            // Runs in finally so the id is recorded even when execute throws, leaving it available
            // for a later release.
            statementId = offs.getInt(3);
        }
    }

    /*
    * The SQL has been sent.
    * Must be called within synchronized(connection)
    * return true if statement has result set
    */
    protected final boolean processResult() throws java.sql.SQLException
    {
        // Only the first descriptor decides the action; every branch except category 1 ends by
        // returning false.
        switch (resultDescs[0].getTypeCategory())
        {
        case 1:
            // Example: with fetchSize 0 and rowLength 200, rows = 64000/200 = 320. A rowLength
            // above 64000 gives 0, which Math.max raises to 1.
            int rows = Math.max((fetchSize > 0) ? fetchSize : (64000/resultDescs[0].rowLength), 1);   // at least 1 row, but prefer fetchSize
            // The buffer size is taken from the uncapped row count. With maxRows 10 and rows 320,
            // the buffer still fits 320 rows while the result set is told 10.
            int posItems = resultDescs[0].getBufferSize(rows);
            if (maxRows > 0 && rows > maxRows)
            {
                rows = maxRows;
            }
            if (paramBuf == null)
            {
                // Without parameters a fresh buffer of at least 4096 bytes plus 100 is used, and
                // no parameter reference is kept.
                currentResultSet = createResultSet(rows, connection.newBuffer(Math.max(4096, posItems) + 100, true), null);
            }
            else
            {
                // With parameters the buffer must also hold one parameter record, whose bytes are
                // copied in below.
                int paramLength = resultDescs[0].getRecordSize(1);
                int initBufSize = Math.max(4096, paramLength);
                initBufSize = Math.max(initBufSize, posItems);
                StatementBuf resultBuf = connection.newMimBuf(initBufSize + 100).newPacketSized(posItems);
                // Scrollable cursors copy seven more bytes past the parameters.
                resultBuf.copyFromTwelve(4, paramBuf, 4, paramLength + ((isScrollable()) ? 7 : 0));
                // The same buffer serves as both the row buffer and the parameter reference.
                currentResultSet = createResultSet(rows, resultBuf, resultBuf);
            }
            return true;

        case 2:
            {
                // Category 2 acts on an open cursor, looked up by the descriptor's name in the
                // connection's statement cache; an unknown name throws -22050 with that name.
                ResultSet cursorResultSet = (ResultSet)connection.statementCache.get(
                    resultDescs[0].name);
                if (cursorResultSet == null)
                {
                    throw ErrorFactory.create(-22050, resultDescs[0].name);
                }
                // The cursor must be positioned on a valid row before the request is built from
                // its rowNumber.
                cursorResultSet.checkRowValid();
                StatementBuf buf;
                if (paramBuf == null)
                {
                    buf = connection.newMimBuf(100).newPacketFixed(0);
                }
                else
                {
                    try
                    {
                        // A copy is used so paramBuf keeps its contents for later executions.
                        buf = (StatementBuf)paramBuf.copy();
                    }
                    catch (Exception e)
                    {
                        throw ErrorFactory.create(-22046, "Connection.realExecute " + e.getMessage());
                    }
                }
                // Slots 1 to 5 carry the cursor id, session id, statement id, cursor row number
                // and the value 1. After the reply, slot 1 is checked as an error code and slot 5
                // is read as the count.
                IntMap map = buf.intMap(3);
                map.setInt(1, cursorResultSet.cursorId);
                map.setInt(2, buf.connection.getSessionId());
                map.setInt(3, statementId);
                map.setInt(4, cursorResultSet.rowNumber);
                map.setInt(5, 1);
                buf.connection.sendRequest(buf, this, buf.getEndOffset(), 72);
                buf.connection.throwOnError(map.getInt(1), this, null);
                updateCount = map.getInt(5);
                break;
            }
        case 3:
            if (paramBuf == null)
            {
                // Without parameters an empty range packet is executed for output, and no count is
                // read here.
                outputBuf = connection.newMimBuf(100).newPacketRange(0, 0);
                outputBuf.executeForOutput(this, outputBuf, 0, statementId, 1);
            }
            else
            {
                // The buffer fits the larger of dataLength and rowLength. For example, dataLength
                // 40 and rowLength 120 give a 220-byte buffer.
                int outLen = Math.max(resultDescs[0].dataLength, resultDescs[0].rowLength);
                outputBuf = connection.newMimBuf(outLen + 100).newPacketRange(resultDescs[0].dataLength, resultDescs[0].rowLength);
                // Copies dataLength parameter bytes starting at offset 4, then carries int slot 1
                // over separately.
                outputBuf.copyFromTwelve(4, paramBuf, 4, resultDescs[0].dataLength);
                outputBuf.setInt(1, paramBuf.getInt(1));
                outputBuf.executeForOutput(this, outputBuf, 0, statementId, 1);
                updateCount = outputBuf.intMap(3).getInt(5);
            }
            break;

        case 4:
            // With parameters the stored SQL text is sent again as a plain execution, which
            // replaces resultDescs. Without parameters nothing is sent.
            if (paramBuf != null)
            {
                sendSql(sqlText, false, 0);
                updateCount = 0;
            }
            break;

        case 5:
                if (paramBuf != null)
                {
                    StatementBuf buf;
                    try
                    {
                        // Copied for the same reason as in category 2, so paramBuf stays intact;
                        // the count is read from int slot 4 of the copy.
                        buf = (StatementBuf)paramBuf.copy();
                    }
                    catch (Exception e)
                    {
                        throw ErrorFactory.create(-22046, "Connection.realExecute " + e.getClass().getName() + " " + e.getMessage());
                    }
                    buf.executeOn(this, buf, 0, statementId, 1);

                    updateCount = buf.getInt(4);

                }
                break;

        case 7:
            {
                String catalog;
                String schema;
                // Index of the next parameter to read, which advances only when the catalog itself
                // came from a parameter.
                int    par = 0;
                // A value in the descriptor wins, and parameters are read only when it is absent.
                // With both descriptor values null and parameters present, the catalog is
                // parameters[0] and the schema parameters[1]. If only tableSchema is set, the
                // schema comes from parameters[0].
                if (resultDescs[0].tableSchema != null)
                {
                    catalog = resultDescs[0].tableSchema;
                }
                else
                if (paramBuf == null)
                {
                    catalog = "";
                }
                else
                {
                    catalog = resultDescs[0].parameters[par++].getNString(paramBuf);
                }
                if (resultDescs[0].secondaryName != null)
                {                  
                    schema = resultDescs[0].secondaryName;
                }
                else
                if (paramBuf == null)
                {
                    schema = "";
                }
                else
                {
                    schema = resultDescs[0].parameters[par].getNString(paramBuf);
                }
                // The boolean argument is true only for typeCode 43.
                connection.mainBuf.executeCommand(
                    this,
                    resultDescs[0].typeCode == 43,
                    catalog,
                    schema
                    );
            }
            break;

        case 8:
            {
                MimBuf buf = connection.mainBuf;
                // typeCode 48 sends 1 in slot 1 and any other code sends 0; slot 3 of the reply is
                // read as the transaction number.
                boolean start = resultDescs[0].typeCode == 48;
                IntMap map = buf.intMap(3);
                map.setInt(1, start ? 1 : 0);
                map.setInt(2, buf.connection.getSessionId());
                buf.connection.sendRequest(buf, this, 16, 51);
                buf.connection.throwOnError(map.getInt(1), this, null);
                Connection conn = buf.connection;
                int transactionNumber = map.getInt(3);
                // The pending count is released before it is replaced, and the ident set is
                // dropped once its count reaches 0.
                if (conn.programIdents != null)
                {
                    conn.programIdents.release(conn.pendingCount, start);
                    if (conn.programIdents.getCount() == 0)
                    {
                        conn.programIdents = null;
                    }
                }
                conn.pendingCount = transactionNumber;
                // The new transaction number is kept only while an open ident set remains;
                // otherwise pendingCount goes back to 0.
                if (conn.programIdents != null && conn.programIdents.isOpen())
                {
                    break;
                }
                conn.pendingCount = 0;
            }
            break;

        default:
            // statement types 1..126 are reported with their token text
            // (but for the category-6 types listed below, which need no client action)
            if (resultDescs[0].typeCode > 0  &&  resultDescs[0].typeCode <= 126
                &&  (resultDescs[0].getTypeCategory() != 6  ||  resultDescs[0].typeCode < 14))
            {
                // Message index is typeCode - 1 + 93, so typeCode 1 maps to 93 and typeCode 126 to
                // 218. Category-6 codes below 14 also land here.
                throw ErrorFactory.create(-22054,
                        StringConstantLoader.getConstant(resultDescs[0].typeCode - 1 + 93));
            }

            // Only category-6 codes from 14 to 126, and codes outside 1..126, reach this switch.
            // Codes above 126 or below 1 always throw with "Type n".
            switch (resultDescs[0].typeCode)
            {
            case 14:
            case 52:
            case 53:
            case 54:
            case 55:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 103:
            case 104:
                // These codes need no client work and produce no result set.
                return false;

            default:
                throw ErrorFactory.create(-22054,
                    "Type " + resultDescs[0].typeCode);
            }
        }
        return false;
    }

    /**
     * Executes an SQL query.
     */
    private boolean executeInternal(String sql, int type) throws java.sql.SQLException
    {
        checkOpen();
        clearStatement();
        sendSql(sql, false, type);

        // Parameter markers are rejected only after the send, so the returned id has already been
        // stored for release.
        if (resultDescs[0].parameters.length != 0)
        {
            throw ErrorFactory.createError(-22002);
        }
        boolean result = processResult();
        // Any count set inside processResult is replaced here: a result set gives -1, otherwise
        // the descriptor's endPos is used.
        this.updateCount = result ? -1 : resultDescs[0].endPos;
        return result;
    }

    /**
     * Executes an SQL statement.
     */
    public boolean execute(String sql) throws java.sql.SQLException
    {
        // Holding the connection lock keeps other statements from using mainBuf during the send
        // and the result processing.
        synchronized (connection)
        {
            return executeInternal(sql, 0);
        }
    }

    /**
     * Executes an SQL statement that returns a single <code>ResultSet</code> object.
     */
    public java.sql.ResultSet executeQuery(String sql) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            executeInternal(sql, 1);
            // Returns the field as it stands after processResult, which sets it in the category-1
            // branch.
            return currentResultSet;
        }
    }

    /**
     * Executes an SQL command.
     * @return the number of tuples updated or affected by this operation.
     */
    public int executeUpdate(String sql) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            executeInternal(sql, 2);
            // This is -1 when the SQL produced a result set.
            return updateCount;
        }
    }

    /**
     * Returns the maximum allowed length (in bytes) for a <code>ResultSet</code> field which
     * belongs to this <code>Statement</code>.
     */
    public int getMaxFieldSize() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            return maxFieldSize;
        }
    }

    /**
     * Returns the maximum allowed number of rows returned to a <code>ResultSet</code>.
     */
    public int getMaxRows() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            return maxRows;
        }
    }

    /**
     * Returns true if the next result is a <code>ResultSet</code> object; false if it is
     * an update count or there are no more results.
     */
    public boolean getMoreResults() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            // Closes the current result set and drops the descriptors, then always reports no
            // further result.
            checkOpen();
            clearStatement();
            resultDescs = null;
        }
        return false;
    }

    /**
     * Retrieves the number of seconds the driver will wait for a <code>Statement</code>
     * to execute.
     */
    public int getQueryTimeout() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            return queryTimeout;
        }
    }

    /**
     * Returns the current result as a <code>ResultSet</code> object.
     */
    public java.sql.ResultSet getResultSet() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            return currentResultSet;
        }
    }

    /**
     * Returns the current result as an update count.
     */
    public int getUpdateCount() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            return updateCount;
        }
    }

    /**
     * Returns the first <code>SQLWarning</code> object reported by calls on this
     * <code>Statement</code>, or returns null if there are none.
     */
    public SQLWarning getWarnings() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            return warnings;
        }
    }

    /**
     * Sets the SQL cursor name to be used by subsequent <code>execute()</code> methods.
     */
    public void setCursorName(String name) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            // Stored upper-cased; a null name throws NullPointerException.
            cursorName = name.toUpperCase();
        }
    }

    /**
    * Sets escape processing on or off.
    */
    public void setEscapeProcessing(boolean value) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            escapeProcessing = value;
        }
    }

    /**
     * Sets the maximum allowed length (in bytes) for a <code>ResultSet</code> field which
     * belongs to this <code>Statement</code>.
     */
    public void setMaxFieldSize(int max) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            // Negative values are rejected, and 0 means no limit (sent as -1 by sendSql).
            if (max < 0)
            {
                throw ErrorFactory.createError(-22032);
            }
            maxFieldSize = max;
        }
    }

    /**
     * Sets the maximum allowed number of rows in a <code>ResultSet</code>.
     */
    public void setMaxRows(int max) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            if (max < 0)
            {
                throw ErrorFactory.createError(-22033);
            }
            maxRows = max;
        }
    }

    /**
     * Sets the number of seconds the driver will wait for a <code>Statement</code> to
     * execute.
     */
    public void setQueryTimeout(int seconds) throws java.sql.SQLException
    {
        synchronized (connection)
        {
            checkOpen();
            // The stored value is what getTimeout hands to the request layer.
            if (seconds < 0)
            {
                throw ErrorFactory.createError(-22034);
            }
            queryTimeout = seconds;
        }
    }

    protected final boolean isScrollable()
    {
        // Both scroll-insensitive and scroll-sensitive types count as scrollable.
        return resultSetType != ResultSet.TYPE_FORWARD_ONLY;
    }

    private boolean isUpdatable()
    {
        return resultSetConcurrency == ResultSet.CONCUR_UPDATABLE;
    }

    Statement(Connection c, int rsType, int rsConcur, int rsHoldability) throws java.sql.SQLException
    {
        // The connection is stored before validation, so an invalid argument throws only after it
        // is assigned. Each rejected value is reported with its own error code.
        connection = c;
        switch (rsType)
        {
        case ResultSet.TYPE_FORWARD_ONLY:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            break;

        default:
            throw ErrorFactory.create(-22083, String.valueOf(rsType));
        }
        resultSetType = rsType;

        switch (rsConcur)
        {
        case ResultSet.CONCUR_READ_ONLY:
        case ResultSet.CONCUR_UPDATABLE:
            break;

        default:
            throw ErrorFactory.create(-22084, String.valueOf(rsConcur));
        }
        resultSetConcurrency = rsConcur;

        switch (rsHoldability)
        {
        case ResultSet.CLOSE_CURSORS_AT_COMMIT:
        case ResultSet.HOLD_CURSORS_OVER_COMMIT:
            break;

        default:
            throw ErrorFactory.create(-22090, String.valueOf(rsHoldability));
        }
        // The connection may also reject a holdability that passed the check above.
        connection.checkHoldability(rsHoldability);
        resultSetHoldability = rsHoldability;
    }

    public void addBatch(String s) throws java.sql.SQLException
    {
        // Example: addBatch("A") then addBatch("B") leaves "A;B", which executeBatch sends as one
        // SQL string.
        checkOpen();
        if (batchSql == null)
        {
            batchSql = new StringBuffer(1000);
        }
        else
        {
            batchSql.append(';');
        }
        batchSql.append(s);
    }

    public void clearBatch() throws java.sql.SQLException
    {
        checkOpen();
        // Dropping the buffer means the next executeBatch returns an empty array without sending
        // anything.
        batchSql = null;
    }

    public void cancel() throws java.sql.SQLException
    {
        checkOpen();
        // Runs without synchronized(connection), so it does not wait for a thread that holds the
        // lock during an execute.
        connection.cancel(this);
    }

    public void clearWarnings() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            warnings = null;
        }
    }

    /**
     * Generic close for use inside server
     */
    final void closeWithReason(int reason) throws java.sql.SQLException
    {
        // Reason 291, which close passes, is handed to the result set as 294; any other reason
        // passes through unchanged.
        if (currentResultSet != null)
        {
            currentResultSet.closeWithReason(reason == 291
                                          ? 294
                                          : reason);
        }
        currentResultSet = null;
        // Clears warnings and resets the update count before the statement is marked closed.
        clearStatement();
        resultDescs = null;
        open = false;
        // checkOpen later puts this reason into its error message.
        closeReason = reason;
    }

    /**
     * Stops execution of this statement, and release any resourses.
     */
    public void close() throws java.sql.SQLException
    {
        synchronized (connection)
        {
            // A second close does nothing.
            if (open)
            {
                // Refused while a program ident holds a returned value; the error names the
                // statement kind.
                if (programIdentActive)
                {
                    throw ErrorFactory.create(-22071, StringConstantLoader.getConstant(statementKind));
                }
                // Local state is closed first, then the server id is released unless it is fixed.
                closeWithReason(291);
                releaseStatementId();
            }
        }
    }

    public int[] executeBatch() throws java.sql.SQLException
    {
        // An empty batch returns at once, without checkOpen and without a request.
        if (batchSql == null)
        {
            return new int[0];
        }
        synchronized (connection)
        {
            checkOpen();
            clearStatement();

            // Same steps as sendSql, except the batch flag is true, holdability is not requested
            // and the type is NO_GENERATED_KEYS.
            if (statementIdFixed)
            {
                statementId = 0;
            }
            compNumber++;

            String sql = batchSql.toString();
            connection.mainBuf.setSql(sql);
            MimBuf buf = connection.mainBuf;
            IntMap offs = buf.intMap(3);
            try
            {
                resultDescs = connection.mainBuf.execute(
                        this,
                        offs,
                        statementId,
                        false,
                        isUpdatable(),
                        isScrollable(),
                        false,
                        (maxRows > 0) ? maxRows : -1,
                        (maxFieldSize > 0) ? maxFieldSize : -1,
                        true,
                        escapeProcessing,
                        java.sql.Statement.NO_GENERATED_KEYS,
                        sql
                        );
            }
            catch (java.sql.SQLException ex)
            {
                // Stores the returned id before rethrowing so it can still be released.
                statementId = offs.getInt(3);
                throw ex;
            }
            finally
            {
                // The batch is discarded whether the request succeeds or fails.
                batchSql = null;
            }
            statementId = offs.getInt(3);
            // One count per returned descriptor, taken from endPos. A parameterized entry fails
            // the whole call after the request has already run.
            int[] res = new int[resultDescs.length];
            for (int i=0; i<res.length; i++)
            {
                if (resultDescs[i].parameters.length != 0)
                {
                    throw ErrorFactory.createError(-22002);
                }
                res[i] = resultDescs[i].endPos;
            }
            return res;
        }
    }

    public java.sql.Connection getConnection() throws java.sql.SQLException
    {
        checkOpen();
        return connection;
    }

    public int getFetchDirection() throws java.sql.SQLException
    {
        return fetchDirection;
    }

    public int getResultSetConcurrency() throws java.sql.SQLException
    {
        return resultSetConcurrency;
    }

    public int getResultSetType() throws java.sql.SQLException
    {
        return resultSetType;
    }

    public void setFetchDirection(int direction) throws java.sql.SQLException
    {
        checkOpen();
        switch (direction)
        {
        case ResultSet.FETCH_FORWARD:
        case ResultSet.FETCH_REVERSE:
        case ResultSet.FETCH_UNKNOWN:
            break;

        default:
            throw ErrorFactory.create(-22081, String.valueOf(direction));
        }

        fetchDirection = direction;
    }

    public void setFetchSize(int rows) throws java.sql.SQLException
    {
        checkOpen();
        if (rows < 0)
        {
            throw ErrorFactory.createError(-22085);
        }
        // 0 lets processResult size fetches from 64000 bytes divided by the row length.
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException
    {
        return fetchSize;
    }

    /**
    * Releases the server statement id unless it is fixed.
    */
    private void releaseStatementId() throws java.sql.SQLException
    {
        // A zero id is never sent for release, and the field is reset to 0 in every case.
        if ((statementId != 0) && (!statementIdFixed))
        {
            connection.mainBuf.releaseStatement(statementId);
        }
        statementId = 0;
    }

    final void discardResults(int reason)
    {
        // The id is dropped without a server release, and the current result set is closed with
        // reason 293.
        statementId = 0;
        try
        {
            if (currentResultSet != null)
            {
               currentResultSet.closeWithReason(293);
               currentResultSet = null;
            }
        }
        catch (SQLException ex)
        {
        }
    }

    protected void releaseResources() throws SQLException
    {
        releaseStatementId();
    }

    /**
    * Create result set according to current attributes.
    */
    private ResultSet createResultSet(int rows, MimBuf buf, StatementBuf paramRef) throws java.sql.SQLException
    {
        ResultSet result;
        switch (resultSetType)
        {
        case ResultSet.TYPE_FORWARD_ONLY:
            // The stored type was checked in the constructor, so one of these three cases applies.
            result = new ResultSet(this, connection, statementId, resultDescs[0], resultSetConcurrency, rows, maxRows, buf, paramRef);
            break;

        case ResultSet.TYPE_SCROLL_INSENSITIVE:
             result = new ScrollResultSet(this, connection, statementId, resultDescs[0], resultSetConcurrency, rows, fetchDirection, maxRows, buf, paramRef);
            break;
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            // A scroll-sensitive request is served by the same ScrollResultSet as the insensitive
            // type, with a warning added to the connection.
            connection.addWarning(ErrorFactory.toWarning(ErrorFactory.createError(-22063)));
            result = new ScrollResultSet(this, connection, statementId, resultDescs[0], resultSetConcurrency, rows, fetchDirection, maxRows, buf, paramRef);
            break;

        default:
            throw ErrorFactory.createError(-22046);
        }
        // Each new result set is repositioned before it is returned to the caller.
        result.reposition();
        return result;
    }

    protected void checkOpen() throws java.sql.SQLException
    {
        // A connection that is not ready or not opened closes this statement with reason 295
        // before throwing.
        if (!connection.ready || !connection.opened)
        {
            closeWithReason(295);
            throw ErrorFactory.createError(-22042);
        }
        if (!open)
        {
            // The reason text is added only when closeReason is positive.
            throw ErrorFactory.createWithReason(
                -22088,
                StringConstantLoader.getConstant(statementKind),
                (closeReason > 0) ? ("because " + StringConstantLoader.getConstant(closeReason)) : ""
                );
        }
    }

    public void addWarning(SQLWarning w)
    {
        if (warnings == null)
        {
            warnings = w;
        }
        else
        {
            // setNextWarning appends at the end of the chain, so warnings stay in the order they
            // were reported.
            warnings.setNextWarning(w);
        }
    }

    public void clearStatement() throws java.sql.SQLException
    {
        // reset statement status
        clearWarnings();
        if (currentResultSet != null)
        {
            // Close errors are ignored so the reset can still complete; the result set reference
            // itself is kept.
            try
            {
                currentResultSet.close();
            }
            catch (java.sql.SQLException ex)
            {
                // ignore
            }
        }
        updateCount = -1;
    }

    protected void finishStatement() throws java.sql.SQLException
    {
        releaseStatementId();
        currentResultSet = null;
    }

    protected void finalize()
    {
        // An unreleased open statement queues its id on the connection's statementsToRelease list.
        if (open)
        {
            connection.statementsToRelease.add(statementId);
        }
    }

    public void setCancelFlag(boolean value)
    {
        this.cancelFlag = value;
    }

    public boolean isCancelled()
    {
        return this.cancelFlag;
    }

    public int getTimeout()
    {
        return queryTimeout;
    }

    public int getStatementId()
    {
        return statementId;
    }

    public long getCompNumber()
    {
        return compNumber;
    }

    public void enterProgramIdent(int id) throws SQLException
    {
        // The id argument is not read; entering only clears the active flag.
        programIdentActive = false;
    }

    public void leaveProgramIdent(boolean valueReturned) throws SQLException
    {
        // A returned value keeps the results and blocks close; otherwise the results are
        // discarded.
        if (valueReturned)
        {
            programIdentActive = true;
        }
        else
        {
            discardResults(293);
        }
    }

    public boolean getMoreResults(int x) throws SQLException
    {
        return false;
    }

    public java.sql.ResultSet getGeneratedKeys() throws java.sql.SQLException
    {
        // Opens a new statement on each call and returns its result set. The WHERE 1 = 2 query
        // matches no row, so the result has one CHAR(1) column and no rows.
        java.sql.Statement stm = connection.createStatement();
        return stm.executeQuery("select cast(null as char(1)) from \"INFORMATION_SCHEMA\".\"EXT_ONEROW\" where 1 = 2");
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws java.sql.SQLException
    {
        // Only NO_GENERATED_KEYS, or an empty index or name array in the overloads below, is
        // accepted; a null array throws NullPointerException.
        if (autoGeneratedKeys != java.sql.Statement.NO_GENERATED_KEYS)
        {
            throw ErrorFactory.create(-22000, "returning autogenerated keys");
        }
        else
        {
            return executeUpdate(sql);
        }
    }

    public int executeUpdate(String sql, int columnIndexes[]) throws java.sql.SQLException
    {
        if (columnIndexes.length > 0)
        {
            throw ErrorFactory.create(-22000, "returning autogenerated keys");
        }
        else
        {
            return executeUpdate(sql);
        }
    }

    public int executeUpdate(String sql, String columnNames[]) throws java.sql.SQLException
    {
        if (columnNames.length > 0)
        {
            throw ErrorFactory.create(-22000, "returning autogenerated keys");
        }
        else
        {
            return executeUpdate(sql);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws java.sql.SQLException
    {
        if (autoGeneratedKeys != java.sql.Statement.NO_GENERATED_KEYS)
        {
            throw ErrorFactory.create(-22000, "returning autogenerated keys");
        }
        else
        {
            return execute(sql);
        }
    }

    public boolean execute(String sql, int columnIndexes[]) throws java.sql.SQLException
    {
        if (columnIndexes.length > 0)
        {
            throw ErrorFactory.create(-22000, "returning autogenerated keys");
        }
        else
        {
            return execute(sql);
        }
    }

    public boolean execute(String sql, String columnNames[]) throws java.sql.SQLException
    {
        if (columnNames.length > 0)
        {
            throw ErrorFactory.create(-22000, "returning autogenerated keys");
        }
        else
        {
            return execute(sql);
        }
    }

    public int getResultSetHoldability() throws java.sql.SQLException
    {
        return resultSetHoldability;
    }

    public boolean isClosed() throws SQLException
    {
        return !open;
    }

    public void setPoolable(boolean poolable) throws SQLException
    {
        // This method and the five below it throw a not-supported error instead of returning a
        // value.
        throw ErrorFactory.notSupported("Statement.setPoolable");
    }

    public boolean isPoolable() throws SQLException
    {
        throw ErrorFactory.notSupported("Statement.isPoolable");
    }

    public void closeOnCompletion() throws SQLException
    {
        throw ErrorFactory.notSupported("Statement.closeOnCompletion");
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        throw ErrorFactory.notSupported("Statement.isCloseOnCompletion");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw ErrorFactory.notSupported("Statement.unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw ErrorFactory.notSupported("Statement.isWrapperFor");
    }
}
