package com.selnerio.jdbc;

import java.sql.SQLException;

/**
 * Reads strings and integers from a table held in a connection buffer.
 */

final class StringTable {
    private IntMap table;
    private int base;

    /**
     * The table is read from a fresh 5000-byte connection buffer. String data starts one int past
     * the position stored in slot 2.
     */
    StringTable(Connection conn) throws SQLException {
        MimBuf b = conn.newMimBuf(5000);
        b.intMapRequest(1); // function 70, sub-code 1: the server fills the table, from word 21 of its reply
        table = b.intMap(22);
        base = table.getInt(2) + 1;
    }

    /**
     * This is synchronized because getStringSetting moves the shared read position before reading. Slot
     * index holds the offset and slot index+1 holds the length.
     */
    final synchronized String getStringSetting(int index) {
        table.setIntPos(base, table.getInt(index));
        return table.readStr(table.getInt(index + 1));
    }

    final int getIntSetting(int index) {
        return table.getInt(index);
    }
}
