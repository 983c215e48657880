// Stand-in for the database server's prepared-statement functions: parameter rows 73, CALL 93, positioned 72, transactions 51, idents 128.
package dbstandin;

import static dbstandin.Session.w;

import dbstandin.Statements.Col;
import dbstandin.Statements.Stmt;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.SimpleResultSet;

/**
 * The statements the execute request (126) only prepares or describes and a later request runs.
 * A parameter row holds the IN and INOUT values back to back, each the width of its descriptor, in
 * the bytes of the driver's value codec; the OUT and INOUT values of a CALL come back the same way.
 * Rows of a batch are sent last row first (the driver fills its block from the top down).
 * <ul>
 * <li>CALL (type 77): {@code [{][? =] CALL f(...)[}]}. The {@code ? =} marker is OUT and receives
 * the first column of the result; a marker that is a whole argument n is INOUT when the result has a
 * column named Pn (the routine's own name for its n-th parameter), which it receives.
 * <li>Positioned UPDATE (5) and DELETE (8): {@code ... WHERE CURRENT OF cursor} act on the row the
 * cursor stands on, found by the table's primary key (else all its columns) as the cursor read it.
 * <li>{@code CONNECT name [IDENTIFIED BY key]} (42) enters a program ident; inside one, START
 * TRANSACTION (48) and COMMIT (47) run through request 51, which leaves the ident entered last.
 * </ul>
 */
