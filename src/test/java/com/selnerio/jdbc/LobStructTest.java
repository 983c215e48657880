package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialStruct;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LOBs (D18) and structured types (D19) against the server stand-in. */
class LobStructTest extends StandIn {
    @BeforeAll
    static void start() throws Exception {
        serve("LOBDB");
        c = connect("LOBDB");
    }

    static String read(Reader r) throws IOException {
        StringWriter w = new StringWriter();
        r.transferTo(w);
        return w.toString();
    }

    @Test
    void blobAndClobWrittenFromParametersAndReadWholeAndInRanges() throws Exception {
        byte[] b = new byte[300_000];
        new Random(1).nextBytes(b);
        String t = new Random(2).ints(250_000, 32, 256).mapToObj(ch -> String.valueOf((char) ch)).collect(Collectors.joining());
        c.createStatement().executeUpdate("CREATE TABLE L(I INT PRIMARY KEY, B BLOB, C CLOB)");
        PreparedStatement p = c.prepareStatement("INSERT INTO L VALUES (?, ?, ?)");
        p.setInt(1, 1);
        p.setBinaryStream(2, new ByteArrayInputStream(b), b.length);
        p.setCharacterStream(3, new StringReader(t), t.length());
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 2);
        p.setBlob(2, new SerialBlob(new byte[] {1, 2, 3}));
        p.setClob(3, new SerialClob("déjà".toCharArray()));
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 3);
        p.setBytes(2, new byte[] {-1});
        p.setAsciiStream(3, new ByteArrayInputStream("plain".getBytes()), 5);
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 4);
        p.setNull(2, Types.BLOB);
        p.setString(3, "s");
        assertEquals(1, p.executeUpdate());

        java.sql.ResultSet r = c.createStatement().executeQuery("SELECT B, C FROM L ORDER BY I");
        assertTrue(r.next());
        java.sql.Blob blob = r.getBlob(1);
        assertEquals(b.length, blob.length());
        assertArrayEquals(b, blob.getBytes(1, b.length));
        assertArrayEquals(Arrays.copyOfRange(b, 100_000, 230_000), blob.getBytes(100_001, 130_000));
        try (InputStream in = blob.getBinaryStream()) {
            assertEquals(70_000, in.read(new byte[70_000]));         // two chunks of the stream in one call
            assertEquals(1000, in.skip(1000));
            assertArrayEquals(Arrays.copyOfRange(b, 71_000, b.length), in.readAllBytes());
        }
        try (InputStream in = blob.getBinaryStream()) {   // byte by byte past the stream's first cache fill
            for (int i = 0; i < 10_000; i++)
                assertEquals(b[i] & 0xff, in.read());
        }
        java.sql.Clob clob = r.getClob(2);
        assertEquals(t.length(), clob.length());
        assertEquals(t, clob.getSubString(1, t.length()));
        assertEquals(t.substring(123_456, 188_456), clob.getSubString(123_457, 65_000));
        assertEquals(t, read(clob.getCharacterStream()));
        assertEquals(t, new String(r.getAsciiStream(2).readAllBytes(), StandardCharsets.ISO_8859_1));
        assertTrue(r.next());
        assertArrayEquals(new byte[] {1, 2, 3}, r.getBlob(1).getBytes(1, 3));
        assertEquals("déjà", read(r.getCharacterStream(2)));
        assertEquals("déjà", new String(r.getUnicodeStream(2).readAllBytes(), StandardCharsets.UTF_16BE));
        assertTrue(r.next());
        assertArrayEquals(new byte[] {-1}, r.getBlob(1).getBytes(1, 9));
        assertEquals("plain", r.getClob(2).getSubString(1, 9));
        assertTrue(r.next());
        assertNull(r.getBlob(1));
        assertTrue(r.wasNull());
        assertEquals("s", r.getClob(2).getSubString(1, 1));
    }

    @Test
    void nclobOutsideLatin1() throws Exception {
        java.sql.Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE N(I INT, N NCLOB)");
        s.executeUpdate("INSERT INTO N VALUES (1, REPEAT('Ωмé€字', 20000))");
        java.sql.ResultSet r = s.executeQuery("SELECT N FROM N");
        assertTrue(r.next());
        assertEquals("NCLOB(2147483647)", r.getMetaData().getColumnTypeName(1));
        String n = "Ωмé€字".repeat(20000);
        java.sql.Clob clob = r.getClob(1);
        assertEquals(100_000, clob.length());
        assertEquals(n.substring(49_997, 50_007), clob.getSubString(49_998, 10));
        assertEquals(n, read(clob.getCharacterStream()));
        assertEquals(n.replaceAll("[^\\x00-\\xff]", "?"), new String(clob.getAsciiStream().readAllBytes(), StandardCharsets.ISO_8859_1));
        InputStream u = r.getUnicodeStream(1);   // two bytes a character
        assertEquals(2, u.skip(2));
        u.mark(2);
        assertEquals(0x04, u.read());                // half of the next character is read ahead
        u.reset();
        assertArrayEquals(new byte[] {0x04, 0x3C}, u.readNBytes(2));
        PreparedStatement p = c.prepareStatement("INSERT INTO N VALUES (?, ?)");
        p.setInt(1, 2);
        p.setString(2, n);
        assertEquals(1, p.executeUpdate());
        p.setCharacterStream(2, new StringReader(n), n.length());
        assertEquals(1, p.executeUpdate());
        for (r = s.executeQuery("SELECT N FROM N"); r.next(); )
            assertEquals(n, read(r.getCharacterStream(1)));
    }

    @Test
    void nextRowWhileAStreamIsHalfRead() throws Exception {
        java.sql.Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE H(I INT, B BLOB)");
        s.executeUpdate("INSERT INTO H SELECT X, STRINGTOUTF8(REPEAT(CAST(X AS CHAR), 100000)) FROM SYSTEM_RANGE(1, 3)");
        java.sql.ResultSet r = s.executeQuery("SELECT B FROM H ORDER BY I");
        assertTrue(r.next());
        InputStream blob = r.getBlob(1).getBinaryStream(), column = r.getBinaryStream(1);
        assertEquals(70000, blob.readNBytes(70000).length);
        assertEquals("11", new String(column.readNBytes(2)));    // the blob's unread bytes go to its cache
        assertTrue(r.next());                                      // the column's are skipped
        assertThrows(IOException.class, column::read);
        assertEquals("2".repeat(100000), new String(r.getBinaryStream(1).readAllBytes()));
        assertEquals("1".repeat(30000), new String(blob.readAllBytes()));
        assertTrue(r.next());
        assertEquals("3".repeat(100000), new String(r.getBlob(1).getBytes(1, 100000)));
    }

    /** A class for the type map. */
    public static class Point implements SQLData {
        int x;
        String y;

        public String getSQLTypeName() {
            return "PUBLIC.POINT";
        }

        public void readSQL(SQLInput in, String typeName) throws SQLException {
            x = in.readInt();
            y = in.readString();
        }

        public void writeSQL(SQLOutput out) throws SQLException {
            out.writeInt(x);
            out.writeString(y);
        }
    }

    @Test
    void structsReadAsStructAndThroughTheTypeMapAndWrittenAsParameters() throws Exception {
        java.sql.Statement s = c.createStatement();
        s.executeUpdate("CREATE DOMAIN POINT AS ROW(X INT, Y VARCHAR(10))");
        s.executeUpdate("CREATE TABLE S(I INT, P POINT, Q ROW(A INT, B ROW(C VARCHAR(3), D DECIMAL(5,2))))");
        s.executeUpdate("INSERT INTO S VALUES (1, ROW(3, 'abc'), ROW(1, ROW('ab', 2.5)))");
        java.sql.ResultSet r = s.executeQuery("SELECT P, Q FROM S");
        assertTrue(r.next());
        Struct p = (Struct) r.getObject(1), q = (Struct) r.getObject(2);
        assertEquals("PUBLIC.POINT", p.getSQLTypeName());
        assertEquals(List.of(3, "abc"), Arrays.asList(p.getAttributes()));
        assertEquals(1, q.getAttributes()[0]);
        assertEquals(List.of("ab", new BigDecimal("2.50")),
            Arrays.asList(((Struct) q.getAttributes()[1]).getAttributes()));
        Point point = (Point) r.getObject(1, Map.of("PUBLIC.POINT", Point.class));
        assertEquals(3, point.x);
        assertEquals("abc", point.y);

        PreparedStatement w = c.prepareStatement("INSERT INTO S VALUES (?, ?, ?)");
        w.setInt(1, 2);
        w.setObject(2, p);
        w.setObject(3, q);
        assertEquals(1, w.executeUpdate());
        w.setInt(1, 3);
        w.setNull(2, Types.STRUCT);
        w.setNull(3, Types.STRUCT);
        w.setObject(3, null);
        assertEquals(1, w.executeUpdate());
        point.x = -4;
        w.setInt(1, 4);
        w.setObject(2, point);
        assertEquals(1, w.executeUpdate());
        try (java.sql.Connection fresh = connect("LOBDB")) {   // it has not read a POINT yet
            PreparedStatement v = fresh.prepareStatement("INSERT INTO S (I, P) VALUES (5, ?)");
            v.setObject(1, new SerialStruct(point, Map.of()));
            assertEquals(1, v.executeUpdate());
            PreparedStatement n = fresh.prepareStatement("INSERT INTO S (P) VALUES (?)");
            assertEquals(-22095, assertThrows(SQLException.class, () -> n.setObject(1, "not a row")).getErrorCode());
        }
        c.setTypeMap(Map.of("PUBLIC.POINT", Point.class));
        r = s.executeQuery("SELECT P, Q FROM S WHERE I > 1 ORDER BY I");
        assertTrue(r.next());
        assertEquals("abc", ((Point) r.getObject(1)).y);
        assertEquals(List.of("ab", new BigDecimal("2.50")),
            Arrays.asList(((Struct) ((Struct) r.getObject(2)).getAttributes()[1]).getAttributes()));
        assertTrue(r.next());
        assertNull(r.getObject(1));
        assertNull(r.getObject(2));
        assertTrue(r.next());
        assertEquals(-4, ((Point) r.getObject(1)).x);
        assertTrue(r.next());
        assertEquals(-4, ((Point) r.getObject(1)).x);
        c.setTypeMap(null);
    }
}
