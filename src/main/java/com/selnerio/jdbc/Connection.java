package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.sql.BatchUpdateException;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class Connection implements Cloneable, java.sql.Connection {
    boolean opened = false;
    boolean ready = true;

    private ConnectionListener listener = null;

    // Arguments used for the login.
    private String url = null;
    private String protocol = "";
    private String host = "";
    private String port = "";
    private String database = "";
    String user = "";
    private String password = null;
    private boolean supportsBlocks = true;

    private NetworkChannel network;

    private boolean settingsDirty = false;
    // Values in the buffer should not be transmitted unless changed from
    // those already set in the buffer.
    int sentAutoCommit = -1;
    private int sentReadOnly = -1;
    private int sentIsolation = -1;

    private int autoCommitMode = -1;
    private int readOnlyMode;
    private int isolationLevel;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    private SQLWarning warnings = null;
    private java.sql.DatabaseMetaData metaData = null;

    private int serverVersion;
    private int serverVersionCode;

    private int sessionId;

    MimBuf mainBuf;
    public MimBuf dbgBuf = null;
    private MimBuf errorBuf;

    // Buffer holding the session settings, written before the next request
    // when one or more settings have been changed.
    MimBuf settingsBuf = null;
    private MimBuf cancelBuf = null;

    private Statistics statistics;
    long transactionCounter;

    Hashtable statementCache;

    // Request state and its lock.
    private int state = 1;
    private Integer lock = new Integer(1);
    private StatementControl owner = null;

    // Support for extended date types
    private boolean extendedDates = false;
    private String serverDate = "";

    protected ArrayAllocator bufferPool;

    private PendingData pendingData = null;

    int bufferSize = 64500;

    private StringTable stringTable = null;

    // Type map of this connection.
    Map typeMap;

    ProgramIdents programIdents = null;

    int pendingCount = 0;

    IntStack statementsToRelease = new IntStack(this);
    IntStack idsToRelease = new IntStack(this);

    TypeNameCache typeNames = new TypeNameCache(this);

    public final boolean isSameRM(Connection conn) {
        if (this.protocol.equals(conn.protocol) && this.database.equals(conn.database)
                && this.host.equals(conn.host)
                && this.port.equals(conn.port)) {
            return true;
        } else {
            return false;
        }
    }

    final int getSessionId() {
        return this.sessionId;
    }

    public final Statistics getStatistics() {
        return this.statistics;
    }

    public final Object[] getPerf(final int[] unitIds) throws SQLException {
        final MimBuf buf = mainBuf;
        int qIdx;
        int bPos;

        int count = unitIds.length;

        // prepare the S structure
        final IntMap S = buf.intMap(3);
        S.setInt(1, 0);
        S.setInt(2, buf.connection.sessionId);

        // prepare the Q structure, one query per unit starting at position 4
        final IntMap Q = buf.intMap(5);

        // The reply reuses Q, so the request is sized for one word per unit plus 3 header words.
        Q.writeHeaderSized(count + 3, count + 3);

        for (qIdx = 0; qIdx < count; qIdx++)
            Q.setInt(qIdx + 4, unitIds[qIdx]);

        buf.connection.sendRequest(buf, null, Q.getEndOffset(), 71);
        buf.connection.throwOnError(S.getInt(1), null, null);

        // One slot per unit is filled, plus a final slot that holds a 16-byte string read after
        // repositioning. A count of 0 or less gives null, a count of 1 gives an Integer and a
        // larger count gives an int[].
        final Object[] rValues = new Object[count + 1];
        for (bPos = 4, qIdx = 0; qIdx < count; qIdx++) {
            int valCount = Q.getInt(bPos++);
            if (valCount <= 0) {
                rValues[qIdx] = null;
            } else if (valCount == 1) {
                rValues[qIdx] = new Integer(Q.getInt(bPos++));
            } else {
                final int[] tmp = new int[valCount];
                for (int i = 0; i < valCount; i++)
                    tmp[i] = Q.getInt(bPos++);
                rValues[qIdx] = tmp;
            }
        }
        // The position of the trailing string is taken from word 2 of the reply.
        Q.seekToField(Q.getInt(2));

        rValues[count] = Q.readStr(16);

        return rValues;
    }

    final void setListener(final boolean isPooled,
                           final ConnectionListener listener) {
        this.listener = listener;
    }

    private void resetSession() throws SQLException {
        this.ready = true;

        // Reset the session
        setTransactionIsolation(TRANSACTION_REPEATABLE_READ);
        setAutoCommit(true);
        setReadOnly(false);

        clearWarnings();

        statistics.reincarnate();

        statementCache = new Hashtable(); // Empty statement cache
    }

    /**
     * Creates a new Connection on the same network link, logging the session
     * out and in again.
     *
     * @return A new Connection instance
     * @throws SQLException
     */
    final synchronized Connection reincarnate2() throws SQLException {
        Connection conn;
        try {
            conn = (Connection) this.clone();
        } catch (final CloneNotSupportedException e) {
            throw ErrorFactory.errorWithArg(-22046,
                    "reincarnate(), clone()");
        }

        // The clone shares these buffers, so they are pointed at the clone before it logs out and
        // in. This object then drops its session state and reports itself closed.
        if (this.mainBuf != null)
            this.mainBuf.connection = conn;
        if (this.dbgBuf != null)
            this.dbgBuf.connection = conn;
        if (this.errorBuf != null)
            this.errorBuf.connection = conn;
        if (this.settingsBuf != null)
            this.settingsBuf.connection = conn;
        if (this.cancelBuf != null)
            this.cancelBuf.connection = conn;

        clearSessionState();

        // The clone logs the old session out and logs in again on the same channel, with the
        // stored password and no gateway information, key or date limits, so
        // without extended dates.
        conn.logout();
        conn.login(this.password, null, null, 0, "");
        conn.extendedDates = false;
        conn.resetSession();

        return conn;
    }

    private void login(final String password, final String gatewayinfo,
                       final String encryptionKey, final int udtMasks,
                       final String dateLimits) throws SQLException {
        int unencrypted_session_timeout = -1;

        int encrypted_session_password = 0;
        int encrypted_time = 0;

        // Gateway information needs an encryption key, and both must parse as integers, or
        // parseInt throws NumberFormatException.
        if (gatewayinfo != null) {
            if (encryptionKey == null) {
                throw ErrorFactory.error(-22011);

            }

            unencrypted_session_timeout =
                    Integer.parseInt(gatewayinfo);

            encrypted_session_password =
                    Integer.parseInt(encryptionKey);

            // The time in the buffer is truncated in order to stay
            // the same for 10 minutes
            final Date now = new Date();
            long time = now.getTime();
            time = time / (1000 * 60); // Convert to minutes
            time = time - 15171560;
            time = time / 10;
            encrypted_time = (int) time;
        }

        final IntMap S = this.mainBuf.loginRequest(unencrypted_session_timeout,
                encrypted_session_password, encrypted_time,
                1,
                udtMasks, this.user, password,
                dateLimits != null ? dateLimits : "");
        // The session id is stored before the status is checked, so even a failed login leaves the
        // id the server returned.
        this.sessionId = S.getInt(2);
        throwOnError(S.getInt(1), null, null);

        // EXTENDED DATE
        if (dateLimits != null && dateLimits.length() > 7) {
            final StringBuffer sb = new StringBuffer();
            sb.append(dateLimits.substring(0, 4));
            sb.append("-");
            sb.append(dateLimits.substring(4, 6));
            sb.append("-");
            sb.append(dateLimits.substring(6, 8));
            this.serverDate = sb.toString();
        } else {
            this.serverDate = "";
        }
    }

    /**
     * Sets up a Connection by doing all the necessary network work and storing
     * the connection arguments.
     *
     * @param protocol
     *        The network protocol
     * @param host
     * @param port
     * @param database
     * @param user
     * @param password
     * @throws SQLException
     */
    Connection(final String protocol, final String host, final String port,
               final String database, final String user,
               final String password, final String dateLimits)
            throws SQLException {
        this(null, protocol, host, port, database, user, password, null,
                null, dateLimits);
        this.password = password;
    }

    Connection(final String url, final String protocol, final String host,
               final String port, final String database,
               final String user, final String password,
               String gatewayinfo, final String encryptionKey,
               String dateLimits) throws SQLException {
        // Store the connection arguments
        if (database.equals(""))
            throw ErrorFactory.errorWithArg(-22091, url);
        this.url = url;
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;

        this.mainBuf = new MimBuf(this, this.bufferSize, true);
        this.statistics = new Statistics();
        this.bufferPool = new BufferPool();

        if (dateLimits == null)
            dateLimits = "";
        // Extended dates need 16 characters; 14 characters are padded to 16
        int udtMasks;
        // A 16-character date limit turns on extended dates as given. A 14-character one is padded
        // with "00" to 16 characters. Any other length turns them off and sends an empty limit.
        if (dateLimits.length() == 16) {
            udtMasks = 797590120;
            this.extendedDates = true;
        } else if (dateLimits.length() == 14) {
            dateLimits += "00";
            udtMasks = 797590129;
            this.extendedDates = true;
        } else {
            udtMasks = 0;
            dateLimits = "";
            this.extendedDates = false;
        }

        try {
            try {
                boolean gatewayFlag = true;
                int triesLeft = 10;
                // This is the attach loop, with at most 10 attempts in all. A gateway refusal
                // gives back the attempt it used (triesLeft++ followed by triesLeft--). A redirect
                // uses one attempt. Success leaves the loop with break.
                while (triesLeft > 0) {
                    this.network = NetworkChannel.open(protocol, this.host,
                            this.port, this.database, 0);
                    opened = true;

                    IntMap S;
                    try {
                        // Build and send the attach request
                        final MimBuf buf = this.mainBuf;
                        final IntMap Q = buf.intMap(1);
                        Q.flagged = true;
                        Q.setInt(4, 25); // Lowest allowed server version
                        // The first attempt offers up to version 65 and sends the database name as
                        // an NCHAR string. After a gateway refusal, the attempt offers only up to
                        // 55 and sends a plain string.
                        if (gatewayFlag) {
                            Q.setInt(5, 65); // Highest allowed server version
                        } else {
                            Q.setInt(5, 55);
                        }
                        int versionLetter = 0;
                        int letter;
                        if ("3.26 ".length() > 0
                                && (letter = Character.toUpperCase(" ".charAt(0)) - 65) >= 0
                                && letter < 15) {
                            versionLetter = letter + 1;
                        }
                        Q.setInt(6, 1073747968 + (Math.min(26, 127) << 4) + versionLetter);
                        Q.setInt(9, 1);
                        if (gatewayFlag) {
                            Q.setInt(11, 0);
                            Q.seekToField(12);
                            Q.setInt(10, Q.appendNchars(this.database.toUpperCase()));
                        } else {
                            Q.seekToField(11);
                            Q.setInt(10, Q.appendString(this.database.toUpperCase()));
                        }
                        buf.connection.sendRequest(buf, null, Q.getPosition(), -32);
                        S = Q;
                    } catch (final Exception e) {
                        throw ErrorFactory.errorWithFourArgs(-22019, this.database,
                                this.host, this.port, e.toString());
                    }

                    // The reply must echo function -32, or the peer is not treated as a valid
                    // server.
                    if (S.getInt(2) != -32) {
                        throw ErrorFactory.error(-22007);
                    }

                    final int hiVers = S.getInt(5);
                    final int lowVers = S.getInt(4);

                    // The supported range 25..65 must overlap the server's range. Error -22008 is
                    // used when the server's lowest version is below 25, and -22079 otherwise.
                    if (25 > hiVers || 65 < lowVers) {
                        final String version = "25..65";
                        final String serverVersion = lowVers + ".." + hiVers;
                        final String comment = "(" + version + ") vs ("
                                + serverVersion + ")";
                        final String[] par = {"version 3.26", this.database,
                                this.host, this.port, comment};
                        if (25 > lowVers) {
                            throw ErrorFactory.errorWithArgList(-22008, par);
                        } else {
                            throw ErrorFactory.errorWithArgList(-22079, par);
                        }
                    }

                    // The session runs at the highest version both sides accept. For example, a
                    // server offering 30..70 gives 65.
                    this.serverVersion = Math.min(65, hiVers);

                    final int errCode = S.getInt(3);

                    // Gateway refused: retry once without gateway capabilities
                    if (gatewayFlag
                            && (errCode == -18500
                            || errCode == -18501
                            || errCode == -21191
                            || errCode == -18901)) {
                        gatewayFlag = false;
                        closeNetwork(false);
                        triesLeft++;
                    } else if (errCode != -18513) {
                        if (errCode < 0) {
                            if (errCode == -18901) {
                                throw ErrorFactory.errorWithTwoArgs(errCode, this.database, this.host);
                            }
                            throw ErrorFactory.errorWithArg(errCode, this.database);
                        }
                        this.supportsBlocks = S.getInt(7) > 0;
                        this.mainBuf.flagged = this.supportsBlocks;

                        this.serverVersionCode = S.getInt(6);

                        break;
                    } else {
                        // Redirected: read the new target and connect again
                        S.seekToField(11);
                        String remoteDB = null;
                        String remoteHost = null;
                        String remotePort = null;
                        String connectionType = null;

                        remoteDB = S.readNulltermStr();
                        if (remoteDB.length() > 0) {
                            this.database = remoteDB;
                        }
                        remoteHost = S.readNulltermStr();
                        if (remoteHost.length() > 0) {
                            this.host = remoteHost;
                        }
                        remotePort = S.readNulltermStr();
                        if (remotePort.length() > 0) {
                            this.port = remotePort;
                        }

                        connectionType = S.readNulltermStr();

                        if (connectionType.length() > 0
                                && !connectionType.toLowerCase().equals("tcp")) {
                            throw ErrorFactory.errorWithArg(-22009,
                                    connectionType);
                        }
                        closeNetwork(false);
                    }
                    triesLeft--;
                } // end login loop

                // triesLeft reaches 0 only when every attempt ended in a redirect or a gateway
                // retry.
                if (triesLeft == 0)
                    throw ErrorFactory.error(-22010);

                // The error buffer must exist before login, because a failed login reads the error
                // text through it.
                this.errorBuf = newMimBuf(1200);
                login(password, gatewayinfo, encryptionKey, udtMasks, dateLimits);
                this.settingsBuf = newMimBuf(256);
            } finally {
                // ready stays false until resetSession succeeds. This keeps the connection closed
                // to callers if login fails.
                this.ready = false; // Set again by resetSession()
            }

            // resetSession runs setTransactionIsolation and the other setters, which need ready to
            // be true, so the order of the two steps cannot be swapped.
            resetSession();
        } catch (SQLException | RuntimeException e) {
            closeNetwork(true);
            throw e;
        }
    }

    private void logout() throws SQLException {
        final MimBuf buf = this.mainBuf;
        // Send LOGOUT request
        final IntMap S = buf.intMap(3);
        S.setInt(1, 0);
        S.setInt(2, buf.connection.sessionId);

        buf.connection.sendRequest(buf, null, 16, 88);
        buf.connection.throwOnError(S.getInt(1), null, null);
    }

    /**
     * The table is created on first use and kept afterwards. The method is synchronized so that
     * only one is ever made.
     */
    final synchronized StringTable getStringTable() throws SQLException {
        if (this.stringTable == null) {
            this.stringTable = new StringTable(this);
        }
        return this.stringTable;
    }

    /**
     * Dropping the listener makes a later close() on this object disconnect directly instead of
     * notifying the pool.
     */
    private void clearSessionState() {
        // Clear all session variables.
        // This method is called for a terminating connection.
        this.ready = false; // Marks this connection as closed.
        this.listener = null;
        this.network = null;
        this.metaData = null;
        this.pendingCount = 0;
        this.warnings = null;
        this.statementCache = null;
        this.owner = null;
    }

    /**
     * The session is logged out before the channel is closed, and the session state is cleared
     * last. If logout throws, the channel is closed all the same.
     */
    final synchronized void disconnect() throws SQLException {
        try {
            logout();
        } finally {
            closeNetwork(true);
            DriverManager.println(this.statistics.toString());
            clearSessionState();
        }
    }

    @Override
    public final synchronized void clearWarnings()
            throws SQLException {
        this.warnings = null;
    }

    @Override
    public final synchronized void close() throws SQLException {
        // Closing twice does nothing. A pooled connection is handed back to its listener instead
        // of being logged out.
        if (!this.ready) {
            return;
        }
        if (this.listener == null) {
            disconnect();
        } else {
            this.listener.connectionClosed();
        }
    }

    /**
     * Commits the current transaction and starts a new one.
     *
     * @throws SQLException
     */
    @Override
    public final synchronized void commit() throws SQLException {
        checkOpen();
        mainBuf.endTransaction(0);

        transactionCounter++;
    }

    @Override
    public final java.sql.Statement createStatement()
            throws SQLException {
        checkOpen();
        return new Statement(this, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, this.holdability);
    }

    @Override
    public final synchronized boolean getAutoCommit()
            throws SQLException {
        checkOpen();

        // Autocommit is held as 89 when on, 88 when off and -1 before it is first set. Read-only
        // is held as 31 or 0.
        return this.autoCommitMode == 89 ? true
                : false;
    }

    @Override
    public final String getCatalog() throws SQLException {
        checkOpen();

        return null;
    }

    @Override
    public final synchronized java.sql.DatabaseMetaData getMetaData()
            throws SQLException {
        checkOpen();

        if (this.metaData == null) {
            this.metaData = new DatabaseMetaData(this);
        }
        return this.metaData;
    }

    @Override
    public final synchronized int getTransactionIsolation()
            throws SQLException {
        checkOpen();

        return ErrorFactory.toJdbcIsolation(this.isolationLevel);
    }

    @Override
    public final synchronized SQLWarning getWarnings()
            throws SQLException {
        return this.warnings;
    }

    @Override
    public final synchronized boolean isClosed() throws SQLException {
        // A connection counts as closed unless it is both ready and its channel is open. A network
        // failure therefore closes it too.
        return this.ready && this.opened ? false : true;
    }

    @Override
    public final synchronized boolean isReadOnly() throws SQLException {
        checkOpen();

        return this.readOnlyMode == 31 ? true
                : false;
    }

    @Override
    public final synchronized String nativeSQL(String sql)
            throws SQLException {
        checkOpen();

        String nativeSql = "";

        boolean fail;
        MimBuf bf;
        // The size starts at 6 bytes per character. Each -12301 reply multiplies it by 4 and the
        // request is retried, with no limit on retries. A larger temporary buffer is built only
        // when the main buffer is too small.
        int totalSize = (sql.length() << 1) * 3;
        do {
            if (this.mainBuf.data.length < totalSize)
                bf = new MimBuf(this, totalSize, true);
            else
                bf = mainBuf;

            final IntMap Q = bf.intMap(5);

            // From server version 65 on, SQL text is sent as NCHAR, at up to 3 bytes per
            // character, and function 30 is used. Older servers use a plain string and function
            // 27.
            if (serverVersion >= 65) {
                //Send using new clientside charset encoding
                Q.writeHeaderSized(4 + (sql.length() * 3 - 1) / 4 + 1, 4);
                Q.setInt(4, sql.length());
                Q.seekToField(5);
                Q.appendNchars(sql);
            } else {
                Q.writeHeaderSized(4 + (sql.length() - 1) / 4 + 1,
                        4);
                Q.setInt(4, sql.length());
                Q.seekToField(5);
                Q.appendString(sql);
            }

            try {
                fail = false;
                final IntMap S;
                if (serverVersion < 65) {
                    S = bf.sendGetResult(27);
                } else {
                    S = bf.sendGetResult(30);
                }
                S.seekToField(5);
                nativeSql = S.readStrLatin1orNcharChars(S.getInt(4));
            } catch (SQLException e) {
                fail = true;
                if (e.getErrorCode() != -12301)
                    throw e;
                else
                    totalSize = totalSize << 2;
            }
        } while (fail);

        return nativeSql;
    }

    @Override
    public final synchronized
    java.sql.CallableStatement prepareCall(String sql)
            throws SQLException {
        checkOpen();

        return new CallableStatement(this, sql,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                this.holdability);
    }

    @Override
    public final synchronized
    java.sql.PreparedStatement prepareStatement(String sql)
            throws SQLException {
        checkOpen();
        return new PreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, this.holdability);
    }

    /**
     * Performs a rollback, undoing all updates and starts a new transaction.
     *
     * @throws SQLException
     */
    @Override
    public final synchronized void rollback() throws SQLException {
        checkOpen();
        mainBuf.endTransaction(1);

        // The transaction counter moves on rollback only when autocommit is off (88), while commit
        // always increments it.
        if (autoCommitMode == 88)
            transactionCounter++;
    }

    @Override
    public final synchronized void setAutoCommit(final boolean autoCommit)
            throws SQLException {
        checkOpen();
        if (autoCommit) {
            int oldAutoCommitMode = autoCommitMode;
            // Switching autocommit on commits the open transaction, unless the mode was still
            // unset (-1) as it is at the first reset. A second commit follows in every case, which
            // flushes the changed setting.
            if (this.autoCommitMode != 89) {
                this.autoCommitMode = 89;
                this.settingsDirty = true;
                if (oldAutoCommitMode != -1) {
                    commit();
                }
            }
            // The counter is pinned at its limit depending on the mode: the maximum with
            // autocommit on, the minimum with it off.
            transactionCounter = Long.MAX_VALUE;
        } else {
            if (this.autoCommitMode != 88) {
                this.autoCommitMode = 88;
                this.settingsDirty = true;
            }
            transactionCounter = Long.MIN_VALUE;
        }
        commit();
    }

    @Override
    public final synchronized void setCatalog(String catalog)
            throws SQLException {
        checkOpen();
    }

    @Override
    public final synchronized void setReadOnly(final boolean readOnly)
            throws SQLException {
        checkOpen();
        this.readOnlyMode = readOnly ? 31
                : 0;
        this.settingsDirty = true;
    }

    @Override
    public final synchronized void setTransactionIsolation(int level)
            throws SQLException {
        checkOpen();

        this.isolationLevel = ErrorFactory.toServerIsolation(level);
        this.settingsDirty = true;
    }

    /**
     * Later warnings are attached to the first one through setNextWarning.
     */
    final void addWarning(final SQLWarning w) {
        if (this.warnings == null) {
            this.warnings = w;
        } else {
            this.warnings.setNextWarning(w);
        }
    }

    public final MimBuf newMimBuf(final int nSize) {
        return new MimBuf(this, nSize, this.supportsBlocks);
    }

    final MimBuf newBuffer(int size, boolean isCharBuffer) {
        return new MimBuf(this, size, this.supportsBlocks, true);
    }

    /**
     * Sends a request to the server. Reads response in the same buffer.
     *
     * @param buf The buffer to be used during the request
     * @param owningStatement The statement performing this call (is set as the current lockholder)
     * @param sendLen The length of the request
     * @param function The function code of the request
     * @throws SQLException
     */
    final void sendRequest(final MimBuf buf, final StatementControl owningStatement,
                           final int sendLen, final int function) throws SQLException {
        sendRequestWithStream(buf, owningStatement, sendLen, null, 0, function);
    }

    /**
     * Sends a request to the server, followed by streamed data if any. Reads
     * the response in the same buffer.
     *
     * @param buf The buffer to be used during the request
     * @param owningStatement The statement performing this call (is set as the current lockholder)
     * @param sendLen The length of the request
     * @param streamData Bytes to send after the request
     * @param streamLen The number of streamed bytes to send; missing bytes are sent as zeros
     * @param function The function code of the request
     * @throws SQLException
     */
    final void sendRequestWithStream(final MimBuf buf,
                                     final StatementControl owningStatement, final int sendLen,
                                     final InputStream streamData, final int streamLen,
                                     final int function) throws SQLException {
        // The order of steps matters here. Pending settings are flushed first, then ownership is
        // taken, then the header and any stream are sent. Only then are the queue flushed and the
        // response read.
        checkOpen();

        flushPendingState();

        final IntMap S = buf.intMap(1);

        // Enter exclusive regime until endRequest()
        beginRequest(owningStatement);

        setRequestHeader(owningStatement, S, sendLen, streamLen, function);

        // Stream data is sent directly after the request.
        if (streamLen > 0) {
            int ix = 0;
            int n = 0;
            int toSend = streamLen;
            final InputStream is = streamData;
            final Connection conn = this;
            final byte[] temp = conn.bufferPool.allocBytes(conn.network
                    .getBufferSize());
            // The loop stops when the count is reached or when read() returns -1 at end of stream.
            // A read of 0 bytes sends nothing and loops again.
            while (toSend > 0 && n >= 0) {
                try {
                    n = is.read(
                            temp, 0, Math.min(temp.length,
                                    toSend));
                } catch (IOException e) {
                    throw ErrorFactory.error(-22046);
                }
                if (n > 0) {
                    conn.sendBytes(temp, 0, n);
                    toSend -= n;
                }
            }
            // At least one byte is still owed, so the rest is padded with zeros. For example, with
            // streamLen 10000 and a stream of 7000 bytes, 3000 zero bytes are sent.
            if (toSend > 0) {
                // Clear array or else the rest of the data to send is random!
                for (ix = 0; ix < temp.length; ix++) {
                    temp[ix] = 0;
                }
                while (toSend > 0) {
                    n = Math.min(temp.length, toSend);
                    conn.sendBytes(temp, 0, n);
                    toSend -= n;
                }
            }
            // The block is handed back to the pool only on the normal path. An exception thrown
            // while streaming leaves the block allocated.
            conn.bufferPool.freeBytes(temp); // Return the streaming buffer
        }

        flushAndWait(owningStatement);
        int curLen = readResponse(owningStatement, S, 0);
        // An attach reply (function -32) needs at least 20 bytes before its version and error
        // fields can be read. A shorter packet is topped up with one more read.
        if (function == -32 && curLen < 20) {
            curLen += readSome(owningStatement,
                    S.data, curLen, 20 - curLen);
        }

        endRequest(owningStatement);
        // Statistics count the request header plus the streamed bytes as sent, and the packet
        // length as received.
        statistics.request(sendLen + streamLen, curLen);
    }

    /**
     * Sends a request with function 116 and reads a response of limited size.
     *
     * @param buf The buffer to be used during the request
     * @param owningStatement The statement performing this call (is set as the current lockholder)
     * @param sendLen The length of the data to send
     * @param maxReceive Maximum size for response
     * @param function Not used
     * @throws SQLException
     */
    final void sendRequestFixed(final MimBuf buf,
                                final StatementControl owningStatement, final int sendLen,
                                final int maxReceive, final int function) throws SQLException {
        flushPendingState();

        final IntMap S = buf.intMap(1);

        // Enter exclusive regime until endRequest()
        beginRequest(owningStatement);

        setRequestHeader(owningStatement, S, sendLen, 0,
                116);

        flushAndWait(owningStatement);
        int curLen = readResponse(owningStatement, S, maxReceive);

        statistics.request(sendLen, curLen);
    }

    /**
     * Ends a request and sets the connection state to idle.
     *
     * @param owningStatement The statement performing this call
     * @throws SQLException
     */
    final void endRequest(final StatementControl owningStatement)
            throws SQLException {
        releaseOwner(owningStatement);
    }

    /**
     * Sets the owner of the current request and marks the request as started.
     *
     * @param owningStatement The statement performing this call (is set as the current lockholder)
     */
    private void beginRequest(final StatementControl owningStatement) {
        // The owner and state are set under the lock, because cancel() may run at the same time
        // from another thread and reads both.
        synchronized (lock) {
            this.owner = owningStatement;
            this.state = 2;
        }
    }

    /**
     * Flushes the sending queue and marks the request as sent.
     */
    private void flushAndWait(final StatementControl owningStatement)
            throws SQLException {
        synchronized (lock) {
            // A failed flush closes the channel, so later calls see the connection as closed.
            try {
                this.network.flush();
            } catch (SQLException e) {
                closeNetwork(true);
                connectionError(e);
                throw e;
            }

            // A cancel that came in before the flush (state 5) is carried out now. The state is
            // set to 3 first, so cancel() takes its break-sending branch.
            if (state == 5) {
                this.state = 3;
                cancel(owningStatement);
            } else {
                this.state = 3;
            }
        }
    }

    /**
     * Fills the header for a request with the length and command and sends
     * the request.
     *
     * @param owningStatement The statement performing this call
     * @param S The buffer containing the main request
     * @param sendLen The size of the main request
     * @param streamLen The size of the binary data to be sent
     * @param function The function code of the request
     * @throws SQLException
     */
    private void setRequestHeader(final StatementControl owningStatement,
                                  final IntMap S, final int sendLen, final int streamLen,
                                  final int function) throws SQLException {
        S.setInt(1, sendLen + streamLen);
        S.setInt(2, function);
        sendBytes(S.data, 0, sendLen);
    }

    /**
     * Writes bytes to the network.
     *
     * @param data Byte array with request
     * @param offset Start position
     * @param length Request length
     * @throws SQLException
     */
    private void sendBytes(final byte[] data, final int offset,
                           final int length) throws SQLException {
        try {
            this.network.write(data, 0, length);
        } catch (SQLException e) {
            closeNetwork(true);
            connectionError(e);
            throw e;
        }
    }

    final void setPendingData(final PendingData pd) throws SQLException {
        this.pendingData = pd;
    }

    /**
     * Reads the response of a request.
     *
     * @param owningStatement The statement performing this call
     * @param S The buffer used to perform the request
     * @param maxReceive Maximum number of bytes to read, 0 for the whole packet
     * @return The packet length of the response
     * @throws SQLException
     */
    private int readResponse(final StatementControl owningStatement,
                             final IntMap S, final int maxReceive) throws SQLException {
        int curLen = 0;
        int packLen = 4; // Header length until the packet length is known
        final byte[] b = S.data;
        final int bufLen = b.length;
        int fromBufLen = bufLen;
        boolean waitToResetTimeout = true;
        boolean packLenRead = false;

        if (owningStatement != null) {
            int qTimeout = owningStatement.getTimeout();
            // The query timeout is given in seconds, and the socket timeout is set in
            // milliseconds. For example, 30 s becomes 30000 ms. A timeout of 0 or less leaves the
            // socket timeout unchanged.
            if (qTimeout > 0) { // In seconds
                setSocketTimeout(qTimeout * 1000);
            }
        }

        if (maxReceive > 0) {
            fromBufLen = Math.min(bufLen, maxReceive);
        }

        // The loop reads until the whole packet is in. When maxReceive is set, it also stops at
        // maxReceive bytes. The first pass asks for only the 4-byte length field.
        while (curLen < packLen
                && (curLen < maxReceive || maxReceive == 0)) {
            int read = readSome(owningStatement, b, curLen,
                    Math.min(packLen, fromBufLen) - curLen);

            // A value of -99 from readSome means the read timed out and a cancel was attempted.
            // The loop then reads again without counting anything.
            if (read != -99) {
                // At the first real data the state moves to 4 (receiving) and the query timeout is
                // cleared. After that, a slow reply is no longer cancelled.
                if (waitToResetTimeout) {
                    // Data input activity is about to start
                    synchronized (lock) {
                        this.state = 4;
                    }
                    if (owningStatement != null) {
                        setSocketTimeout(0);
                    }
                    waitToResetTimeout = false;
                }

                if (read < 0) {
                    throw ErrorFactory.error(-22015);
                }
                curLen += read;
                // Once 4 bytes are in, the packet length is taken from the header. A packet larger
                // than the buffer, or a maxReceive larger than the buffer, fails at once rather
                // than overrunning the array.
                if (!packLenRead && curLen >= 4) {
                    packLen = S.getInt(1);

                    if ((maxReceive == 0 && packLen > bufLen)
                            || (maxReceive > 0 && maxReceive > bufLen)) {
                        throw ErrorFactory.errorWithArg(-22046,
                                "Connection.readFromServer (packLen="
                                        + packLen + ", curLen="
                                        + curLen + ", bufLen="
                                        + bufLen
                                        + ", maxReceive="
                                        + maxReceive + ")");
                    }

                    packLenRead = true;
                }
            }
        }
        // The declared packet length is returned, not the number of bytes read. These differ when
        // maxReceive cuts the read short.
        return packLen;
    }

    final int readSome(final StatementControl owningStatement,
                       final byte[] b, final int curLen, final int len) throws SQLException {
        int n = 0;
        try {
            try {
                n = this.network.read(b, curLen, len);
            } catch (final InterruptedIOException te) {
                if (owningStatement != null) {
                    cancel(owningStatement);
                }
                setSocketTimeout(0);
                n = -99; // Nothing read
            }
        } catch (SQLException e) {
            closeNetwork(true);
            connectionError(e);
            throw e;
        }

        return n;
    }

    /**
     * Sets the state of this connection to idle.
     *
     * @throws SQLException
     */
    private void releaseOwner(StatementControl owningStatement)
            throws SQLException {
        // The query timeout may still be set if no data arrived, so it is cleared whenever a
        // statement owned the request.
        if (owningStatement != null) {
            setSocketTimeout(0);
        }
        // The state goes back to idle under the same lock that cancel() uses.
        synchronized (lock) {
            this.state = 1;
            this.owner = owningStatement;
        }
    }

    /**
     * Skip the specified number of bytes from the current stream, which is
     * collected from the server with the most recent request.
     *
     * @param skip The number of bytes to skip
     * @throws SQLException
     */
    final void skipBytes(final long skip) throws SQLException {
        // Skipping is limited to 999 calls of network.skip. If bytes are still left after that, it
        // fails rather than looping forever on a channel that skips nothing.
        long s = skip;
        int skipped = 0;
        int n;
        int triesLeft = 1000;
        try {
            while (s > 0 && --triesLeft > 0) {
                n = (int) network.skip(s);
                skipped += n;
                s -= n;
            }

            // Skipped bytes are counted as read bytes in the statistics, and before any failure is
            // thrown.
            statistics.request(0, skipped);

            if (triesLeft <= 0) {
                throw ErrorFactory.errorWithArg(-22046, "skpSrv");
            }
        } catch (SQLException e) {
            closeNetwork(true);
            connectionError(e);
            throw e;
        }
    }

    private void setSocketTimeout(final int time) throws SQLException {
        network.setTimeout(time);
    }

    /**
     * Writes changed session settings to the settings buffer and saves any
     * pending data.
     *
     * @throws SQLException
     */
    private void flushPendingState() throws SQLException {
        // Settings are only written out when something changed, and not when the server uses the
        // new error format. Each value equal to the one last sent goes out as -1, so only the
        // changed fields are transmitted. For example, if only read-only went from 0 to 31,
        // isolation and autocommit are sent as -1.
        if (this.settingsDirty && !this.usesNewErrorFormat()) {
            this.settingsDirty = false;

            this.settingsBuf.writeSettings(
                    this.isolationLevel == this.sentIsolation ? -1
                            : this.isolationLevel,
                    this.readOnlyMode == this.sentReadOnly ? -1
                            : this.readOnlyMode,
                    this.autoCommitMode == this.sentAutoCommit ? -1
                            : this.autoCommitMode, -1);
            // The sent values are recorded right after writing, so the next flush compares against
            // what the server now holds. The sent values start at -1, which makes the first flush
            // send every field.
            this.sentIsolation = this.isolationLevel;
            this.sentReadOnly = this.readOnlyMode;
            this.sentAutoCommit = this.autoCommitMode;
        }
        // Pending data is saved into the buffer before the request header is built, and is then
        // dropped so it is saved only once.
        if (this.pendingData != null) {
            this.pendingData.saveToBuffer();
            this.pendingData = null;
        }
    }

    final String getUrl() {
        return this.url;
    }

    /**
     * Sends an options request to the server. The arguments are not used.
     *
     * @param optCnt The number of options
     * @param userLevel The level of the user connecting
     * @throws SQLException
     */
    final void sendOptions(final int optCnt, final int userLevel)
            throws SQLException {
        final MimBuf buf = mainBuf;

        final IntMap S = buf.intMap(3);
        final IntMap Q = buf.intMap(6);

        S.setInt(1, 0);
        S.setInt(2, buf.connection.sessionId);
        S.setInt(3, 0);

        // One input word, -4, is sent with the options request. Both arguments of this method are
        // left unused.
        Q.writeHeader(4, 4, 4);
        // setup Q data (input data)
        Q.setInt(4, -4);

        buf.connection.sendRequest(buf, null, Q.getEndOffset(),
                56);
        buf.connection.throwOnError(S.getInt(1), null, null);
    }

    /**
     * Used by PreparedStatement to report SQLWarnings and SQLExceptions to the
     * connection.
     *
     * @param code Warning/error code
     * @throws SQLException
     */
    final void handleError(final int code) throws SQLException {
        throwOnError(code, null, null);
    }

    private void readLegacyErrors(final int code,
                                  final StatementControl owningStatement, final int[] updateCounts)
            throws SQLException {

        SQLException exception = null;
        IntMap errMG;
        try {
            MimBuf errBuf = this.errorBuf;

            IntMap S = errBuf.intMap(3);
            errMG = errBuf.intMap(5);
            int check = 0;
            // A -19053 reply means the error buffer was too small. The buffer grows to 16 times
            // the length word the server returned, and the request is retried, up to 5 times. The
            // maps are re-fetched because the buffer may have been replaced.
            for (int retries = 0; retries < 5; retries++) {
                S.setInt(2, errBuf.connection.sessionId);

                errMG.writeHeaderSized(5, 5);
                int newLen = errMG.getInt(3);
                errMG.setInt(4, 0); // ERROR_NUMBER
                errMG.setInt(5, 0); // ROW_COUNT
                S.setInt(1, 0);
                errBuf.connection.sendRequest(errBuf, null, errMG.getEndOffset(),
                        100);
                check = S.getInt(1);

                // If too small buffer
                if (check == -19053) {
                    errBuf.grow(newLen << 2 << 2);
                    S = errBuf.intMap(3);
                    errMG = errBuf.intMap(5);
                } else {
                    break;
                }
            }
            // Check S
            if (check != 0) {
                throw new SQLException(
                        "", "HY000",
                        check);
            }
        } catch (SQLException sqlError) {
            throw new SQLException("Error "
                    + sqlError.getErrorCode()
                    + " while retrieving error description for "
                    + code
                    + ".", "HY000",
                    code);
        }

        int mgmt = errMG.getInt(2);
        int rowCount = errMG.getInt(6);
        int rowStride = errMG.getInt(7);
        int firstField = errMG.getInt(8);

        // For each message create new SQLException
        for (int row = 0; row < rowCount; row++) {
            int errorNumber =
                    errMG.getInt(firstField
                            + row * rowStride);
            // Error number 90 is reported as -14006, the same mapping that appendError applies.
            if (errorNumber == 90) {
                errorNumber = -14006;
            }

            errMG.setIntPos(mgmt, errMG.getInt(firstField
                    + 1
                    + row * rowStride));
            String errMsg = errMG.readStr(errMG.getInt(firstField
                    + 2
                    + row * rowStride));

            errMG.setIntPos(mgmt, errMG.getInt(firstField
                    + 3
                    + row * rowStride));
            String SQLState = errMG.readStr(errMG.getInt(firstField
                    + 4
                    + row * rowStride));

            // A positive number becomes a warning on the owning statement, and is dropped if there
            // is none. A zero or negative number is chained into one exception, in row order.
            if (errorNumber > 0) {
                if (owningStatement != null) {
                    owningStatement.addWarning(new SQLWarning(errMsg, SQLState, errorNumber));
                }
            } else {
                SQLException sqlError;
                // When updateCounts is given, every error becomes a BatchUpdateException that
                // carries the counts.
                if (updateCounts != null) {
                    sqlError =
                            new BatchUpdateException(errMsg, SQLState, errorNumber, updateCounts);
                } else {
                    // In the non-batch case, error -14006 with state 28000 is reported with state
                    // 08004.
                    if (errorNumber == -14006
                            && SQLState.equals("28000")) {
                        SQLState = "08004";
                    }
                    sqlError = new SQLException(errMsg, SQLState, errorNumber);
                }
                //Handle exception list
                if (exception != null) {
                    exception.setNextException(sqlError);
                } else {
                    exception = sqlError;
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Returns the head of the exception chain. A new error is appended with setNextException, and
     * a warning leaves the chain as it was.
     */
    private static SQLException appendError(
            SQLException exception,
            final StatementControl owningStatement,
            final int[] updateCounts,
            final String errMsg,
            final String SQLState,
            int errorNumber) {
        if (errorNumber == 90) {
            errorNumber = -14006;
        }

        if (errorNumber > 0) {
            if (owningStatement != null) {
                owningStatement.addWarning(new SQLWarning(errMsg, SQLState, errorNumber));
            }
        } else {
            SQLException sqlError;
            if (updateCounts != null) {
                sqlError =
                        new BatchUpdateException(errMsg, SQLState, errorNumber, updateCounts);
            } else {
                sqlError = new SQLException(errMsg, SQLState, errorNumber);
            }
            //Handle exception list
            if (exception != null) {
                exception.setNextException(sqlError);
            } else {
                exception = sqlError;
            }
        }
        return exception;
    }

    private void readErrors(final int code, final StatementControl owningStatement, final int[] updateCounts)
            throws SQLException {
        IntMap errBlock;
        try {
            MimBuf errBuf = this.errorBuf;
            IntMap S = errBuf.intMap(3);
            errBlock = errBuf.intMap(5);
            int check = 0;
            for (int retries = 0; retries < 5; retries++) {
                S.setInt(1, 0);
                S.setInt(2, errBuf.connection.sessionId);

                errBlock.writeHeaderSized(3, 3);
                int newLen = errBlock.getInt(3);
                errBuf.connection.sendRequest(errBuf, null, errBlock.getEndOffset(),
                        120);
                check = S.getInt(1);

                // If too small buffer
                if (check == -19053) {
                    errBuf.grow(newLen << 2 << 2);
                    S = errBuf.intMap(3);
                    errBlock = errBuf.intMap(5);
                } else {
                    break;
                }
            }
            // Check S
            if (check != 0) {
                throw new SQLException(
                        "", "HY000",
                        check);
            }
        } catch (SQLException sqlError) {
            throw new SQLException("Error "
                    + sqlError.getErrorCode()
                    + " while retrieving error description for "
                    + code
                    + ".", "HY000",
                    code);
        }

        int index = 4;
        int mgmtLen = errBlock.getInt(2);
        int blockId = 0;
        int errorCount = 0;
        // If the block has no 0x21 entry, the original code, an empty message and an empty state
        // are still reported once.
        int errorNumber = code;
        String SQLState = "";
        String errMsg = "";
        SQLException exception = null;
        // The block list is walked one id word at a time. Id 0x21 opens a new error, 0x26 holds
        // the SQLSTATE and 0x24 the message. Any other id skips its two following words.
        while (index < mgmtLen) {
            blockId = errBlock.getInt(index++);

            //new error block
            if (blockId == 0x21) {
                // The previous error is flushed when the next 0x21 block starts. The last error is
                // flushed after the loop, so the number of appendError calls equals the number of
                // error blocks.
                if (errorCount != 0) {
                    exception = appendError(exception, owningStatement,
                            updateCounts, errMsg, SQLState, errorNumber);
                }
                errorCount++;
                errorNumber = errBlock.getInt(index++);
                ++index;
            } else if (blockId == 0x26) { //sqlstate block
                int offset = errBlock.getInt(index++);
                int length = errBlock.getInt(index++);
                // The string body starts 4 words past offset in the data area. It is read as
                // length * 3 bytes, which allows for up to 3 bytes per character.
                errBlock.setIntPos(mgmtLen,
                        offset + 4);
                SQLState = errBlock.readNCHARStr(length * 3);
            } else if (blockId == 0x24) { //message block
                int offset = errBlock.getInt(index++);
                int length = errBlock.getInt(index++);
                errBlock.setIntPos(mgmtLen,
                        offset + 4);
                errMsg = errBlock.readNCHARStr(length * 3);
            } else {
                index += 2;
            }
        }
        exception = appendError(exception, owningStatement,
                updateCounts, errMsg, SQLState, errorNumber);
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Codes 0 and 1 return at once and build no exception. Any other code is reported in one of
     * three ways. With the new error format, only the number goes into a generic HY000 exception.
     * On servers below version 65 the legacy error block is read, and on newer servers the
     * block-structured one.
     */
    final void throwOnError(final int code, final StatementControl owningStatement,
                            final int[] updateCounts)
            throws SQLException {
        if (code >= 0 && code <= 1) {
            return;
        } else if (usesNewErrorFormat()) {
            SQLException sqlError;
            if (updateCounts != null) {
                sqlError =
                        new BatchUpdateException("Error " + code, "HY000", code,
                                updateCounts);
            } else {
                sqlError = new SQLException("Error " + code, "HY000", code);
            }
            throw sqlError;
        } else if (this.serverVersion < 65) {
            readLegacyErrors(code, owningStatement, updateCounts);
        } else {
            readErrors(code, owningStatement, updateCounts);
        }
    }

    /**
     * Closes the network channel if it is open.
     *
     * @param reConnect
     *        not used
     */
    private void closeNetwork(boolean reConnect) {
        // The opened flag makes a second close a no-op. A failed close leaves the flag set.
        if (this.opened) {
            this.network.close();
            this.opened = false;
        }
    }

    /**
     * Tells a pool listener that the link broke under a request; the connection is closed now.
     */
    private void connectionError(SQLException e) {
        if (this.listener != null)
            this.listener.connectionErrorOccurred(e);
    }

    final void checkOpen() throws SQLException {
        if (isClosed()) {
            throw ErrorFactory.error(-22042);
        }
    }

    final int getServerVersion() {
        return this.serverVersion;
    }

    /**
     * Closes the connection when it is garbage collected.
     */
    @Override
    protected final void finalize()
            throws SQLException {
        // Any failure while closing during finalization is dropped, so finalization always
        // completes.
        try {
            close();
        } catch (final Exception e) {
            // Ignore exceptions when closing in finalize()
        }
    }

    /**
     * Cancels an ongoing request.
     *
     * @param owningStatement The statement owning the request
     * @throws SQLException
     */
    protected final void cancel(final StatementControl owningStatement)
            throws SQLException {
        // State values used here are 1 idle, 2 request started, 3 request flushed, 4 receiving, 5
        // cancel requested before the flush, and 6 break sent. Only the statement that owns the
        // current request can cancel it.
        synchronized (this.lock) {
            if (this.owner != null && this.owner.equals(owningStatement)) {
                // Request already sent: send break signal
                if (this.state == 3) {
                    // If the channel has break disabled, the cancel is silently ignored.
                    if (this.network.isBreakDisabled()) {
                        return;
                    }
                    if (this.cancelBuf == null) {
                        this.cancelBuf = newMimBuf(1000);
                    }

                    // Send BREAK signal (8 bytes)
                    final IntMap S = this.cancelBuf.intMap(1);
                    S.setInt(1, 8);
                    S.setInt(2, -184);

                    try {
                        this.network.write(S.data, 0, 8);
                        this.statistics.request(8, 0);
                        this.network.flush();
                    } catch (SQLException e) {
                        closeNetwork(true);
                        connectionError(e);
                        throw e;
                    }
                    this.state = 6;

                    // Request not sent yet: cancel it once it has been flushed.
                } else if (this.state == 2) {
                    this.state = 5;
                }
            }
        }
    }

    /**
     * Should be used by ResultSet and PreparedStatement to determine how to
     * send dates.
     *
     * @return true if server supports the extended date functionality
     */
    protected final boolean isExtendedDates() {
        return this.extendedDates;
    }

    /**
     * @return The date limit given at login if extended dates are in use,
     *         otherwise the current date
     */
    protected final java.sql.Date getCurrentDate() {
        // With extended dates, the login date limit is returned. Otherwise the current client time
        // is returned, not a server value.
        final java.sql.Date date;
        if (this.extendedDates)
            date = java.sql.Date.valueOf(this.serverDate);
        else {
            final java.util.Date d = new java.util.Date();
            date = new java.sql.
                    Date(d.getTime());
        }
        return date;
    }

    /**
     * Sends a debug request (function 97) to the server with the given request
     * data.
     *
     * @param Q The buffer used to perform the request
     * @return The <tt>Q</tt> buffer containing the response
     * @throws SQLException
     */
    public final IntMap DSDBG3(IntMap Q)
            throws SQLException {
        final MimBuf buf = dbgBuf;

        // prepare the S structure
        final IntMap S = buf.intMap(3);
        S.setInt(1, 0);
        S.setInt(2, buf.connection.sessionId);

        buf.connection.sendRequest(buf, null, Q.getEndOffset(),
                97);

        int S_typ = S.getInt(1);

        // After -19053 the debug buffer is enlarged to the requested word count times 4 plus 100
        // bytes. The error is still thrown, so the caller has to repeat the request.
        if (S_typ == -19053) {
            buf.grow((Q.getInt(3) << 2)
                    + 100);
        }

        // check S
        buf.connection.throwOnError(S_typ, null, null);

        return Q;
    }

    /**
     * Checks if this connection's server supports holdable cursors
     *
     * @param holdability The holdability of a certain cursor
     * @throws SQLException
     */
    final void checkHoldability(final int holdability)
            throws SQLException {
        // Any holdability other than closing cursors at commit needs server version 32 or later.
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT
                && this.serverVersion < 32) {
            // Holdability not supported for this server version.
            throw ErrorFactory.errorWithTwoArgs(-22078, "Holdable cursors",
                    "Selnerio 8.2 servers and older");
        }
    }

    @Override
    public final java.sql.Statement createStatement(
            final int type, final int concur) throws SQLException {
        return new Statement(this, type, concur, this.holdability);
    }

    @Override
    public final java.sql.PreparedStatement prepareStatement(
            final String sql, final int type, final int concur)
            throws SQLException {
        return new PreparedStatement(this, sql, type, concur, this.holdability);
    }

    @Override
    public final java.sql.CallableStatement prepareCall(
            String sql, final int type, final int concur) throws SQLException {
        return new CallableStatement(this, sql, type, concur, this.holdability);
    }

    @Override
    public final Map getTypeMap() throws SQLException {
        if (this.typeMap == null) {
            this.typeMap = new HashMap();
        }
        return this.typeMap;
    }

    @Override
    public final void setTypeMap(final Map typeMap)
            throws SQLException {
        this.typeMap = typeMap;
    }

    @Override
    public final void setHoldability(final int holdability)
            throws SQLException {
        // Check holdability argument and server support
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT
                && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw ErrorFactory.errorWithArg(-22090, String
                    .valueOf(holdability));
        }
        checkHoldability(holdability);
        this.holdability = holdability;
    }

    @Override
    public final int getHoldability() throws SQLException {
        return this.holdability;
    }

    @Override
    public final java.sql.Savepoint setSavepoint()
            throws SQLException {
        throw ErrorFactory
                .errorWithArg(-22000, "savepoints");
    }

    @Override
    public final java.sql.Savepoint setSavepoint(
            final String name) throws SQLException {
        throw ErrorFactory
                .errorWithArg(-22000, "savepoints");
    }

    @Override
    public final void rollback(
            final java.sql.Savepoint savepoint) throws SQLException {
        throw ErrorFactory
                .errorWithArg(-22000, "savepoints");
    }

    @Override
    public final void releaseSavepoint(
            final java.sql.Savepoint savepoint) throws SQLException {
        throw ErrorFactory
                .errorWithArg(-22000, "savepoints");
    }

    @Override
    public final java.sql.Statement createStatement(
            final int type, final int concur, final int holdability)
            throws SQLException {
        return new Statement(this, type, concur, holdability);
    }

    @Override
    public final java.sql.PreparedStatement prepareStatement(
            final String sql, final int type, final int concur,
            final int holdability) throws SQLException {
        return new PreparedStatement(this, sql, type, concur, holdability);
    }

    @Override
    public final java.sql.CallableStatement prepareCall(
            final String sql, final int type, final int concur,
            final int holdability) throws SQLException {
        return new CallableStatement(this, sql, type, concur, holdability);
    }

    @Override
    public final java.sql.PreparedStatement prepareStatement(
            final String sql, final int autoKeys) throws SQLException {
        // Only NO_GENERATED_KEYS is accepted. Any request for generated keys fails.
        if (autoKeys != java.sql.Statement.NO_GENERATED_KEYS) {
            throw ErrorFactory.errorWithArg(-22000, "returning autogenerated keys");
        }
        return prepareStatement(sql);
    }

    @Override
    public final java.sql.PreparedStatement prepareStatement(
            final String sql, final int[] columnIndexes) throws SQLException {
        // A null or empty column list is accepted the same as asking for no generated keys.
        if (columnIndexes != null && columnIndexes.length > 0) {
            throw ErrorFactory.errorWithArg(-22000,
                    "returning autogenerated keys");
        }
        return prepareStatement(sql);
    }

    @Override
    public final java.sql.PreparedStatement prepareStatement(
            final String sql, final String[] columnNames)
            throws SQLException {
        if (columnNames != null && columnNames.length > 0) {
            throw ErrorFactory.errorWithArg(-22000,
                    "returning autogenerated keys");
        }
        return prepareStatement(sql);
    }

    /**
     * Flags come from bits 24-30 of the version code, and only from server version 40 on. For
     * example, the code 0x52000000 gives 82, which marks the new error format.
     */
    final int getServerFlags() {
        return this.serverVersion < 40 ? 0 : (serverVersionCode & 0x7f000000) >> 24;
    }

    final boolean usesNewErrorFormat() {
        if (this.serverVersion < 40)
            return false;

        return this.getServerFlags() == 82;
    }

    /**
     * Before version 37 the code is decimal, so 823 reads as 8.2.3 with build 0. From 37 on it is
     * packed into bits: major in 11-15, minor in 8-10, patch in 4-7 and build in 0-3.
     */
    final int getMajorVersion() {
        return serverVersion < 37 ? serverVersionCode / 100
                : (serverVersionCode & 0xf800) >> 11;
    }

    final int getMinorVersion() {
        return serverVersion < 37 ? serverVersionCode / 10 % 10
                : (serverVersionCode & 0x700) >> 8;
    }

    final int getPatchVersion() {
        return serverVersion < 37 ? serverVersionCode % 10
                : (serverVersionCode & 0xf0) >> 4;
    }

    final int getBuildVersion() {
        return serverVersion < 37 ? 0
                : (serverVersionCode & 0xf);
    }

    @Override
    public final void abort(java.util.concurrent.Executor executor) throws SQLException {
        throw ErrorFactory.notSupported("Connection.abort");
    }

    @Override
    public final java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw ErrorFactory.notSupported("Connection.createArrayOf");
    }

    @Override
    public final java.sql.Blob createBlob() throws SQLException {
        throw ErrorFactory.notSupported("Connection.createBlob");
    }

    @Override
    public final java.sql.Clob createClob() throws SQLException {
        throw ErrorFactory.notSupported("Connection.createClob");
    }

    @Override
    public final java.sql.NClob createNClob() throws SQLException {
        throw ErrorFactory.notSupported("Connection.createNClob");
    }

    @Override
    public final java.sql.SQLXML createSQLXML() throws SQLException {
        throw ErrorFactory.notSupported("Connection.createSQLXML");
    }

    @Override
    public final java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw ErrorFactory.notSupported("Connection.createStruct");
    }

    @Override
    public final java.util.Properties getClientInfo() throws SQLException {
        throw ErrorFactory.notSupported("Connection.getClientInfo");
    }

    @Override
    public final String getClientInfo(String name) throws SQLException {
        throw ErrorFactory.notSupported("Connection.getClientInfo");
    }

    @Override
    public final int getNetworkTimeout() throws SQLException {
        throw ErrorFactory.notSupported("Connection.getNetworkTimeout");
    }

    @Override
    public final String getSchema() throws SQLException {
        throw ErrorFactory.notSupported("Connection.getSchema");
    }

    @Override
    public final boolean isValid(int timeout) throws SQLException {
        throw ErrorFactory.notSupported("Connection.isValid");
    }

    @Override
    public final void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw ErrorFactory.notSupported("Connection.setNetworkTimeout");
    }

    @Override
    public final void setSchema(String schema) throws SQLException {
        throw ErrorFactory.notSupported("Connection.setSchema");
    }

    @Override
    public final <T> T unwrap(Class<T> iface) throws SQLException {
        throw ErrorFactory.notSupported("Connection.unwrap");
    }

    @Override
    public final boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw ErrorFactory.notSupported("Connection.isWrapperFor");
    }

    @Override
    public final void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException(null, ErrorFactory.notSupported("Connection.setClientInfo"));
    }

    @Override
    public final void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException(null, ErrorFactory.notSupported("Connection.setClientInfo"));
    }
}
