/*
 * Callbacks for a connection that closes or fails with an SQLException.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;

interface ConnectionListener
{
    void connectionClosed();

    void connectionErrorOccurred(SQLException error);
}
