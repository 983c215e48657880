package com.selnerio.jdbc;

import dbstandin.Server;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;

/** The stand-in server a test class starts in its @BeforeAll, and its driver connection c if it opens one; both closed after the class. */
abstract class StandIn {
    static Server server;
    static java.sql.Connection c;

    static void serve(String... databases) throws Exception {
        server = new Server(0, databases).start();
        c = null;
    }

    static String url(String database) {
        return "jdbc:selnerio://user:password@localhost:" + server.getPort() + "/" + database;
    }

    static java.sql.Connection connect(String database) throws SQLException {
        return DriverManager.getConnection(url(database));
    }

    @AfterAll
    static void stop() throws Exception {
        if (c != null)
            c.close();
        server.close();
    }
}
