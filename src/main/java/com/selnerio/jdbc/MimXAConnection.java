/*
 * Pooled connection that can also take part in XA transactions; the superclass constructor opens
 * the physical connection before any resource exists.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class MimXAConnection extends MimPooledConnection implements XAConnection {

    private MimXAResource xaResource = null;

    MimXAConnection(String protocol, String service, String serverName, int portNumber,
                    String databaseName, String user, String password, int loginTimeout) throws SQLException {
        super(protocol, service, serverName, portNumber, databaseName, user, password, loginTimeout);
    }

    public synchronized XAResource getXAResource() throws SQLException {
        // Created on the first call and reused after that, so all callers share one MimXAResource
        // per connection.
        if (xaResource == null)
            xaResource = new MimXAResource(this);
        return xaResource;
    }
}
