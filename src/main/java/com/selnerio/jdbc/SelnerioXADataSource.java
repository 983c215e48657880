package com.selnerio.jdbc;

import java.io.Serializable;
import java.sql.SQLException;

import javax.naming.Referenceable;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Hands out XA connections only. A plain getConnection always fails.
 */
public class SelnerioXADataSource extends SelnerioDataSource implements Serializable, Referenceable, XADataSource {

    /**
     * Do not call this method directly - it is intended to be
     * called by an XA transaction mechanism.
     * <p>
     * Get a connection to the Selnerio SQL Server.
     * @return A <code>XAConnection</code> object.
     * @exception SQLException Various Selnerio SQL errors.
     */
    public XAConnection getXAConnection() throws SQLException {
        // Uses the credentials stored on the data source.
        return getXAConnection(this.user, this.password);
    }

    /**
     * Do not call this method directly - it is intended to be
     * called by an XA transaction mechanism.
     * <p>
     * Get a connection to the Selnerio SQL Server. A user name
     * and password combination is given as parameter.
     * @param user Name of the user.
     * @param password Password of the user.
     * @return A <code>XAConnection</code> object.
     * @exception SQLException Various Selnerio SQL errors.
     */
    public XAConnection getXAConnection(String user, String password) throws SQLException   {
        // Same empty-database check as SelnerioDataSource, with this class named in the error.
        if (this.databaseName.equals(""))  //Catch these before the object is used.
            throw ErrorFactory.createException(-22091, "the com.selnerio.jdbc.SelnerioXADataSource object");
        // The login timeout is passed in but not used by the connection constructor.
        return new MimXAConnection(this.protocol, this.service, this.serverName, this.portNumber,
                                          this.databaseName, user, password, this.loginTimeout);
    }

    /**
     * Do not call this method directly - it is intended to be
     * called by an XA transaction mechanism.
     */
    public java.sql.Connection getConnection() throws SQLException {
        // Applications must go through getXAConnection, so a direct connection request always
        // fails.
        throw ErrorFactory.createException(-22074, "getConnection");
    }

    /**
     * Do not call this method directly - it is intended to be
     * called by an XA transaction mechanism.
     */
    public java.sql.Connection getConnection(String user, String password) throws SQLException   {
        return getConnection();
    }
}