final class Prepared {
    /** Types whose statement runs on a later request, not on 126. */
    static final Set<Integer> LATER = Set.of(5, 8, 47, 48, 77);
    private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{?\\s*(\\?\\s*=\\s*)?CALL\\s+[\\w\".]+\\s*\\((.*)\\)\\s*}?\\s*");
    private static final Pattern CURRENT = Pattern.compile("(?is)(\\s*(UPDATE|DELETE)\\b.*?)\\s+WHERE\\s+CURRENT\\s+OF\\s+(\"[^\"]+\"|\\w+)\\s*");
    private static final Pattern TARGET = Pattern.compile("(?is)\\s*(?:UPDATE|DELETE\\s+FROM)\\s+(?:[\\w\"]+\\.)*([\\w\"]+).*");
    private static final Pattern IDENT = Pattern.compile("(?is)\\s*CONNECT\\s+(\"[^\"]+\"|\\w+)(?:\\s+IDENTIFIED\\s+BY\\s+(\"[^\"]+\"|\\w+))?\\s*");
    private static final Pattern START = Pattern.compile("(?is)\\s*START\\s+TRANSACTION\\s*");
    private static final Pattern COMMIT = Pattern.compile("(?is)\\s*COMMIT(\\s+WORK)?\\s*");

    private final Session session;
    private final Statements statements;
    private final Map<String, Integer> idents = new HashMap<>();
    private final ArrayDeque<Integer> entered = new ArrayDeque<>();   // handles of the idents entered, last first

    Prepared(Session session, Statements statements) {
        this.session = session;
        this.statements = statements;
    }

    /** The statement type: 77, 5, 8, 48 or 47 for the statements above, else the given one. */
    int type(String sql, int plain) {
        Matcher m = CURRENT.matcher(sql);
        if (m.matches())
            return m.group(2).equalsIgnoreCase("UPDATE") ? 5 : 8;
        if (CALL.matcher(sql).matches())
            return 77;
        return entered.isEmpty() ? plain : START.matcher(sql).matches() ? 48 : COMMIT.matcher(sql).matches() ? 47 : plain;
    }

    /** The SQL H2 prepares for a statement; a positioned one notes its cursor and text on st. */
    String h2(String sql, Stmt st) {
        Matcher m = CURRENT.matcher(sql);
        if (m.matches()) {
            st.name = name(m.group(3));
            st.sql = m.group(1);
            return st.sql + " WHERE FALSE";
        }
        return START.matcher(sql).matches() ? "BEGIN" : sql;
    }

    private static String name(String sql) {
        return sql.startsWith("\"") ? sql.substring(1, sql.length() - 1) : sql.toUpperCase();
    }

    /** An ident statement: its name and key become the descriptor's two columns. Else null. */
    Stmt ident(String sql) {
        Matcher m = IDENT.matcher(sql);
        if (!m.matches())
            return null;
        Stmt st = new Stmt();
        st.type = 42;
        st.parameters = new Col[0];
        st.columns = m.group(2) == null ? new Col[] {identCol(m.group(1))} : new Col[] {identCol(m.group(1)), identCol(m.group(2))};
        return st;
    }

    private static Col identCol(String name) {
        return new Col(11, name.length(), 0, false, name(name), 0, 0, 0, 0);
    }

    /** The parameters of a CALL: modes and, for OUT and INOUT, the result column each receives. */
    void call(Stmt st, String sql, ResultSetMetaData md, ParameterMetaData pm) throws SQLException {
        Matcher m = CALL.matcher(sql);
        m.matches();
        List<String> labels = new ArrayList<>();
        for (int i = 1; md != null && i <= md.getColumnCount(); i++)
            labels.add(md.getColumnLabel(i));
        int[] args = arguments(m.group(2), pm.getParameterCount() - (m.group(1) != null ? 1 : 0));
        st.parameters = new Col[pm.getParameterCount()];
        st.outs = new int[st.parameters.length];
        for (int i = 1; i <= st.parameters.length; i++) {
            int k = m.group(1) != null ? i - 1 : i, out;
            if (k == 0) {
                out = 1;
                while (out <= labels.size() && labels.get(out - 1).matches("P\\d+"))
                    out++;
            } else
                out = args[k - 1] > 0 ? labels.indexOf("P" + args[k - 1]) + 1 : 0;
            if (out > labels.size())
                throw new SQLException("The routine returns no value for the ? = marker", "07009", Statements.NO_TYPE);
            st.outs[i - 1] = out;
            int known = out > 0 ? 0 : pm.getPrecision(i);   // H2 gives arguments an unknown type, precision 0
            st.parameters[i - 1] = out > 0
                ? Statements.col(session.h2(), md.getColumnType(out), md.getColumnTypeName(out), md.getPrecision(out), md.getScale(out),
                    true, true, -1, "", 0, 0, k == 0 ? 200 : 300)
                : Statements.col(session.h2(), known == 0 ? Types.VARCHAR : pm.getParameterType(i), pm.getParameterTypeName(i),
                    known == 0 ? Statements.MAX_WIDTH : known, pm.getScale(i), true, true, -1, "", 0, 0, 100);
        }
    }

    /** Per marker of the argument list: the argument position when the marker is a whole argument, else 0. */
    private static int[] arguments(String list, int markers) {
        int[] args = new int[markers];
        int depth = 0, arg = 1, marker = 0;
        char quote = 0;
        StringBuilder text = new StringBuilder();
        for (char ch : (list + ",").toCharArray()) {
            if (quote != 0)
                quote = ch == quote ? 0 : quote;
            else if (ch == '\'' || ch == '"')
                quote = ch;
            else if (ch == '(')
                depth++;
            else if (ch == ')')
                depth--;
            else if (ch == '?')
                marker++;
            if (depth == 0 && quote == 0 && ch == ',') {
                if (text.toString().strip().equals("?") && marker <= markers)
                    args[marker - 1] = arg;
                arg++;
                text.setLength(0);
            } else
                text.append(ch);
        }
        return args;
    }

    /** The byte offset of each parameter's value in a parameter row (IN, INOUT) or in the OUT area. */
    private static int[] offsets(Col[] parameters, boolean out) {
        int[] at = new int[parameters.length + 1];
        for (int i = 0; i < parameters.length; i++) {
            int mode = parameters[i].flags() / 100;
            at[i + 1] = at[i] + ((out ? mode >= 2 : mode != 2) ? parameters[i].width() : 0);
        }
        return at;
    }

    /** Binds the IN and INOUT values of the row at byte at to ps from index 1 (OUT markers NULL); returns the next index. */
    int bind(PreparedStatement ps, Col[] parameters, ByteBuffer b, int at) throws SQLException {
        int[] off = offsets(parameters, false);
        for (int i = 0; i < parameters.length; i++)
            ps.setObject(i + 1, parameters[i].flags() / 100 == 2 ? null : value(b, at + off[i], parameters[i]));
        return parameters.length + 1;
    }

    /** Decodes the value of parameter p at byte at (a STRUCT's as a row of its attributes, which H2 takes for a ROW). */
    private Object value(ByteBuffer b, int at, Col p) throws SQLException {
        if ((b.get(at) & 0xff) == 0xff)
            return null;
        int n = p.precision(), unit = p.national() ? 3 : 1, count = String.valueOf(n).length();
        return switch (p.code()) {
            case 1, 39 -> p.national() ? Session.nchar(b, at + 1, n) : new String(b.array(), at + 1, n, StandardCharsets.ISO_8859_1);
            case 11, 40 -> {
                int len = Statements.number(b, at + 1 + n * unit, count).intValue();
                yield p.national() ? Session.nchar(b, at + 1, len) : new String(b.array(), at + 1, len, StandardCharsets.ISO_8859_1);
            }
            case 34 -> Arrays.copyOfRange(b.array(), at + 1, at + 1 + n);
            case 35 -> Arrays.copyOfRange(b.array(), at + 1, at + 1 + Statements.number(b, at + 1 + n, count).intValue());
            case 42 -> b.get(at) == 1;
            case 37 -> session.lobs.value(b, at);
            case 38 -> new String(session.lobs.value(b, at), StandardCharsets.ISO_8859_1);
            case 41 -> {
                byte[] v = session.lobs.value(b, at);
                yield Session.nchar(ByteBuffer.wrap(v), 0, v.length / 3);
            }
            case 36 -> {
                SimpleResultSet row = new SimpleResultSet();
                Object[] values = new Object[p.attributes().length];
                for (int k = 0; k < values.length; at += p.attributes()[k++].width()) {
                    row.addColumn(p.attributes()[k].name(), Types.NULL, 0, 0);
                    values[k] = Rows.field(p.attributes()[k], value(b, at + 1, p.attributes()[k]));
                }
                row.addRow(values);
                yield row;
            }
            case 12 -> date(Statements.number(b, at, n).longValue());
            case 13 -> time(Statements.number(b, at, n));
            case 14 -> {
                BigDecimal v = Statements.number(b, at, n);
                yield LocalDateTime.of(date(v.movePointLeft(6).longValue()), time(v.remainder(BigDecimal.valueOf(1000000))));
            }
            case 15, 16, 21 -> Period.ofMonths(Statements.number(b, at, n).intValue()).normalized();
            case 17, 18, 19, 20, 22, 23, 24, 25, 26, 27 -> Duration.ofNanos(Statements.number(b, at, n).movePointRight(9).longValue());
            default -> Statements.number(b, at, n);
        };
    }

    private static LocalDate date(long v) {
        return LocalDate.of((int) (v / 10000), (int) (v / 100 % 100), (int) (v % 100));
    }

    private static LocalTime time(BigDecimal v) {
        int t = v.intValue();
        return LocalTime.of(t / 10000, t / 100 % 100, t % 100, v.remainder(BigDecimal.ONE).movePointRight(9).intValue());
    }

    private Stmt stmt(int id) throws SQLException {
        Stmt st = statements.stmt(id);
        if (st == null || st.ps == null)
            throw new SQLException("Statement " + id + " is not prepared", "HY010", Statements.NO_CURSOR);
        return st;
    }

    /**
     * 73 run a prepared INSERT, UPDATE, DELETE or MERGE. In: w4 statement id, w6 = n rows; at w7 the
     * segment (field F at word 6 + F) with the rows from byte 40, each rounded up to whole words.
     * Out: w2 status, w6 = rows done, segment f1 = 3 + that, from f4 (w10) their update counts. A
     * failing row ends a batch (n > 1) with its error in w2; with one row the request fails.
     */
    ByteBuffer rows(ByteBuffer q) throws SQLException {
        Stmt st = stmt(w(q, 4));
        int n = w(q, 6), error = 0;
        List<Integer> counts = new ArrayList<>();
        try {
            for (int k = 1; k <= n; k++) {
                if (session.readOnly)
                    throw new SQLException("The session is read-only", "25006", Statements.READ_ONLY);
                bind(st.ps, st.parameters, q, 40 + (n - k) * (offsets(st.parameters, false)[st.parameters.length] + 3 & ~3));
                counts.add(st.ps.executeUpdate());
            }
        } catch (SQLException e) {
            if (n <= 1)
                throw e;
            error = session.fail(e);
        }
        ByteBuffer r = ByteBuffer.allocate(40 + 4 * counts.size());
        w(r, 2, error);
        w(r, 6, counts.size());
        w(r, 7, 3 + counts.size());
        w(r, 8, 3);
        w(r, 9, w(q, 9));
        for (int i = 0; i < counts.size(); i++)
            w(r, 10 + i, counts.get(i));
        return r;
    }

    /**
     * 93 run a CALL. In: w4 statement id, w5 = n rows; at w8 the segment with the IN and INOUT values
     * from byte 44. Out: w2 status, w6 = rows done; the OUT and INOUT values from byte 44, each at its
     * place among the OUT parameters.
     */
    ByteBuffer call(ByteBuffer q) throws SQLException {
        Stmt st = stmt(w(q, 4));
        int n = w(q, 5), done = 0, error = 0;
        int[] out = offsets(st.parameters, true);
        ByteBuffer r = ByteBuffer.allocate(44 + (out[st.parameters.length] + 3 & ~3));
        try {
            for (int k = 1; k <= n; k++, done++) {
                bind(st.ps, st.parameters, q, 44 + (n - k) * (offsets(st.parameters, false)[st.parameters.length] + 3 & ~3));
                if (st.ps.getMetaData() == null) {
                    st.ps.execute();
                    continue;
                }
                try (ResultSet rs = st.ps.executeQuery()) {
                    boolean row = rs.next();
                    for (int i = 0; row && i < st.parameters.length; i++)
                        if (st.outs[i] > 0)
                            statements.put(r, 44 + out[i], st.parameters[i], rs, st.outs[i]);
                }
            }
        } catch (SQLException e) {
            if (n <= 1)
                throw e;
            error = session.fail(e);
        }
        w(r, 2, error);
        w(r, 6, done);
        w(r, 8, 3 + (out[st.parameters.length] + 3) / 4);
        w(r, 9, 3);
        w(r, 10, w(q, 10));
        return r;
    }

    /**
     * 72 positioned UPDATE or DELETE. In: w2 the cursor's id, w4 statement id, w5 the cursor's row
     * (from 1); at w8 a segment with the parameter row from byte 44. Out: w2 status, w6 the rows changed.
     */
    ByteBuffer positioned(ByteBuffer q) throws SQLException {
        Connection c = session.h2();
        Stmt st = stmt(w(q, 4)), cursor = statements.stmt(w(q, 2));
        if (cursor == null || cursor.rs == null)
            throw new SQLException("Cursor " + st.name + " is not open", "24000", Statements.NO_CURSOR);
        if (session.readOnly)
            throw new SQLException("The session is read-only", "25006", Statements.READ_ONLY);
        Matcher t = TARGET.matcher(st.sql);
        t.matches();
        String table = name(t.group(1));
        ResultSet rs = cursor.rs;
        ResultSetMetaData md = rs.getMetaData();
        List<String> primary = new ArrayList<>();
        try (ResultSet pk = c.getMetaData().getPrimaryKeys(null, null, table)) {
            while (pk.next())
                primary.add(pk.getString("COLUMN_NAME"));
        }
        List<Integer> keys = new ArrayList<>(), all = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++)
            if (md.getTableName(i).equals(table))
                (primary.contains(md.getColumnName(i)) ? keys : all).add(i);
        if (keys.size() < primary.size() || primary.isEmpty())
            keys.addAll(all);
        if (keys.isEmpty())
            throw new SQLException("Cursor " + st.name + " reads no column of " + table, "24000", Statements.NO_CURSOR);
        int row = rs.getRow();
        boolean after = rs.isAfterLast();
        if (!rs.absolute(w(q, 5)))
            throw new SQLException("Cursor " + st.name + " has no row " + w(q, 5), "24000", Statements.NO_CURSOR);
        StringBuilder sql = new StringBuilder(st.sql).append(" WHERE TRUE");
        List<Object> values = new ArrayList<>();
        for (int k : keys) {
            sql.append(" AND \"").append(md.getColumnName(k)).append("\" IS NOT DISTINCT FROM ?");
            values.add(rs.getObject(k));
        }
        if (row > 0)
            rs.absolute(row);
        else if (after)
            rs.afterLast();
        else
            rs.beforeFirst();
        try (PreparedStatement ps = c.prepareStatement(sql.append(" FETCH FIRST ROW ONLY").toString())) {
            int i = bind(ps, st.parameters, q, 44);
            for (Object v : values)
                ps.setObject(i++, v);
            ByteBuffer r = ByteBuffer.allocate(28);
            w(r, 6, ps.executeUpdate());
            return r;
        }
    }

