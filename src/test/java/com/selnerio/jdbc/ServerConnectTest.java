package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connecting (D6), -ping (D4) and the session settings and transactions (D15) against the server stand-in. */
class ServerConnectTest extends StandIn {
    @BeforeAll
    static void start() throws Exception {
        serve("CONNECTDB", "PINGDB", "TXDB", "GONEDB");
    }

    /** A second connection to the stand-in's H2 database, outside the driver. */
    static java.sql.Connection witness(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + database, "sa", "");
    }

    /** The isolation levels of the database's other sessions, i.e. the stand-in's. */
    static String otherSessions(java.sql.Connection w) throws SQLException {
        ResultSet r = w.createStatement().executeQuery("SELECT COALESCE(LISTAGG(ISOLATION_LEVEL), '') "
                + "FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()");
        r.next();
        return r.getString(1);
    }

    @Test
    void connectsThroughDriverManagerAndLogsOut() throws SQLException {
        try (java.sql.Connection w = witness("CONNECTDB")) {
            java.sql.Connection c = connect("connectdb");
            assertEquals("REPEATABLE READ", otherSessions(w));
            c.close();
            assertTrue(c.isClosed());
            assertEquals("", otherSessions(w));
        }
    }

    @Test
    void pingPrintsProductAndTenRoundTrips() {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            Driver.main(new String[] {"-ping", url("PINGDB")});
        } finally {
            System.setOut(out);
        }
        String s = b.toString();
        assertTrue(s.contains("getDatabaseProductName():    Selnerio SQL Engine"), s);
        assertEquals(10, s.lines().filter(l -> l.matches(" *\\d+ +\\d+ ms")).count(), s);
        assertTrue(s.matches("(?s).*avg +\\d+ ms +min +\\d+ ms +max +\\d+ ms.*"), s);
    }

    @Test
    void settingsAndTransactionsReachTheServer() throws SQLException {
        try (java.sql.Connection c = connect("TXDB"); java.sql.Connection w = witness("TXDB");
             java.sql.Connection d = connect("TXDB")) {
            c.setAutoCommit(false);
            c.createStatement().executeUpdate("CREATE TABLE T(A INT)");
            c.createStatement().executeUpdate("INSERT INTO T VALUES (1)");
            assertEquals(0, rows(d));
            c.commit();
            assertEquals(1, rows(d));
            c.createStatement().executeUpdate("INSERT INTO T VALUES (2)");
            c.rollback();
            assertEquals(1, rows(d));
            c.setTransactionIsolation(java.sql.Connection.TRANSACTION_SERIALIZABLE);
            c.setReadOnly(true);
            c.commit(); // sends the changed settings, which the stand-in checks
            assertTrue(otherSessions(w).contains("SERIALIZABLE"));
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO T VALUES (3)"));
            assertEquals("25006", e.getSQLState());
            java.sql.Statement s = d.createStatement();   // program ident A entered twice and left once
            for (String sql : new String[] {"CONNECT A", "CONNECT B", "CONNECT A", "COMMIT"})
                s.execute(sql);
            assertEquals(1, rows(d));
        }
    }

    @Test
    void refusesADatabaseItDoesNotServe() {
        SQLException e = assertThrows(SQLException.class, () -> connect("NOSUCH"));
        assertEquals(-18901, e.getErrorCode());
        assertEquals("HY000", e.getSQLState()); // no session yet, so no error text: the driver's own state
    }

    @Test
    void serverErrorReachesTheCallerWithTextAndState() throws SQLException {
        java.sql.Connection c = connect("GONEDB");
        witness("GONEDB").createStatement().execute("SHUTDOWN");
        SQLException e = assertThrows(SQLException.class, c::commit);
        assertEquals(-90121, e.getErrorCode());
        assertEquals("90121", e.getSQLState());
        assertTrue(e.getMessage().startsWith("Database is already closed"), e.getMessage());
        c.close();
    }

    private static int rows(java.sql.Connection d) throws SQLException {
        java.sql.ResultSet r = d.createStatement().executeQuery("SELECT COUNT(*) FROM T");
        r.next();
        return r.getInt(1);
    }
}
