// Stand-in for the database server's performance counters (function 71) and SQL translation (function 112/30).
package dbstandin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Answers that come from the session's own counters and from H2's translation of JDBC escapes. */
final class Info {
    static final int NATIVE_SQL = 30;        // function 112 sub-code: translate SQL, text as NCHAR
    static final int TOO_LONG = -12301;      // the translated text does not fit; the driver retries with more room

    private Info() {
    }

    /**
     * 71 performance counters. In: w3 session; segment at w4 (n+3, n+3, capacity) with unit ids in
     * fields 4..n+3. Out: per unit from field 4, [k][k values]: unit 1 = requests this session sent
     * and their bytes, 2 = breaks among them; any other unit k = 0.
     * Then f2 = the field of a 16-character string: when the counting began, "yyyy-MM-dd HH:mm".
     */
    static ByteBuffer perf(Session s, ByteBuffer q) throws SQLException {
        s.h2();
        int units = Session.w(q, 4) - 3;
        int[][] values = new int[units][];
        int words = 3;
        for (int i = 0; i < units; i++) {
            values[i] = switch (Session.w(q, 7 + i)) {
                case 1 -> new int[] {s.frames.received, (int) s.frames.bytes};
                case 2 -> new int[] {s.frames.breaks};
                default -> new int[0];
            };
            words += 1 + values[i].length;
        }
        ByteBuffer r = Session.reply(16 + 4 * (words + 4));
        Session.w(r, 3, s.id);
        Session.w(r, 4, words + 4);
        Session.w(r, 5, words + 1);
        Session.w(r, 6, Session.w(q, 6));
        int word = 7;
        for (int[] v : values) {
            Session.w(r, word++, v.length);
            for (int x : v)
                Session.w(r, word++, x);
        }
        r.put(4 * word, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s.frames.since)).getBytes(StandardCharsets.US_ASCII));
        return r;
    }

    /**
     * 112/30 native SQL. In: w3 session; segment at w4 (f1, 4, capacity in words), f4 (w7) the
     * length in chars, the SQL as NCHAR from field 5 (byte 32). Out: the same layout holding H2's
     * translation of the JDBC escapes; TOO_LONG when it needs more words than the capacity.
     */
    static ByteBuffer nativeSql(Session s, ByteBuffer q) throws SQLException {
        if (Session.w(q, 2) != NATIVE_SQL)
            throw new SQLException("Sub-function " + Session.w(q, 2) + " of 112 is not supported", "HYC00", Session.NO_FUNCTION);
        String sql = s.h2().nativeSQL(Session.nchar(q, 32, Session.w(q, 7)));
        int words = 4 + (3 * sql.length() + 3) / 4;
        if (words > Session.w(q, 6))
            throw new SQLException("Translated SQL needs " + words + " words", "HY090", TOO_LONG);
        ByteBuffer r = Session.reply(16 + 4 * words);
        Session.w(r, 3, s.id);
        Session.w(r, 4, words);
        Session.w(r, 5, 4);
        Session.w(r, 6, Session.w(q, 6));
        Session.w(r, 7, sql.length());
        Session.putNchar(r, 32, 0, sql);
        return r;
    }
}