    /**
     * 51 START TRANSACTION (w2 = 1) or COMMIT (w2 = 0) of a statement typed 48 or 47; it leaves the
     * program ident entered last. Out: w2, w4 the handle of the ident entered before it, else 0.
     */
    ByteBuffer transaction(ByteBuffer q) throws SQLException {
        Connection c = session.h2();
        if (w(q, 2) == 0)
            c.commit();
        else if (c.getAutoCommit())
            try (java.sql.Statement s = c.createStatement()) {
                s.execute("BEGIN");          // auto-commit comes back at the transaction's end
            }
        ByteBuffer r = ByteBuffer.allocate(20);
        entered.poll();
        w(r, 4, entered.isEmpty() ? 0 : entered.peek());
        return r;
    }

    /**
     * 128 enter a program ident. In: w2 = 1, w3 session; at w5 a segment with f4 (w8) the name's
     * length in chars and f5 (w9) the key's in bytes; from byte 40 the name (NCHAR, upper-cased), then
     * the scrambled key, which is taken as given. Out: w2, w4 the handle, the same for the same name.
     */
    ByteBuffer ident(ByteBuffer q) throws SQLException {
        session.h2();
        String name = Session.nchar(q, 40, w(q, 8));
        entered.push(idents.computeIfAbsent(name, k -> idents.size() + 1));
        ByteBuffer r = ByteBuffer.allocate(20);
        w(r, 4, entered.peek());
        return r;
    }
}
