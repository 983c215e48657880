// Stand-in for the database server's side of one driver connection: the request/response protocol.
package dbstandin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

/**
 * One client socket. Each request is {@code [w0 length in bytes][w1 function code][body]} (wN = 32-bit
 * word N, big-endian); the reply is {@code [w0 length][w1 function][w2 status]...}, and the driver reads
 * each reply field at the word where it wrote the request field. Status 0 is success; a negative status
 * is an error whose text and SQLState the driver then fetches with function 120. Strings are NCHAR:
 * 3 bytes per char, high byte first.
 */
final class Session implements Runnable {
    static final int VERSION = 65;                         // the protocol version spoken, lowest and highest
    static final int VERSION_CODE = 0x50000000 | 1 << 11;  // flags 0x50 in bits 24-30 (SQL engine), version 1.0.0
    static final int REFUSED = -18901;                     // attach: database not served here
    static final int INTERNAL = -19000, NO_FUNCTION = -19001, NO_SESSION = -19002, BAD_OPTION = -19003;
    static final int TOO_SMALL = -19053;                   // reply does not fit; f3 of the reply area = words needed

    private final Server server;
    private final Socket socket;
    String database;
    int id;
    Connection h2;
    boolean readOnly;                         // for the statement handlers: H2 ignores the read-only hint
    List<SQLException> errors = List.of();    // of the last failed request, until function 120 takes them
    private final Statements statements = new Statements(this);
    final Frames frames = new Frames(this);   // reads requests ahead: counts them (fn 71), acts on a BREAK at once
    volatile java.sql.Statement running;      // the H2 statement of the request being handled, for a BREAK to cancel
    final Xa xa = new Xa(this);               // XA branches (fn 114, 113, 70/28, option 15)
    final Lobs lobs = new Lobs(this);

