package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.h2.tools.SimpleResultSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Prepared statements and batches (D13), callable statements (D14), START/COMMIT in SQL (D15), parameter metadata (D16). */
public class PreparedCallTest extends StandIn {
    static java.sql.Statement s;

    @BeforeAll
    static void start() throws Exception {
        serve("PREPDB");
        c = connect("PREPDB");
        s = c.createStatement();
        s.executeUpdate("CREATE TABLE N(I INT NOT NULL PRIMARY KEY, V VARCHAR(8))");
        assertEquals(9, s.executeUpdate("INSERT INTO N SELECT X, 'n' || X FROM SYSTEM_RANGE(1, 9)"));
    }

    /** The routines the CALL test runs inside H2. */
    public static int addOne(int a) {
        return a + 1;
    }

    /** Returns the summed lengths, and the two arguments swapped through the columns named after them. */
    public static java.sql.ResultSet swap(java.sql.Connection h2, String a, String b) throws SQLException {
        SimpleResultSet r = new SimpleResultSet();
        r.addColumn("LENGTHS", Types.INTEGER, 10, 0);
        r.addColumn("P1", Types.VARCHAR, 10, 0);
        r.addColumn("P2", Types.VARCHAR, 10, 0);
        if (!h2.getMetaData().getURL().equals("jdbc:columnlist:connection"))
            r.addRow(a.length() + b.length(), b, a);
        return r;
    }

