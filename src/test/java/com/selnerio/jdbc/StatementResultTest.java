package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Statements (D10), values of every column kind (D11), scrolling (D12) and result-set metadata (D16) against the server stand-in. */
class StatementResultTest extends StandIn {

    @BeforeAll
    static void start() throws Exception {
        serve("EXECDB");
        c = connect("EXECDB");
        java.sql.Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE N(I INT NOT NULL PRIMARY KEY, V VARCHAR(8))");
        assertEquals(9, s.executeUpdate("INSERT INTO N SELECT X, 'n' || X FROM SYSTEM_RANGE(1, 9)"));
    }

    static int[] batch(java.sql.Statement s, String... sql) throws SQLException {
        for (String q : sql)
            s.addBatch(q);
        return s.executeBatch();
    }

    static List<Integer> rows(java.sql.ResultSet r) throws SQLException {
        List<Integer> rows = new ArrayList<>();
        while (r.next())
            rows.add(r.getInt(1));
        return rows;
    }

    @Test
    void updateCountsBatchesAndErrors() throws SQLException {
        java.sql.Statement s = c.createStatement();
        assertEquals(0, s.executeUpdate("CREATE TABLE U(I INT PRIMARY KEY)"));
        assertArrayEquals(new int[] {1, 3, 0, 2}, batch(s, "INSERT INTO U VALUES (1)",
            "INSERT INTO U SELECT X + 1 FROM SYSTEM_RANGE(1, 3)", "CREATE INDEX UI ON U(I)", "DELETE FROM U WHERE I > 2"));
        BatchUpdateException b = assertThrows(BatchUpdateException.class,
            () -> batch(s, "UPDATE U SET I = I + 10", "INSERT INTO U VALUES (11)", "DELETE FROM U"));
        assertArrayEquals(new int[] {2}, b.getUpdateCounts());
        assertEquals("23505", b.getSQLState());
        assertFalse(s.execute("UPDATE U SET I = I - 10"));
        assertEquals(2, s.getUpdateCount());
        assertEquals(-90002, assertThrows(SQLException.class, () -> s.executeQuery("DELETE FROM U")).getErrorCode());   // not run
        assertEquals(-90001, assertThrows(SQLException.class, () -> s.executeUpdate("SELECT * FROM U")).getErrorCode());
        assertTrue(s.execute("SELECT * FROM U ORDER BY I"));
        assertEquals(-1, s.getUpdateCount());
        assertEquals(List.of(1, 2), rows(s.getResultSet()));
        assertFalse(s.execute("SET @Z = 5"));   // a statement type that needs no client action
        assertEquals(List.of(5), rows(s.executeQuery("SELECT @Z")));
        SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM NOPE"));
        assertEquals("42S02", e.getSQLState());
        assertTrue(e.getMessage().contains("NOPE"), e.getMessage());
        assertEquals(-22002, assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM U WHERE I = ?")).getErrorCode());
        s.close();
        assertThrows(SQLException.class, () -> s.executeQuery("SELECT 1"));
    }

    @Test
    void everyKindThroughTheGettersOfItsColumnClass() throws Exception {
        java.sql.Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE K(A CHAR(3), B VARCHAR(19), C NCHAR(4), D NVARCHAR(5), E DECIMAL(7,2), F NUMERIC(5), "
            + "G INTEGER, H SMALLINT, I BIGINT, J TINYINT, L REAL, M DOUBLE, V FLOAT, N BOOLEAN, O DATE, P TIME(3), "
            + "Q TIMESTAMP(2), R INTERVAL YEAR TO MONTH, S INTERVAL DAY TO SECOND(3), T BINARY(4), U VARBINARY(6))");
        s.executeUpdate("INSERT INTO K VALUES ('1', '2024-01-02 03:04:05', 'é€', 'ß€x', -12345.67, 54321, -7, 300, 9000000000, "
            + "12, 1.5, -2.25, 0.1, TRUE, DATE '2024-02-29', TIME '12:34:56.789', TIMESTAMP '2024-02-29 01:02:03.45', "
            + "INTERVAL '-1-2' YEAR TO MONTH, INTERVAL '2 01:30:00.5' DAY TO SECOND, X'1234', X'CAFE')");
        s.executeUpdate("INSERT INTO K (A) VALUES ('z')");
        java.sql.ResultSet r = s.executeQuery("SELECT * FROM K ORDER BY A");
        assertTrue(r.next());
        Object[] objects = {"1  ", "2024-01-02 03:04:05", "é€  ", "ß€x", new BigDecimal("-12345.67"), new BigDecimal(54321), -7, 300,
            9000000000L, 12, 1.5f, -2.25, 0.1, true, Date.valueOf("2024-02-29"), Time.valueOf("12:34:56"),
            Timestamp.valueOf("2024-02-29 01:02:03.45"), "-1-02", "2 01:30:00.500", new byte[] {0x12, 0x34, 0, 0}, new byte[] {-54, -2}};
        StringBuilder strings = new StringBuilder();
        for (int i = 1; i <= objects.length; i++) {
            assertTrue(Objects.deepEquals(objects[i - 1], r.getObject(i)), i + ": " + r.getObject(i));
            strings.append(r.getString(i)).append('|');
            assertFalse(r.wasNull());
        }
        assertEquals("1  |2024-01-02 03:04:05|é€  |ß€x|-12345.67|54321|-7|300|9000000000|12|1.5|-2.25|0.1|TRUE|2024-02-29|"
            + "12:34:56.789|2024-02-29 01:02:03.45|-1-02|2 01:30:00.500|12340000|CAFE|", strings.toString());
        assertEquals(6, r.getMetaData().getColumnDisplaySize(18));   // -YY-MM
        // characters
        assertEquals(1, r.getInt("A"));
        assertEquals("1  ", new String(r.getAsciiStream("A").readAllBytes(), StandardCharsets.ISO_8859_1));
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), r.getTimestamp("B"));
        assertEquals(Time.valueOf("03:04:05"), r.getTime("B"));
        r.clearWarnings();
        assertEquals(Date.valueOf("2024-01-02"), r.getDate("B"));
        assertEquals(-22040, r.getWarnings().getErrorCode());   // the time part was dropped
        assertFalse(r.getBoolean("B"));
        char[] chars = new char[4];
        assertEquals(4, r.getCharacterStream("C").read(chars));
        assertEquals("é€  ", new String(chars));
        java.io.Reader d = r.getCharacterStream("D");
        assertEquals('ß', d.read());
        d.mark(1);
        assertEquals('€', d.read());
        d.reset();
        assertEquals('€', d.read());
        assertEquals("ß€x", new String(r.getUnicodeStream("D").readAllBytes(), StandardCharsets.UTF_16BE));
        // numbers
        assertEquals(-12345, r.getInt("E"));
        assertEquals(-12345L, r.getLong("E"));
        assertEquals(-12345, r.getShort("E"));
        assertEquals(-22047, assertThrows(SQLException.class, () -> r.getByte("E")).getErrorCode());
        assertEquals(-12345.67, r.getDouble("E"));
        assertEquals(-12345.67f, r.getFloat("E"));
        assertEquals(new BigDecimal("-12345.7"), r.getBigDecimal("E", 1));
        assertEquals(new BigDecimal("54321"), r.getBigDecimal("F"));
        assertEquals(-7, r.getByte("G"));
        assertEquals(0.1, r.getDouble("V"));
        assertTrue(r.getBoolean("N"));
        assertEquals(1, r.getInt("N"));
        // dates, times, intervals, binaries
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        assertEquals(Date.valueOf("2024-02-29"), r.getDate("O", utc));
        assertEquals(Timestamp.valueOf("2024-02-29 00:00:00"), r.getTimestamp("O"));
        assertTrue(r.getTimestamp("P").toString().endsWith(" 12:34:56.789"));
        assertEquals(Date.valueOf("2024-02-29"), r.getDate("Q"));
        assertEquals(Time.valueOf("01:02:03"), r.getTime("Q"));
        assertArrayEquals(new byte[] {-54, -2}, r.getBinaryStream("U").readAllBytes());
        assertArrayEquals(new byte[] {-54, -2}, r.getBytes("U"));
        for (String refused : new String[] {"O", "R", "T"}) {
            assertEquals(-22006, assertThrows(SQLException.class, () -> r.getBigDecimal(refused, 2)).getErrorCode());
            assertEquals(-22006, assertThrows(SQLException.class, () -> r.getLong(refused)).getErrorCode());
        }
        // the NULL row: each getter reports its own column's NULL
        assertTrue(r.next());
        for (int i = 2; i <= objects.length; i++) {
            assertEquals("z  ", r.getString(1));
            assertNull(r.getObject(i), "" + i);
            assertTrue(r.wasNull(), "" + i);
        }
        assertNull(r.getDate("O", utc));
        assertNull(r.getTime("P", utc));
        assertNull(r.getTimestamp("Q", utc));
        assertEquals(0, r.getInt("G"));
        assertTrue(r.wasNull());
        assertFalse(r.next());
        java.sql.ResultSet micro = s.executeQuery("SELECT TIMESTAMP '1970-01-01 00:00:00.000001'");
        assertTrue(micro.next());
        assertEquals(1000, micro.getTimestamp(1, utc).getNanos());   // the calendar keeps the nanos
    }

    @Test
    void maxRowsFetchSizeAndWarnings() throws SQLException {
        java.sql.Statement s = c.createStatement();
        s.setMaxRows(3);
        assertEquals(List.of(1, 2, 3), rows(s.executeQuery("SELECT I FROM N ORDER BY I")));
        s.setMaxRows(0);
        s.setFetchSize(2);
        assertEquals(9, rows(s.executeQuery("SELECT I FROM N")).size());
        java.sql.ResultSet chosen = s.executeQuery("SELECT I FROM N");
        chosen.setFetchSize(0);   // the driver chooses
        assertEquals(9, rows(chosen).size());
        java.sql.ResultSet wide = s.executeQuery("SELECT X, CAST(X AS CHAR(4000)) FROM SYSTEM_RANGE(1, 20)");
        assertTrue(wide.next());
        wide.setFetchSize(20);   // the next rows need more room than the first two
        assertEquals(19, rows(wide).size());
        s.setMaxFieldSize(1);
        java.sql.ResultSet r = s.executeQuery("SELECT V FROM N WHERE I = 9");
        assertTrue(r.next());
        assertEquals("n", r.getString(1));
        assertEquals("01004", s.getWarnings().getSQLState());   // the server cut the value
        r.close();
        assertTrue(r.isClosed());
        assertThrows(SQLException.class, r::next);
    }

    @Test
    void scrollableResultSetMoves() throws SQLException {
        java.sql.Statement s = c.createStatement(java.sql.ResultSet.TYPE_SCROLL_SENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
        s.setFetchSize(3);
        java.sql.ResultSet r = s.executeQuery("SELECT I FROM N ORDER BY I");
        assertEquals(-22063, c.getWarnings().getErrorCode());   // served as insensitive
        assertTrue(r.last());
        assertEquals(9, r.getInt(1));
        assertEquals(9, r.getRow());
        assertTrue(r.first());
        assertEquals(1, r.getInt(1));
        assertTrue(r.absolute(5));
        assertTrue(r.relative(-2));
        assertEquals(3, r.getInt(1));
        assertTrue(r.previous());
        assertEquals(2, r.getInt(1));
        assertTrue(r.absolute(-2));
        assertEquals(8, r.getInt(1));
        assertFalse(r.relative(5));
        assertTrue(r.isAfterLast());
        assertTrue(r.previous());
        assertEquals(9, r.getInt(1));
        r.beforeFirst();
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9), rows(r));
        assertFalse(r.absolute(10));
        s.setFetchSize(5);
        s.setFetchDirection(java.sql.ResultSet.FETCH_UNKNOWN);   // the window is centred on the row, from row 1 at the lowest
        r = s.executeQuery("SELECT I FROM N ORDER BY I");
        assertTrue(r.last());
        assertTrue(r.absolute(1));
        assertEquals(1, r.getInt(1));
        s.setFetchSize(1);
        r = s.executeQuery("SELECT X, CAST(X AS CHAR(4000)) FROM SYSTEM_RANGE(1, 20)");
        r.setFetchSize(20);
        assertTrue(r.last());   // one row, then a window of twenty wide rows
        assertTrue(r.first());
        assertEquals(1, r.getInt(1));
        s.setMaxRows(4);
        r = s.executeQuery("SELECT I FROM N ORDER BY I");
        assertTrue(r.absolute(-1));
        assertEquals(4, r.getInt(1));
        assertFalse(s.executeQuery("SELECT I FROM N WHERE I > 9").absolute(-5));
        s.setMaxRows(50);   // more than the nine rows
        r = s.executeQuery("SELECT I FROM N ORDER BY I");
        assertTrue(r.last());
        assertEquals(9, r.getInt(1));
    }

    @Test
    void metaDataNamesTypesAndTables() throws SQLException {
        java.sql.ResultSet r = c.createStatement().executeQuery("SELECT I, V AS VEE, I * 2, CAST(1 AS TINYINT) FROM N ORDER BY I");
        java.sql.ResultSetMetaData m = r.getMetaData();
        assertEquals(4, m.getColumnCount());
        assertEquals("VEE", m.getColumnName(2));
        Statistics before = ((Connection) c).getStatistics().copy();
        assertEquals(Types.INTEGER, m.getColumnType(1));
        assertTrue(Statistics.difference(((Connection) c).getStatistics(), before).toString().contains("Total requests: 1\n"));   // the descriptions, once
        assertEquals(Types.VARCHAR, m.getColumnType(2));
        assertEquals(Types.TINYINT, m.getColumnType(4));
        assertEquals("CHARACTER VARYING(8)", m.getColumnTypeName(2));
        assertEquals("TINYINT", m.getColumnTypeName(4));   // a domain's name, through the describe request
        assertEquals(10, m.getPrecision(1));
        assertEquals(8, m.getPrecision(2));
        assertEquals(java.sql.ResultSetMetaData.columnNoNulls, m.isNullable(1));
        assertEquals(java.sql.ResultSetMetaData.columnNullable, m.isNullable(2));
        assertEquals("N", m.getTableName(2));
        assertEquals("PUBLIC", m.getSchemaName(2));
        assertEquals("EXECDB", m.getCatalogName(2));
        assertEquals("", m.getTableName(3));
        assertFalse(m.isReadOnly(1));
        assertTrue(m.isReadOnly(3));
        assertEquals("java.lang.Integer", m.getColumnClassName(1));
        assertTrue(r.next());
        assertEquals("n1", r.getString("N.VEE"));
        assertEquals(1, r.getInt("PUBLIC.N.I"));
    }
}