    Session(Server server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(frames.start(socket.getInputStream()))) {
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request, 4, request.length - 4);
                ByteBuffer q = ByteBuffer.wrap(request);
                int fn = w(q, 1);
                ByteBuffer r = handle(fn, q);
                if (r != null) {
                    w(r, 0, r.capacity());
                    w(r, 1, fn);
                    out.write(r.array());
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            // end of stream, socket closed, or a broken frame
        } finally {
            close();
        }
    }

    private ByteBuffer handle(int fn, ByteBuffer q) {
        try {
            return switch (fn) {
                case -32 -> attach(q);
                case 127 -> login();
                case 88 -> logout();
                case 56 -> ping();
                case 87 -> settings(q);
                case 47 -> endTransaction(q);
                case 120 -> errorText(q);
                case 126 -> statements.execute(q);
                case 96 -> statements.fetch(q);
                case 60, 119 -> statements.release(q);
                case 73 -> statements.prepared.rows(q);
                case 93 -> statements.prepared.call(q);
                case 72 -> statements.prepared.positioned(q);
                case 51 -> statements.prepared.transaction(q);
                case 128 -> statements.prepared.ident(q);
                case 112 -> w(q, 2) == Info.NATIVE_SQL ? Info.nativeSql(this, q) : statements.describe(q);
                case 70 -> w(q, 2) == Xa.TIMEOUT ? xa.timeout(q) : Catalog.settings(h2(), q);
                case 116 -> lobs.read(q);
                case 117 -> lobs.write(q);
                case -184 -> null;            // BREAK (cancel) has no reply of its own
                case 114 -> xa.branch(q);
                case 113 -> xa.recover(q);
                case 71 -> Info.perf(this, q);
                default -> throw new SQLException("Function " + fn + " is not supported", "HYC00", NO_FUNCTION);
            };
        } catch (Exception e) {
            return status(fail(e));
        }
    }

    /** Keeps the error for function 120 and returns its code. */
    int fail(Exception e) {
        SQLException x = e instanceof SQLException s ? s : new SQLException(e.toString(), "HY000", INTERNAL);
        // H2 numbers its errors positive, and the driver takes positive codes for warnings.
        int code = x.getErrorCode() == 0 ? INTERNAL : -Math.abs(x.getErrorCode());
        errors = List.of(new SQLException(String.valueOf(x.getMessage()), x.getSQLState() == null ? "HY000" : x.getSQLState(), code));
        return code;
    }

    /**
     * -32 attach. In: w3..w4 the version range the driver accepts, w5 its version code, w9 the name
     * length; the upper-cased database name as NCHAR at byte 44 when the driver offers version 65,
     * else (its retry after a refusal) one byte per char at byte 40. Out: w2 status, w3..w4 the server's
     * version range, w5 its version code, w6 = 1: the driver's other buffers are big-endian too.
     */
    private ByteBuffer attach(ByteBuffer q) {
        int n = w(q, 9);
        String name = w(q, 4) >= VERSION ? nchar(q, 44, n) : new String(q.array(), 40, n, StandardCharsets.ISO_8859_1);
        database = server.serves(name) ? name : null;
        ByteBuffer r = reply(28);
        w(r, 2, database != null ? 0 : REFUSED);
        w(r, 3, VERSION);
        w(r, 4, VERSION);
        w(r, 5, VERSION_CODE);
        w(r, 6, 1);
        return r;
    }

    /**
     * 127 login. In: w5..w7 gateway values, w13 date mask, w14 user length in chars, w15 = 18, w16
     * date-limit length; from byte 68 the user (NCHAR), 18 scrambled password bytes and the date limit.
     * Any user and password sign in. Out: w2 status, w3 session id.
     */
    private ByteBuffer login() throws SQLException {
        if (database == null)
            throw new SQLException("No database attached", "08003", NO_SESSION);
        h2 = DriverManager.getConnection("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", "sa", "");
        id = server.sessionIds.incrementAndGet();
        return status(0);
    }

    /** 88 logout. In: w3 session. Out: w2. The open transaction is rolled back. */
    private ByteBuffer logout() throws SQLException {
        h2();
        endSession();
        return status(0);
    }

    /** 56 options, the driver's ping. In: w3 session, w4 = 0, segment (4, 4, 4) at w5, option -4 in w8. Out: w2. */
    private ByteBuffer ping() throws SQLException {
        h2();
        return status(0);
    }

    /**
     * 87 session settings. In: w3 session; segment at w4 whose f1 = n is its last field, with
     * (option, value) pairs in fields 4..n (from w7): 10 auto-commit 89 on / 88 off, 11 isolation
     * 1, 2, 4 or 8 (the JDBC levels), 12 read-only 31 on / 0 off. Out: w2.
     */
    private ByteBuffer settings(ByteBuffer q) throws SQLException {
        Connection c = h2();
        for (int f = 4; f < w(q, 4); f += 2) {
            int option = w(q, 3 + f), value = w(q, 4 + f);
            switch (option) {
                case 10 -> c.setAutoCommit(flag(option, value, 89, 88));
                case 11 -> c.setTransactionIsolation(value);
                case 12 -> c.setReadOnly(readOnly = flag(option, value, 31, 0));
                case 15 -> xa.timeout = value;
                default -> throw new SQLException("Session option " + option + " is not supported", "HY092", BAD_OPTION);
            }
        }
        return status(0);
    }

    private static boolean flag(int option, int value, int on, int off) throws SQLException {
        if (value != on && value != off)
            throw new SQLException("Invalid value " + value + " for session option " + option, "HY024", BAD_OPTION);
        return value == on;
    }

    /** 47 end transaction. In: w2 = 0 commit / 1 rollback, w3 session. Out: w2 (a positive value would mean aborted). */
    private ByteBuffer endTransaction(ByteBuffer q) throws SQLException {
        lobs.endTransaction();
        if (w(q, 2) == 0)
            h2().commit();
        else
            h2().rollback();
        return status(0);
    }

    /**
     * 120 error text of the last failed request. In: segment at w4 (3, 3, capacity in words).
     * Out: w2 = 0; segment f1 = its length in words, f2 = M, f3; from f4 per error the items
     * [0x21][code][0], [0x26][offset][chars] SQLState, [0x24][offset][chars] message; the strings
     * start at field M+1 (byte 16 + 4M) plus offset. A reply longer than the capacity gets
     * status -19053 and the words needed in f3 (w6).
     */
    private ByteBuffer errorText(ByteBuffer q) {
        int m = 4 + 9 * errors.size(), chars = 0;
        for (SQLException e : errors)
            chars += e.getSQLState().length() + e.getMessage().length();
        int words = m + (3 * chars + 3) / 4;
        ByteBuffer r = reply(words > w(q, 6) ? 28 : 16 + 4 * words);
        if (words > w(q, 6)) {
            w(r, 2, TOO_SMALL);
            w(r, 6, words);
            return r;
        }
        w(r, 4, words);
        w(r, 5, m);
        w(r, 6, words);
        int word = 7, off = 0;
        for (SQLException e : errors) {
            w(r, word, 0x21);
            w(r, word + 1, e.getErrorCode());
            w(r, word + 3, 0x26);
            w(r, word + 4, off);
            w(r, word + 5, e.getSQLState().length());
            off = putNchar(r, 16 + 4 * m, off, e.getSQLState());
            w(r, word + 6, 0x24);
            w(r, word + 7, off);
            w(r, word + 8, e.getMessage().length());
            off = putNchar(r, 16 + 4 * m, off, e.getMessage());
            word += 9;
        }
        errors = List.of();
        return r;
    }

    Connection h2() throws SQLException {
        if (h2 == null)
            throw new SQLException("Not signed in", "08003", NO_SESSION);
        return h2;
    }

    private void endSession() throws SQLException {
        Connection c = h2;
        h2 = null;
        id = 0;
        if (c != null)
            c.close();      // rolls back the open transaction; does not fail once the database has shut down
    }

    void close() {
        server.sessions.remove(this);
        try {
            socket.close();
            endSession();
        } catch (IOException | SQLException e) {
            // already gone
        }
    }

    /** A zeroed reply of the given length; w0 and w1 are filled in when it is sent. */
    static ByteBuffer reply(int length) {
        return ByteBuffer.allocate(length);
    }

    /** A 16-byte reply: w2 status, w3 session id. */
    private ByteBuffer status(int code) {
        ByteBuffer r = reply(16);
        w(r, 2, code);
        w(r, 3, id);
        return r;
    }

    static int w(ByteBuffer b, int word) {
        return b.getInt(4 * word);
    }

    static void w(ByteBuffer b, int word, int value) {
        b.putInt(4 * word, value);
    }

    static String nchar(ByteBuffer b, int at, int chars) {
        StringBuilder s = new StringBuilder(chars);
        for (int i = 0; i < chars; i++, at += 3)
            s.appendCodePoint((b.get(at) & 0xff) << 16 | (b.get(at + 1) & 0xff) << 8 | b.get(at + 2) & 0xff);
        return s.toString();
    }

    /** Writes s as NCHAR at byte base + off and returns the offset after it. */
    static int putNchar(ByteBuffer b, int base, int off, String s) {
        for (int i = 0; i < s.length(); i++, off += 3) {
            b.put(base + off + 1, (byte) (s.charAt(i) >> 8));
            b.put(base + off + 2, (byte) s.charAt(i));
        }
        return off;
    }
}