    static String rows(java.sql.ResultSet r) throws SQLException {
        StringBuilder b = new StringBuilder();
        while (r.next())
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++)
                b.append(r.getString(i)).append(i < r.getMetaData().getColumnCount() ? "|" : "\n");
        return b.toString();
    }

    @Test
    void insertOfEveryKindAndAgainWithNewValues() throws SQLException {
        s.executeUpdate("CREATE TABLE K(A CHAR(3), B VARCHAR(19), C NCHAR(4), D NVARCHAR(5), E DECIMAL(7,2), F NUMERIC(5), "
            + "G INTEGER, H SMALLINT, I BIGINT, J TINYINT, L REAL, M DOUBLE, V FLOAT, O BOOLEAN, P DATE, Q TIME(3), "
            + "R TIMESTAMP(2), S INTERVAL YEAR TO MONTH, T INTERVAL DAY TO SECOND(3), U BINARY(4), W VARBINARY(6))");
        java.sql.PreparedStatement p = c.prepareStatement("INSERT INTO K VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        p.setString(1, "ab");
        p.setString(2, "x y");
        p.setString(3, "é");
        p.setNString(4, "ßé");
        p.setBigDecimal(5, new BigDecimal("-12345.67"));
        p.setLong(6, 54321);
        p.setInt(7, -7);
        p.setShort(8, (short) 300);
        p.setLong(9, 9000000000L);
        p.setByte(10, (byte) 12);
        p.setFloat(11, 1.5f);
        p.setDouble(12, -2.25);
        p.setDouble(13, 0.1);
        p.setBoolean(14, true);
        p.setDate(15, Date.valueOf("2024-02-29"));
        p.setTime(16, Time.valueOf("12:34:56"));
        p.setTimestamp(17, Timestamp.valueOf("2024-02-29 01:02:03.45"));
        p.setString(18, "-1-2");
        p.setString(19, "2 01:30:00.5");
        p.setBytes(20, new byte[] {1, 2});
        p.setBytes(21, new byte[] {-54, -2});
        assertEquals(1, p.executeUpdate());
        p.setString(1, "z");
        assertEquals(-22094, assertThrows(SQLException.class, () -> p.setString(14, "  ")).getErrorCode());   // no boolean text
        for (int i = 2; i <= 21; i++)
            p.setNull(i, Types.NULL);
        p.setInt(7, 8);
        assertEquals(1, p.executeUpdate());
        assertEquals("ab |x y|é   |ßé|-12345.67|54321|-7|300|9000000000|12|1.5|-2.25|0.1|TRUE|2024-02-29|12:34:56.000|"
            + "2024-02-29 01:02:03.45|-1-02|2 01:30:00.500|01020000|CAFE\n"
            + "z  |null|null|null|null|null|8|null|null|null|null|null|null|null|null|null|null|null|null|null|null\n",
            rows(s.executeQuery("SELECT * FROM K ORDER BY A")));
        p.setNString(4, "Ωμ€字");
        p.setAsciiStream(2, new java.io.ByteArrayInputStream("ascii text".getBytes()), 10);
        assertEquals(1, p.executeUpdate());
        assertEquals("null|null\nx y|ßé\nascii text|Ωμ€字\n", rows(s.executeQuery("SELECT B, D FROM K ORDER BY D")));
        // with a calendar: the caller's values stay as given, so a second bind writes the same row, and
        // they read back through the calendar; a NULL value binds NULL
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-05:00"));
        Date d = Date.valueOf("2024-02-29");
        Time t = Time.valueOf("12:34:56");
        Timestamp ts = Timestamp.valueOf("2024-02-29 01:02:03.45");
        java.sql.PreparedStatement k = c.prepareStatement("INSERT INTO K(A, P, Q, R) VALUES ('cal', ?, ?, ?)");
        for (int i = 0; i < 3; i++) {
            k.setDate(1, i < 2 ? d : null, cal);
            k.setTime(2, i < 2 ? t : null, cal);
            k.setTimestamp(3, i < 2 ? ts : null, cal);
            assertEquals(1, k.executeUpdate());
        }
        assertEquals(List.of(Date.valueOf("2024-02-29"), Time.valueOf("12:34:56"), Timestamp.valueOf("2024-02-29 01:02:03.45")),
            List.of(d, t, ts));
        java.sql.ResultSet r = s.executeQuery("SELECT P, Q, R FROM K WHERE A = 'cal' ORDER BY P");
        for (int i = 0; i < 3; i++) {
            assertTrue(r.next());
            assertEquals(i > 0 ? List.of(d, t, ts) : Arrays.asList(null, null, null),
                Arrays.asList(r.getDate(1), r.getTime(2, cal), r.getTimestamp(3, cal)));
        }
    }

    @Test
    void queryWithParametersForwardAndScrolling() throws SQLException {
        java.sql.PreparedStatement p = c.prepareStatement("SELECT I, V FROM N WHERE I > ? AND V <> ? ORDER BY I");
        p.setInt(1, 5);
        p.setString(2, "n7");
        assertEquals("6|n6\n8|n8\n9|n9\n", rows(p.executeQuery()));
        p.setInt(1, 7);
        assertEquals("8|n8\n9|n9\n", rows(p.executeQuery()));
        java.sql.PreparedStatement open = c.prepareStatement("SELECT COUNT(*) FROM SYSTEM_RANGE(1, ?)");   // a type the SQL leaves open
        open.setInt(1, 2);
        assertEquals("2\n", rows(open.executeQuery()));
        java.sql.PreparedStatement q = c.prepareStatement("SELECT I FROM N WHERE I < ? ORDER BY I",
            java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
        q.setInt(1, 4);
        java.sql.ResultSet r = q.executeQuery();
        assertTrue(r.last());
        assertEquals(3, r.getRow());
        assertEquals(3, r.getInt(1));
        assertEquals(-22031, assertThrows(SQLException.class, c.prepareStatement("SELECT V FROM N WHERE I = ?")::executeQuery)
            .getErrorCode());   // a parameter never set
    }

    @Test
    void batchCountsInRowOrderAndAFailingRow() throws SQLException {
        s.executeUpdate("CREATE TABLE B(I INT PRIMARY KEY, V VARCHAR(8))");
        java.sql.PreparedStatement p = c.prepareStatement("INSERT INTO B VALUES (?, ?)");
        for (int i : new int[] {20, 21, 22}) {
            p.setInt(1, i);
            p.setString(2, "b" + i);
            p.addBatch();
        }
        assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
        p.setInt(1, 19);
        p.setString(2, "b19");
        assertEquals(1, p.executeUpdate());   // one row after a batch sends the values just set
        java.sql.PreparedStatement u = c.prepareStatement("UPDATE B SET V = ? WHERE I >= ?");
        for (int i : new int[] {21, 22, 30}) {
            u.setString(1, "u" + i);
            u.setInt(2, i);
            u.addBatch();
        }
        assertArrayEquals(new int[] {2, 1, 0}, u.executeBatch());
        for (int i : new int[] {23, 24, 23, 25}) {
            p.setInt(1, i);
            p.setString(2, "b" + i);
            p.addBatch();
        }
        BatchUpdateException e = assertThrows(BatchUpdateException.class, p::executeBatch);
        assertArrayEquals(new int[] {1, 1}, e.getUpdateCounts());
        assertEquals("23505", e.getSQLState());
        assertEquals("19|b19\n20|b20\n21|u21\n22|u22\n23|b23\n24|b24\n", rows(s.executeQuery("SELECT * FROM B ORDER BY I")));
    }

    @Test
    void callWithInOutAndInOutParameters() throws SQLException {
        s.execute("CREATE ALIAS ADD_ONE FOR \"com.selnerio.jdbc.PreparedCallTest.addOne\"");
        s.execute("CREATE ALIAS SWAP FOR \"com.selnerio.jdbc.PreparedCallTest.swap\"");
        s.execute("CREATE ALIAS TWICE AS $$ int twice(int x) { return 2 * x; } $$");   // the ';' inside $$ ... $$ ends nothing
        java.sql.CallableStatement f = c.prepareCall("{? = call ADD_ONE(?)}");
        f.setInt(2, 41);
        assertEquals(-22051, assertThrows(SQLException.class, f::execute).getErrorCode());   // OUT not registered
        f.registerOutParameter(1, Types.INTEGER);
        assertEquals(1, f.executeUpdate());   // the rows run, not the OUT bytes
        assertEquals(42, f.getInt(1));
        f.setInt(2, -1);
        f.execute();
        assertEquals(0, f.getObject(1));
        f.setNull(2, Types.INTEGER);
        f.execute();
        assertNull(f.getObject(1));   // SQL NULL, as ResultSet.getObject gives it
        java.sql.CallableStatement v = c.prepareCall("{call SET(@V, ?)}");
        for (String way : new String[] {"run", "cleared"}) {
            v.setString(1, "one");
            v.addBatch();
            v.setString(1, "two");
            v.addBatch();
            if (way.equals("run"))
                assertArrayEquals(new int[] {-2, -2}, v.executeBatch());
            else
                v.clearBatch();
            v.setString(1, way);
            v.execute();   // one call after a batch sends its own value
            assertEquals(way + "\n", rows(s.executeQuery("SELECT CAST(@V AS VARCHAR(9))")));
        }
        java.sql.CallableStatement w = c.prepareCall("{? = call SWAP(?, ?)}");
        ParameterMetaData m = w.getParameterMetaData();
        assertEquals(List.of(ParameterMetaData.parameterModeOut, ParameterMetaData.parameterModeInOut, ParameterMetaData.parameterModeInOut),
            List.of(m.getParameterMode(1), m.getParameterMode(2), m.getParameterMode(3)));
        w.registerOutParameter(1, Types.INTEGER);
        w.registerOutParameter(2, Types.VARCHAR);
        w.registerOutParameter(3, Types.VARCHAR);
        w.setString(2, "ab");
        w.setNString(3, "xΩ字");
        w.execute();
        assertEquals(List.of(5, "xΩ字", "ab"), List.of(w.getObject(1), w.getString(2), w.getString(3)));
    }

    @Test
    void positionedUpdateAndDeleteOnANamedCursor() throws SQLException {
        s.executeUpdate("CREATE TABLE C(I INT PRIMARY KEY, V VARCHAR(8))");
        s.executeUpdate("INSERT INTO C SELECT X, 'c' || X FROM SYSTEM_RANGE(1, 4)");
        java.sql.Statement q = c.createStatement();
        q.setCursorName("cur");
        java.sql.ResultSet r = q.executeQuery("SELECT V, I FROM C ORDER BY I FOR UPDATE");
        assertTrue(r.next() && r.next());
        java.sql.PreparedStatement u = c.prepareStatement("UPDATE C SET V = ? WHERE CURRENT OF CUR");
        u.setString(1, "upd");
        assertEquals(1, u.executeUpdate());
        assertTrue(r.next());
        c.createStatement().execute("DELETE FROM C WHERE CURRENT OF CUR");
        assertTrue(r.next());
        assertEquals(4, r.getInt(2));
        assertEquals("1|c1\n2|upd\n4|c4\n", rows(s.executeQuery("SELECT * FROM C ORDER BY I")));
        r.close();
        assertEquals(-22050, assertThrows(SQLException.class, u::executeUpdate).getErrorCode());   // the cursor is gone
    }

    @Test
    void parameterMetaDataOfAnInsert() throws SQLException {
        ParameterMetaData m = c.prepareStatement("INSERT INTO N (V, I) VALUES (?, ?)").getParameterMetaData();
        assertEquals(2, m.getParameterCount());
        assertEquals(List.of(Types.VARCHAR, 8, ParameterMetaData.parameterNullable, "java.lang.String"),
            List.of(m.getParameterType(1), m.getPrecision(1), m.isNullable(1), m.getParameterClassName(1)));
        assertEquals(List.of(Types.INTEGER, 10, 0, ParameterMetaData.parameterModeIn),
            List.of(m.getParameterType(2), m.getPrecision(2), m.getScale(2), m.getParameterMode(2)));
        assertTrue(m.isSigned(2));
        assertThrows(SQLException.class, () -> m.getScale(3));
    }

    @Test
    void startAndCommitWrittenInSql() throws SQLException {
        try (java.sql.Connection witness = DriverManager.getConnection("jdbc:h2:mem:PREPDB", "sa", "")) {
            s.executeUpdate("CREATE TABLE X(I INT)");
            java.sql.PreparedStatement count = witness.prepareStatement("SELECT COUNT(*) FROM X");
            s.execute("CONNECT PREP IDENTIFIED BY secret");   // a program ident: START and COMMIT then go through request 51
            s.execute("START TRANSACTION");
            s.executeUpdate("INSERT INTO X VALUES (50)");
            assertEquals("0\n", rows(count.executeQuery()));
            s.execute("CONNECT PREP IDENTIFIED BY secret");
            s.execute("COMMIT");
            assertEquals("1\n", rows(count.executeQuery()));
            s.executeUpdate("INSERT INTO X VALUES (51)");   // auto-commit is back
            assertEquals("2\n", rows(count.executeQuery()));
            s.execute("CONNECT PREP IDENTIFIED BY secret");   // entered twice: two statements leave it
            s.execute("CONNECT PREP IDENTIFIED BY secret");
            s.execute("COMMIT");
            s.execute("START TRANSACTION");
            s.executeUpdate("INSERT INTO X VALUES (52)");
            assertEquals("2\n", rows(count.executeQuery()));
            s.execute("COMMIT");
            assertEquals("3\n", rows(count.executeQuery()));
        }
    }
}
