package com.selnerio.jdbc;

import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * Wraps one physical Connection and forwards its close and error callbacks to registered pool
 * listeners as ConnectionEvents.
 */
public class MimPooledConnection implements ConnectionListener, PooledConnection {

    private Connection connection = null;
    //Flag to indicate that the connection has already been used (to make this class reusable)
    private boolean reused = false;

    //List of registered connection observers
    private Vector listeners = new Vector();

    //A physical connection will be established to the database when the instance is created.
    MimPooledConnection(String protocol, String service, String serverName, int portNumber,
                           String databaseName, String user, String password, int loginTimeout) throws SQLException {
        connection = new Connection(protocol, serverName,
                ErrorFactory.resolveAddress(service, portNumber),
                databaseName, user, password, null);
        // Registers this object as the connection's listener, so an application-level close or a
        // connection failure reaches connectionClosed or connectionErrorOccurred below.
        connection.setListener(false, this); //Listens for connection errors
    }

    public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
        // Once close() has run, connection and listeners are null, so registration is silently
        // dropped.
        if (connection != null) listeners.addElement(listener);
        //Else: ignore
    }

    public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
        if (connection != null) listeners.removeElement(listener);
        //Else: ignore
    }

    //Statement events are never fired, so statement listeners are not kept.
    public void addStatementEventListener(javax.sql.StatementEventListener listener) {
    }

    public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
    }

    /**
     * The first call hands out the wrapped connection itself; each later call replaces it with a
     * fresh handle from reincarnate2() on the same physical connection.
     */
    public synchronized java.sql.Connection getConnection() throws SQLException {
        if (connection == null)
            throw ErrorFactory.createException(-22073);//No connection open.
        if (reused)
            connection = connection.reincarnate2(); //This physical connection has already been used once before. Reuse it.
        else
            reused = true;
        return connection;
    }

    public synchronized void close() throws SQLException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            // Listeners are dropped too; the null checks on connection keep later calls from
            // touching this null vector.
            listeners = null;
        }
    }

    //Listener callback. The connection has just been closed by the application.
    public void connectionClosed() {
        ConnectionEvent event;
        Vector tmpListeners;
        // The snapshot is taken under the lock and listeners are called outside it, so a listener
        // may add, remove or close without a deadlock or a concurrent modification.
        synchronized (this) {
            // No event is fired after close().
            if (connection == null) return;
            event = new ConnectionEvent(this);
            tmpListeners = (Vector)listeners.clone();
        }
        for (int i = 0; i < tmpListeners.size(); i++) {
            ((ConnectionEventListener)tmpListeners.elementAt(i)).connectionClosed(event);
        }
    }

    //Listener callback. The connection has just been broken due to an error.
    public void connectionErrorOccurred(SQLException error) {
        ConnectionEvent event;
        Vector tmpListeners;
        // Same snapshot-then-notify pattern as connectionClosed, with the error attached to the
        // event.
        synchronized (this) {
            if (connection == null) return;
            event = new ConnectionEvent(this, error);
            tmpListeners = (Vector)listeners.clone();
        }
        for (int i = 0; i < tmpListeners.size(); i++) {
            ((ConnectionEventListener)tmpListeners.elementAt(i)).connectionErrorOccurred(event);
        }
    }

    //Used by MimXAResource
    final Connection getRawConnection() {
        // Returns null after close(); callers in MimXAResource then fail with NullPointerException
        // or, in isSameRM, return false.
        return connection;
    }
}
