package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringJoiner;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class DriverUrlTest {

    private final Driver driver = new Driver();

    /** protocol|serverName|portNumber|databaseName|user|password as getPropertyInfo lists them. */
    private String info(String url, Properties props) throws SQLException {
        StringJoiner j = new StringJoiner("|");
        for (DriverPropertyInfo p : driver.getPropertyInfo(url, props))
            j.add(p.value);
        return j.toString();
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
        "jdbc:selnerio://usr:pwd@host:1360/cat; |host|1360|cat|usr|pwd",
        "jdbc:SELNERIO:tcp://h:1/d; tcp|h|1|d||",
        "jdbc:selnerio:cat; |localhost|1360|cat||",
        "jdbc:selnerio:tcp:cat; tcp|||cat||",
        "jdbc:selnerio://u@[::1]:99/db?password=p&user=x; |::1|99|db|u|p",
    })
    void urlForms(String url, String expected) throws SQLException {
        assertEquals(expected.replace(" ", ""), info(url, new Properties()));
    }

    @Test
    void urlPartsOverrideTheCallersProperties() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", "given");
        props.setProperty("portNumber", "7");
        assertEquals("|h|1|d|given|", info("jdbc:selnerio://h:1/d", props));
        assertEquals("|h|7|d|given|", info("jdbc:selnerio://h/d", props));
    }

    @Test
    void foreignUrlsAreNotAccepted() throws SQLException {
        assertNull(driver.getPropertyInfo("jdbc:selnerXX://h/d", new Properties()));
        assertNull(driver.connect("jdbc:selner", new Properties()));
    }

    @Test
    void connectFailsWithTheDriversErrors() {
        // No database name: -22091 before any network use.
        assertEquals(-22091, assertThrows(SQLException.class,
                () -> driver.connect("jdbc:selnerio://h:1/", new Properties())).getErrorCode());
        // Any protocol but tcp goes to the native transport, which needs the mimcomm library.
        assertEquals(-22017, assertThrows(SQLException.class,
                () -> driver.connect("jdbc:selnerio:nativetcp://h:1/d", new Properties())).getErrorCode());
    }
}
