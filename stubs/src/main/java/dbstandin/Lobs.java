// Stand-in for the database server's LOB functions: the values behind the locators, read 116 and write 117.
package dbstandin;

import static dbstandin.Session.w;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BLOB, CLOB and NCLOB values of one session, kept as the bytes the driver reads: a BLOB's bytes,
 * a CLOB's chars one byte each (Latin-1), an NCLOB's UTF-16 units three bytes each (00 hi lo). A
 * locator is 12 bytes: 0, the list (0 values read, 1 values sent) and the number in it. Values read
 * are kept until the driver ends a transaction (request 47), values sent to the end of the session.
 */
final class Lobs {
    static final int NO_LOB = -19015;

    private final Session session;
    private final List<List<byte[]>> values = List.of(new ArrayList<>(), new ArrayList<>());

    Lobs(Session session) {
        this.session = session;
    }

    /**
     * Keeps column i's value (not NULL) of the current row and writes its locator at byte at;
     * returns its length in bytes (BLOB, code 37) or chars (CLOB 38, NCLOB 41).
     */
    long put(ByteBuffer b, int at, int code, ResultSet rs, int i) throws SQLException {
        byte[] v;
        long length;
        if (code == 37) {
            v = rs.getBytes(i);
            length = v.length;
        } else {
            String s = rs.getString(i);
            length = s.length();
            if (code == 41)
                Session.putNchar(ByteBuffer.wrap(v = new byte[3 * s.length()]), 0, 0, s);
            else
                v = s.replaceAll("[^\\x00-\\xff]", "?").getBytes(StandardCharsets.ISO_8859_1);
        }
        b.put(at, keep(0, v));
        return length;
    }

    private byte[] keep(int list, byte[] v) {
        values.get(list).add(v);
        return ByteBuffer.allocate(12).putInt(4, list).putInt(8, values.get(list).size()).array();
    }

    /** The value whose locator is at byte at. */
    byte[] value(ByteBuffer b, int at) throws SQLException {
        int list = b.getInt(at + 4), n = b.getInt(at + 8);
        byte[] v = b.getInt(at) == 0 && list >= 0 && list <= 1 && n >= 1 && n <= values.get(list).size()
            ? values.get(list).get(n - 1) : null;
        if (v == null)
            throw new SQLException("No LOB has this locator", "0F001", NO_LOB);
        return v;
    }

    /** Drops the values read; their locators are not given again. */
    void endTransaction() {
        values.get(0).replaceAll(v -> null);
    }

    /**
     * 116 read. In: w3 session, w4 statement id, w8/w9 the LOB's length, w11/w12 the first byte
     * (from 1), w13/w14 the byte count (each a low and a high word), w15 the column, from byte 64 the
     * locator. Out: 76 bytes, w2 status, w13 = 0, w14 = n; then the n bytes.
     */
    ByteBuffer read(ByteBuffer q) throws SQLException {
        session.h2();
        byte[] v = value(q, 64);
        long from = (long) w(q, 12) << 32 | w(q, 11) & 0xffffffffL, count = (long) w(q, 14) << 32 | w(q, 13) & 0xffffffffL;
        if (from < 1 || from > v.length + 1L || count < 0)
            throw new SQLException("Position " + from + " is outside the LOB", "22011", Statements.OUT_OF_RANGE);
        int n = (int) Math.min(count, v.length - from + 1);
        ByteBuffer r = ByteBuffer.allocate(76 + n).put(76, v, (int) from - 1, n);
        w(r, 14, n);
        return r;
    }

    /** 117 write. In: w3 session, from byte 16 to the end the value's bytes. Out: w2 status, w4-w6 its locator. */
    ByteBuffer write(ByteBuffer q) throws SQLException {
        session.h2();
        return ByteBuffer.allocate(28).put(16, keep(1, Arrays.copyOfRange(q.array(), 16, q.capacity())));
    }
}
