package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import dbstandin.Server;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connecting (D6), -ping (D4) and the session settings and transactions (D15) against the server stand-in. */
class ServerConnectTest {
    static Server server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new Server(0, "CONNECTDB").start();
        url = "jdbc:selnerio://user:password@localhost:" + server.getPort() + "/";
        Class.forName("com.selnerio.jdbc.Driver");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    /** The stand-in's own H2 database, looked at from outside the driver. */
    static java.sql.Connection witness() throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:CONNECTDB", "sa", "");
    }

    static int rows(java.sql.Connection w) throws SQLException {
        ResultSet r = w.createStatement().executeQuery("SELECT COUNT(*) FROM T");
        r.next();
        return r.getInt(1);
    }

    @Test
    void connectAndClose() throws SQLException {
        java.sql.Connection c = DriverManager.getConnection(url + "connectdb");
        assertFalse(c.isClosed());
        c.close();
        assertTrue(c.isClosed());
    }

    @Test
    void pingPrintsProductAndRoundTrips() {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            Driver.main(new String[] {"-ping", url + "CONNECTDB"});
        } finally {
            System.setOut(out);
        }
        String s = b.toString();
        assertTrue(s.contains("getDatabaseProductName():    Selnerio SQL Engine"), s);
        assertTrue(s.contains("getDatabaseProductVersion(): 01.00.0000 Selnerio SQL Engine 1.0.0"), s);
        assertTrue(s.matches("(?s).*avg +\\d+ ms +min +\\d+ ms +max +\\d+ ms.*"), s);
    }

    @Test
    void refusesDatabaseItDoesNotServe() {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "NOSUCH"));
        assertEquals(-18901, e.getErrorCode());
        assertNotNull(e.getSQLState());
    }

    @Test
    void serverErrorCarriesTextAndState() throws SQLException {
        try (java.sql.Connection c = DriverManager.getConnection(url + "CONNECTDB")) {
            c.setTransactionIsolation(java.sql.Connection.TRANSACTION_NONE);
            SQLException e = assertThrows(SQLException.class, c::commit);
            assertEquals(-90008, e.getErrorCode());
            assertEquals("90008", e.getSQLState());
            assertTrue(e.getMessage().contains("isolation"), e.getMessage());
        }
    }

    @Test
    void autoCommitOffCommitAndRollback() throws SQLException {
        try (java.sql.Connection c = DriverManager.getConnection(url + "CONNECTDB"); java.sql.Connection w = witness()) {
            c.createStatement().executeUpdate("CREATE TABLE T(A INT)");
            c.setAutoCommit(false);
            c.createStatement().executeUpdate("INSERT INTO T VALUES (1)");
            assertEquals(0, rows(w));
            c.commit();
            assertEquals(1, rows(w));
            c.createStatement().executeUpdate("INSERT INTO T VALUES (2)");
            c.rollback();
            assertEquals(1, rows(w));
        }
    }

    @Test
    void isolationAndReadOnlyReachTheServer() throws SQLException {
        try (java.sql.Connection c = DriverManager.getConnection(url + "CONNECTDB"); java.sql.Connection w = witness()) {
            c.setTransactionIsolation(java.sql.Connection.TRANSACTION_SERIALIZABLE);
            c.setReadOnly(true);
            c.commit(); // changed settings go out before the next request
            ResultSet r = w.createStatement().executeQuery(
                    "SELECT ISOLATION_LEVEL FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()");
            assertTrue(r.next());
            assertEquals("SERIALIZABLE", r.getString(1));
            assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("CREATE TABLE RO(A INT)"));
        }
    }
}
