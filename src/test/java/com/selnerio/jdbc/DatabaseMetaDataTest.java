package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DatabaseMetaData (D17): catalog queries over the server's system views, capabilities from its settings table. */
class DatabaseMetaDataTest extends StandIn {
    static java.sql.DatabaseMetaData md;

    @BeforeAll
    static void start() throws Exception {
        serve("METADB");
        try (java.sql.Connection h2 = DriverManager.getConnection("jdbc:h2:mem:METADB", "sa", "")) {
            h2.createStatement().execute("CREATE SCHEMA SHOP;"
                + "CREATE TABLE SHOP.CUSTOMER(ID INT PRIMARY KEY, NAME VARCHAR(40) NOT NULL, RATE DECIMAL(5,2) DEFAULT 1.5);"
                + "CREATE UNIQUE INDEX CUSTOMER_NAME ON SHOP.CUSTOMER(NAME DESC);"
                + "CREATE TABLE SHOP.ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, CONSTRAINT ORDERS_CUSTOMER"
                + " FOREIGN KEY(CUSTOMER_ID) REFERENCES SHOP.CUSTOMER(ID) ON DELETE CASCADE);"
                + "CREATE ALIAS SHOP.TWICE FOR 'java.lang.Math.multiplyExact(int,int)'");
        }
        c = connect("METADB");
        md = c.getMetaData();
    }

    /** The named columns of every row, a row per line. */
    static String rows(ResultSet r, String... columns) throws SQLException {
        StringBuilder s = new StringBuilder();
        while (r.next())
            for (int i = 0; i < columns.length; i++)
                s.append(r.getString(columns[i])).append(i < columns.length - 1 ? " " : "\n");
        r.close();
        return s.toString();
    }

    @Test
    void tablesAndColumns() throws SQLException {
        assertEquals("SHOP CUSTOMER TABLE\nSHOP ORDERS TABLE\n",
            rows(md.getTables(null, "SHOP", "%", null), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
        // CUST% is sent as begins(...); a type list the table is not in leaves nothing.
        assertEquals("CUSTOMER\n", rows(md.getTables(null, "SHOP", "CUST%", new String[] {"TABLE"}), "TABLE_NAME"));
        assertEquals("", rows(md.getTables(null, "SHOP", "CUST%", new String[] {"VIEW"}), "TABLE_NAME"));
        assertEquals("ID 4 INTEGER 32 0 null 1\nNAME 12 CHARACTER VARYING 40 0 null 2\nRATE 2 NUMERIC 5 1 1.5 3\n",
            rows(md.getColumns(null, "SHOP", "CUSTOMER", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                "NULLABLE", "COLUMN_DEF", "ORDINAL_POSITION"));
        assertEquals("NAME\n", rows(md.getColumns(null, "SHOP", "CUSTOMER", "N_ME"), "COLUMN_NAME"));
    }

    @Test
    void keysAndIndexes() throws SQLException {
        assertEquals("ORDERS ID 1\n", rows(md.getPrimaryKeys(null, "SHOP", "ORDERS"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
        String key = "CUSTOMER ID ORDERS CUSTOMER_ID 1 0 ORDERS_CUSTOMER\n";
        String[] keyColumns = {"PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "DELETE_RULE", "FK_NAME"};
        assertEquals(key, rows(md.getImportedKeys(null, "SHOP", "ORDERS"), keyColumns));
        assertEquals(key, rows(md.getExportedKeys(null, "SHOP", "CUSTOMER"), keyColumns));
        assertEquals(key, rows(md.getCrossReference(null, "SHOP", "CUSTOMER", null, "SHOP", "ORDERS"), keyColumns));
        assertEquals("", rows(md.getImportedKeys(null, "SHOP", "CUSTOMER"), keyColumns));
        assertEquals("NAME D\nID A\n", rows(md.getIndexInfo(null, "SHOP", "CUSTOMER", false, false), "COLUMN_NAME", "ASC_OR_DESC"));
        assertEquals("0 ID\n1 CUSTOMER_ID\n", rows(md.getIndexInfo(null, "SHOP", "ORDERS", false, false), "NON_UNIQUE", "COLUMN_NAME"));
        assertEquals("0 ID\n", rows(md.getIndexInfo(null, "SHOP", "ORDERS", true, false), "NON_UNIQUE", "COLUMN_NAME"));
    }

    @Test
    void proceduresAndTheirColumns() throws SQLException {
        assertEquals("SHOP TWICE 2\n", rows(md.getProcedures(null, "SHOP", "%"), "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
        assertEquals("P1 1 4\nP2 1 4\nRESULT 5 4\n", rows(md.getProcedureColumns(null, "SHOP", "TWICE", null),
            "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE").lines().sorted().map(l -> l + "\n").reduce("", String::concat));
    }

    @Test
    void typesSchemasAndCatalogs() throws SQLException {
        String types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE", "PRECISION");
        assertTrue(types.contains("INTEGER 4 32\nSMALLINT 5 16\n"), types);
        assertTrue(types.indexOf("CHARACTER VARYING 12") < types.indexOf("BOOLEAN 16"), types); // by DATA_TYPE
        assertEquals("INFORMATION_SCHEMA\nPUBLIC\nSELNERIO\nSHOP\n", rows(md.getSchemas(), "TABLE_SCHEM"));
        assertEquals("", rows(md.getCatalogs(), "TABLE_CAT"));
        c.createStatement().execute("CREATE DOMAIN SHOP.MONEY AS DECIMAL(9,2)");
        assertEquals("SHOP MONEY 2001 2\n", rows(md.getUDTs(null, "SHOP", null, null), "TYPE_SCHEM", "TYPE_NAME", "DATA_TYPE", "BASE_TYPE"));
    }

    @Test
    void capabilitiesComeFromTheServerSettings() throws SQLException {
        assertEquals("\"", md.getIdentifierQuoteString());
        assertEquals(java.sql.Connection.TRANSACTION_READ_COMMITTED, md.getDefaultTransactionIsolation());
        assertTrue(md.supportsTransactionIsolationLevel(java.sql.Connection.TRANSACTION_SERIALIZABLE));
        assertTrue(md.getSQLKeywords().contains("LIMIT"), md.getSQLKeywords());
        assertTrue(md.storesUpperCaseIdentifiers());
        assertTrue(md.dataDefinitionCausesTransactionCommit());
        assertTrue(md.getNumericFunctions().startsWith("ABS,ACOS,ASIN,ATAN,ATAN2,"), md.getNumericFunctions());
        assertTrue(md.supportsConvert(java.sql.Types.INTEGER, java.sql.Types.VARCHAR));
        assertEquals("Selnerio SQL Engine", md.getDatabaseProductName()); // from the server's flags
    }
}
