package com.selnerio.jdbc;

import java.io.Serializable;
import java.sql.SQLException;

import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Hands out pooled connections only. A plain getConnection always fails.
 */
public class SelnerioConnectionPoolDataSource extends SelnerioDataSource implements Serializable, Referenceable, ConnectionPoolDataSource {

    /**
     * Do not call this method directly - it is intended to be
     * called by a connection pooling mechanism.
     * <p>
     * Get a connection to the Selnerio SQL Server.
     * @return A <code>PooledConnection</code> object.
     * @exception SQLException Various Selnerio SQL errors.
     */
    public PooledConnection getPooledConnection() throws SQLException {
        // Uses the credentials stored on the data source.
        return getPooledConnection(this.user, this.password);
    }

    /**
     * Do not call this method directly - it is intended to be
     * called by a connection pooling mechanism.
     * <p>
     * Get a connection to the Selnerio SQL Server. A user name
     * and password combination is given as parameter.
     * @param user Name of the user.
     * @param password Password of the user.
     * @return A <code>PooledConnection</code> object.
     * @exception SQLException Various Selnerio SQL errors.
     */
    public PooledConnection getPooledConnection(String user, String password) throws SQLException   {
        // The database name is checked here so a missing name gives a clear error before any
        // connection attempt.
        if (this.databaseName.equals(""))  //Catch these before the object is used.
            throw ErrorFactory.createException(-22091, "the com.selnerio.jdbc.SelnerioConnectionPoolDataSource object");
        // The login timeout is passed in, but the MimPooledConnection constructor does not forward
        // it to the Connection it creates.
        return new MimPooledConnection(this.protocol, this.service, this.serverName, this.portNumber,
                                          this.databaseName, user, password, this.loginTimeout);
    }

    /**
     * Do not call this method directly - it is intended to be
     * called by a connection pooling mechanism.
     */
    public java.sql.Connection getConnection() throws SQLException {
        // Applications must go through getPooledConnection, so a direct connection request always
        // fails.
        throw ErrorFactory.createException(-22074, "getConnection");
    }

    /**
     * Do not call this method directly - it is intended to be
     * called by a connection pooling mechanism.
     */
    public java.sql.Connection getConnection(String user, String password) throws SQLException   {
        return getConnection();
    }
}
