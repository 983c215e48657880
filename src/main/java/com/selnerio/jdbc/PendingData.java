package com.selnerio.jdbc;

import java.sql.SQLException;

/**
 * Data still unread on the connection, saved before the next request is sent.
 */
interface PendingData {

    /**
     * Throws SQLException when the unread data cannot be saved.
     */
    void saveToBuffer() throws SQLException;
}
