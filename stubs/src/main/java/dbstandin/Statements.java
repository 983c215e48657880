// Stand-in for the database server's statement functions: execute 126, fetch 96, release 60/119, describe 112.
package dbstandin;

import static dbstandin.Session.w;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.api.ErrorCode;
import org.h2.message.DbException;

/**
 * The statements of one session, each held under the id the execute reply gives it until the driver
 * releases it. Values travel in the bytes of the driver's value codec (the comment block in its
 * MimBuf): byte 0 = 0xFF for NULL; a NUMBER of precision p is (p + 1) / 2 + 1 bytes, byte 0 = sign
 * bit and e + 63, then BCD digits of 0.d1d2... * 10^e; dates and times are NUMBERs holding yyyymmdd,
 * hhmmss.f, yyyymmddhhmmss.f; intervals NUMBERs of months or seconds; CHAR, BINARY: 00, the data
 * filled up to the width, and for the VARYING kinds a NUMBER holding the count. H2 keeps no national
 * flag, so the columns a CREATE TABLE declares NCHAR or NVARCHAR are noted here.
 */
final class Statements {
    static final int NO_CURSOR = -19010, NO_TYPE = -19011, READ_ONLY = -19012, OUT_OF_RANGE = -19013;
    static final int TRUNCATED = 19014;            // a warning: a value was cut to its column's width
    static final int MAX_WIDTH = 4000, MAX_DIGITS = 38, STRIDE = 12;
    private static final String[] INTERVALS = {"YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "YEAR TO MONTH",
        "DAY TO HOUR", "DAY TO MINUTE", "DAY TO SECOND", "HOUR TO MINUTE", "HOUR TO SECOND", "MINUTE TO SECOND"};
    private static final int[] INTERVAL_DIGITS = {2, 0, 5, 4, 2, 0, 2, 5, 5, 5, 4, 4, 2};  // of the units below the leading one
    private static final Map<Integer, String> DOMAINS = Map.of(251, "TINYINT");
    private static final Pattern CREATE_TABLE = Pattern.compile(
        "(?is)\\s*CREATE\\s+(?:\\w+\\s+)*?TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(?:[\\w\"]+\\.)*([\\w\"]+)(.*)");
    private static final Pattern NATIONAL_COLUMN = Pattern.compile("(?i)([\\w\"]+)\\s+(?:NCHAR\\b|NVARCHAR\\b|NCLOB\\b|NATIONAL\\s)");
    /** Per database (H2 shares them JVM-wide by name): TABLE.COLUMN of the national columns. */
    private static final Map<String, Set<String>> NATIONAL = new ConcurrentHashMap<>();

    private final Session session;
    final Prepared prepared;
    private final Map<Integer, Stmt> held = new HashMap<>();
    private final List<List<String>> tables = new ArrayList<>();   // table id - 1 -> catalog, schema, table
    private int lastId;

    Statements(Session session) {
        this.session = session;
        prepared = new Prepared(session, this);
    }

    /** A column or parameter as the driver reads its descriptor; width = its bytes in a row. */
    record Col(int code, int precision, int scale, boolean nullable, String name, int table, int column,
               int domain, int flags, Col... attributes) {
        boolean national() {
            return code == 39 || code == 40;
        }

        int width() {
            int count = code == 11 || code == 40 || code == 35 ? digits(String.valueOf(precision).length()) : 0;
            return switch (code) {
                case 1, 11, 39, 40 -> precision * (national() ? 3 : 1) + 1 + count;
                case 34, 35 -> precision + 1 + count;
                case 42 -> 1;
                case 36 -> 1 + Arrays.stream(attributes).mapToInt(Col::width).sum();
                case 37, 38, 41 -> 12 + digits(String.valueOf(precision).length());
                default -> digits(precision);
            };
        }
    }

    /** One SQL statement: its type code, descriptors and, for a query, its cursor. */
    static final class Stmt {
        PreparedStatement ps;
        ResultSet rs;
        int type, count, rowLength;
        Col[] columns, parameters;
        int[] offsets, outs;
        boolean scroll, fresh, pending;
        String name = "", sql;        // a positioned statement's cursor and text before WHERE CURRENT OF

        void close() throws SQLException {
            if (ps != null)
                ps.close();
        }
    }

    /** NUMBER width of p digits. */
    static int digits(int p) {
        return (p + 1) / 2 + 1;
    }

    /**
     * 126 execute. In: w4 statement id (0 = new), w13 mode (2 prepare, 7 execute; +128 escapes; call
     * type in bits 8-15), w16 scrollable, w17 max rows or -1, w18 max field size or -1, w19 = 2 for a
     * batch, w11 the SQL length and from byte 84 the SQL (NCHAR); statements joined by ';' each get a
     * descriptor. Out: w2 status, w4 the id; at w6 a segment S (field F at word 5 + F): f1 length, f2 = H
     * (strings from field H + 1), f4 statement count, f5 = d0 (first descriptor at field d0 + 1), f6 = 8
     * (descriptor to its columns), f7 = 12 (column descriptor stride), f8 = 9, f9 = P: the list in fields
     * 10.. [error or 0][0][0] then [count][0] per INSERT, UPDATE, DELETE or MERGE. Descriptor: type
     * (2 query, 3 INSERT, 4 UPDATE, 6 DELETE, 7 MERGE, 14 SET, 11 other; Prepared's 5, 8, 42, 47, 48, 77),
     * 0, 0, columns, parameters, name (a positioned statement's cursor) offset and length, 0; then per
     * column and parameter: type code (negative if nullable), precision,
     * scale, name offset (bytes) and length (chars), table id, column number, domain, flags (20 = a
     * table's column; 100/200/300 = IN/OUT/INOUT parameter); a STRUCT's attributes are described after
     * all statements' descriptors. A failing statement ends a batch with its
     * error in the list, elsewhere the request. Call type 1 (a query) refuses a statement that is no
     * query, 2 (an update) a query, before running it.
     */
    ByteBuffer execute(ByteBuffer q) throws SQLException {
        Connection c = session.h2();
        int id = w(q, 4), mode = w(q, 13) & 127, call = w(q, 13) >> 8 & 255, error = 0;
        release(id);
        id = id != 0 ? id : ++lastId;
        List<Stmt> done = new ArrayList<>();
        try {
            for (String sql : split(Session.nchar(q, 84, w(q, 11))))
                done.add(run(c, sql, mode, call, w(q, 16) == 1, w(q, 17), w(q, 18)));
        } catch (SQLException e) {
            if (w(q, 19) != 2) {
                for (Stmt st : done)
                    st.close();
                throw e;
            }
            error = session.fail(e);
        }
        int dml = 0, fields = 0, nested = 0, chars = 0;
        for (Stmt st : done) {
            dml += st.type >= 3 && st.type <= 7 && st.type != 5 ? 1 : 0;
            fields += 8;
            chars += st.name.length();
            for (Col col : cat(st.columns, st.parameters)) {
                fields += STRIDE;
                for (Col a : Rows.tree(col)) {
                    nested += STRIDE;
                    chars += a.name.length();
                }
                nested -= STRIDE;
            }
        }
        int d0 = 9 + 3 + 2 * dml, h = d0 + fields + nested, words = h + (3 * chars + 3) / 4;
        if (words > w(q, 8))
            throw new SQLException("The reply needs " + words + " words", "HY000", Session.TOO_SMALL);
        ByteBuffer r = ByteBuffer.allocate(24 + 4 * words);
        w(r, 4, id);
        int[] s = {words, h, words, done.size(), d0, 8, STRIDE, 9, 3 + 2 * dml, error};
        for (int f = 1; f <= s.length; f++)
            w(r, 5 + f, s[f - 1]);
        int list = 13, d = d0, off = 0;
        int[] next = {d0 + fields};
        for (Stmt st : done) {
            if (st.type >= 3 && st.type <= 7 && st.type != 5) {
                w(r, 5 + list, st.count);
                list += 2;
            }
            int[] k = {st.type, 0, 0, st.columns.length, st.parameters.length, off, st.name.length(), 0};
            for (int i = 0; i < k.length; i++)
                w(r, 6 + d + i, k[i]);
            off = Session.putNchar(r, 24 + 4 * h, off, st.name);
            d += 8;
            for (Col col : cat(st.columns, st.parameters)) {
                off = descriptor(r, 24 + 4 * h, d, col, off, next);
                d += STRIDE;
            }
        }
        for (int i = 1; i < done.size(); i++)
            done.get(i).close();
        if (!done.isEmpty())
            held.put(id, done.get(0));
        return r;
    }

    /**
     * Writes col's descriptor at d and its name at base + off; returns the offset after the names. A
     * STRUCT's attribute descriptors (fields 10-12: where they are, how many, the type id) go from
     * next[0] on, one after another.
     */
    private static int descriptor(ByteBuffer r, int base, int d, Col col, int off, int[] next) {
        int[] k = {col.nullable ? -col.code : col.code, col.precision, col.scale, off, col.name.length(),
            col.table, col.column, col.domain, col.flags, next[0], col.attributes.length, col.precision};
        for (int i = 0; i < (col.code == 36 ? 12 : 9); i++)
            w(r, 6 + d + i, k[i]);
        off = Session.putNchar(r, base, off, col.name);
        int a = next[0];
        next[0] += STRIDE * col.attributes.length;
        for (Col attribute : col.attributes) {
            off = descriptor(r, base, a, attribute, off, next);
            a += STRIDE;
        }
        return off;
    }

    private static Col[] cat(Col[] a, Col[] b) {
        Col[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Prepares one statement and, in mode 7 without parameters, runs it (a query opens its cursor). */
    private Stmt run(Connection c, String sql, int mode, int call, boolean scroll, int maxRows, int maxField) throws SQLException {
        Stmt st = prepared.ident(sql);
        if (st != null)
            return st;
        st = new Stmt();
        st.ps = c.prepareStatement(prepared.h2(sql, st), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        session.running = st.ps;
        try {
            ResultSetMetaData md = st.ps.getMetaData();
            ParameterMetaData pm = st.ps.getParameterMetaData();
            st.type = prepared.type(sql, md != null ? 2 : type(sql));
            if (call == 1 && md == null || call == 2 && st.type == 2)
                throw DbException.get(call == 1 ? ErrorCode.METHOD_ONLY_ALLOWED_FOR_QUERY : ErrorCode.METHOD_NOT_ALLOWED_FOR_QUERY)
                    .getSQLException();
            st.scroll = scroll;
            st.columns = new Col[md == null || st.type == 77 ? 0 : md.getColumnCount()];
            st.offsets = new int[st.columns.length];
            for (int i = 1; i <= st.columns.length; i++) {
                st.columns[i - 1] = column(c, md, i, maxField);
                st.offsets[i - 1] = st.rowLength;
                st.rowLength += st.columns[i - 1].width();
            }
            st.rowLength = st.rowLength + 3 & ~3;
            st.parameters = new Col[pm.getParameterCount()];
            if (st.type == 77)
                prepared.call(st, sql, md, pm);
            for (int i = 1; i <= st.parameters.length && st.type != 77; i++) {
                int m = pm.getParameterMode(i), p = pm.getPrecision(i);   // 0 for a type the SQL leaves open
                st.parameters[i - 1] = col(c, pm.getParameterType(i), pm.getParameterTypeName(i), p > 0 ? p : MAX_WIDTH,
                    pm.getScale(i), pm.isNullable(i) != ParameterMetaData.parameterNoNulls, true, -1, "", 0, 0,
                    m == ParameterMetaData.parameterModeOut ? 200 : m == ParameterMetaData.parameterModeInOut ? 300 : 100);
            }
            st.ps.setMaxRows(Math.max(maxRows, 0));
            if (mode == 7 && st.parameters.length == 0 && !Prepared.LATER.contains(st.type)) {
                if (md != null) {
                    st.rs = st.ps.executeQuery();
                    st.fresh = true;
                } else {
                    if (session.readOnly && st.type != 14)
                        throw new SQLException("The session is read-only", "25006", READ_ONLY);
                    st.ps.execute();
                    st.count = Math.max(st.ps.getUpdateCount(), 0);
                    national(c, sql);
                }
            }
            return st;
        } catch (SQLException e) {
            st.close();
            throw e;
        }
    }

    /** Type code of a statement that is no query, by its first word. */
    private static int type(String sql) {
        return switch (sql.strip().split("[\\s(]", 2)[0].toUpperCase()) {
            case "INSERT" -> 3;
            case "UPDATE" -> 4;
            case "DELETE" -> 6;
            case "MERGE" -> 7;
            case "SET" -> 14;
            default -> 11;
        };
    }

    /** The SQL cut at each ';' outside quotes ('...', "..." and $$...$$). */
    private static List<String> split(String sql) {
        List<String> parts = new ArrayList<>();
        char quote = 0;
        int start = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0)
                quote = ch == quote && (ch != '$' || sql.startsWith("$$", i)) ? 0 : quote;
            else if (ch == '\'' || ch == '"')
                quote = ch;
            else if (sql.startsWith("$$", i))
                quote = sql.charAt(i++);
            else if (ch == ';') {
                parts.add(sql.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(sql.substring(start));
        parts.removeIf(String::isBlank);
        return parts.isEmpty() ? List.of(sql) : parts;
    }

    /** Notes the NCHAR and NVARCHAR columns of a CREATE TABLE. */
    private static void national(Connection c, String sql) throws SQLException {
        Matcher m = CREATE_TABLE.matcher(sql);
        if (!m.matches())
            return;
        Set<String> national = NATIONAL.computeIfAbsent(c.getCatalog(), k -> ConcurrentHashMap.newKeySet());
        String table = name(m.group(1));
        national.removeIf(k -> k.startsWith(table + "."));
        for (Matcher col = NATIONAL_COLUMN.matcher(m.group(2)); col.find(); )
            national.add(table + "." + name(col.group(1)));
    }

    private static String name(String sql) {
        return sql.startsWith("\"") ? sql.substring(1, sql.length() - 1) : sql.toUpperCase();
    }

    private Col column(Connection c, ResultSetMetaData md, int i, int maxField) throws SQLException {
        String table = md.getTableName(i), name = md.getColumnName(i);
        int tableId = 0, column = 0;
        if (!table.isEmpty()) {
            List<String> t = List.of(md.getCatalogName(i), md.getSchemaName(i), table);
            if (!tables.contains(t))
                tables.add(t);
            tableId = 1 + tables.indexOf(t);
            try (ResultSet r = c.getMetaData().getColumns(t.get(0), t.get(1), table, name)) {
                column = r.next() ? r.getInt("ORDINAL_POSITION") : 0;
            }
        }
        boolean national = NATIONAL.getOrDefault(c.getCatalog(), Set.of()).contains(table + "." + name);
        return col(c, md.getColumnType(i), md.getColumnTypeName(i), md.getPrecision(i), md.getScale(i),
            md.isNullable(i) != ResultSetMetaData.columnNoNulls, national, maxField, md.getColumnLabel(i), tableId,
            column, table.isEmpty() ? 0 : 20);
    }

    /** The driver's type code, precision and scale for an H2 type (precision of REAL, DOUBLE in bits). */
    static Col col(Connection c, int type, String typeName, int p, int s, boolean nullable, boolean national, int maxField,
                   String name, int table, int column, int flags) throws SQLException {
        int width = Math.min(p, maxField > 0 ? Math.min(maxField, MAX_WIDTH) : MAX_WIDTH), n = Math.min(p, MAX_DIGITS);
        int approx = p <= 24 ? 9 : 17, interval = Arrays.asList(INTERVALS).indexOf(typeName.replace("INTERVAL ", ""));
        int[] t = switch (type) {
            case Types.CHAR, Types.NCHAR -> new int[] {national ? 39 : 1, width, 0};
            case Types.VARCHAR, Types.NVARCHAR -> new int[] {national ? 40 : 11, width, 0};
            case Types.BINARY -> new int[] {34, width, 0};
            case Types.VARBINARY -> new int[] {35, width, 0};
            case Types.DECIMAL -> new int[] {2, n, Math.min(s, n)};
            case Types.NUMERIC -> typeName.equals("DECFLOAT") ? new int[] {4, n, 0} : new int[] {31, n, Math.min(s, n)};
            case Types.INTEGER -> new int[] {6, 10, 0};
            case Types.SMALLINT -> new int[] {7, 5, 0};
            case Types.BIGINT -> new int[] {32, 19, 0};
            case Types.TINYINT -> new int[] {3, 3, 0, 251};
            case Types.FLOAT -> new int[] {8, approx, 0};
            case Types.REAL -> new int[] {9, approx, 0};
            case Types.DOUBLE -> new int[] {10, approx, 0};
            case Types.BOOLEAN -> new int[] {42, 1, 0};
            case Types.BLOB -> new int[] {37, p, 0};
            case Types.CLOB, Types.NCLOB -> new int[] {national ? 41 : 38, p, 0};
            case Types.DATE -> new int[] {12, 8, 0};
            case Types.TIME, Types.TIME_WITH_TIMEZONE -> new int[] {13, 6 + s, s};
            case Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> new int[] {14, 14 + s, s};
            default -> interval < 0 ? null : new int[] {15 + interval, p + INTERVAL_DIGITS[interval] + s, s};
        };
        if (t == null && typeName.startsWith("ROW("))
            return Rows.col(c, typeName, nullable, name, table, column, flags);
        if (t == null)
            throw new SQLException("Data type " + typeName + " is not served", "HYC00", NO_TYPE);
        return new Col(t[0], t[1], t[2], nullable, name, table, column, t.length > 3 ? t[3] : 0, flags);
    }

    /**
     * 96 fetch. In: w4 cursor (statement) id, w5 = 33 open the cursor and fetch / 32 fetch; at w8 the
     * row segment R (field F at word 7 + F), R.f3 its room in words; a scrollable cursor's window start
     * row (NUMBER(10), negative counts from the end) at byte 44. Out: w2 status (a positive warning code
     * when a value was cut), w5 = 0 when no row is left, w6 the row count of a scrollable result (else
     * the rows sent), R.f1 = 3 + words of rows, the rows from byte 44, each the row length of the
     * execute reply's descriptors.
     */
    ByteBuffer fetch(ByteBuffer q) throws SQLException {
        session.h2();
        Stmt st = held.get(w(q, 4));
        if (st == null || st.columns.length == 0)
            throw new SQLException("Cursor " + w(q, 4) + " is not open", "24000", NO_CURSOR);
        if (w(q, 5) == 33 && !st.fresh) {
            if (st.rs != null)
                st.rs.close();
            prepared.bind(st.ps, st.parameters, q, st.scroll ? 51 : 44);
            session.running = st.ps;
            st.rs = st.ps.executeQuery();
            st.pending = false;
        }
        st.fresh = false;
        int room = Math.max(0, (w(q, 10) - 3) * 4 / st.rowLength), n = 0, total = -1;
        boolean more, whole = true;
        if (st.scroll) {
            total = st.rs.last() ? st.rs.getRow() : 0;
            long window = number(q, 44, 10).longValue();
            int start = (int) (window < 0 ? total + window + 1 : window);
            more = start >= 1 && st.rs.absolute(start);
        } else
            more = st.pending || st.rs.next();
        ByteBuffer r = ByteBuffer.allocate(44 + room * st.rowLength);
        for (; more && n < room; n++, more = st.rs.next())
            for (int i = 0; i < st.columns.length; i++)
                whole &= put(r, 44 + n * st.rowLength + st.offsets[i], st.columns[i], st.rs, i + 1);
        st.pending = more;
        r = ByteBuffer.wrap(Arrays.copyOf(r.array(), 44 + n * st.rowLength));
        if (!whole)
            session.errors = List.of(new SQLWarning("String data, right truncation", "01004", TRUNCATED));
        w(r, 2, whole ? 0 : TRUNCATED);
        w(r, 5, more ? 1 : 0);
        w(r, 6, st.scroll ? total : n);
        w(r, 8, 3 + n * st.rowLength / 4);
        w(r, 9, 3);
        w(r, 10, w(q, 10));
        return r;
    }

    /** Writes column i of the current row at byte at; false when the value was cut to the width. */
    boolean put(ByteBuffer b, int at, Col c, ResultSet rs, int i) throws SQLException {
        if (rs.getObject(i) == null) {
            b.put(at, (byte) -1);
            return true;
        }
        int p = c.precision, count;
        switch (c.code) {
            case 1, 11, 39, 40 -> {
                String v = rs.getString(i);
                count = Math.min(v.length(), p);
                for (int k = 0; k < p; k++) {
                    char ch = k < count ? v.charAt(k) : ' ';
                    if (c.national())
                        Session.putNchar(b, at + 1, 3 * k, String.valueOf(ch));
                    else
                        b.put(at + 1 + k, (byte) (ch > 0xff ? '?' : ch));
                }
                if (c.code == 11 || c.code == 40)
                    number(b, at + 1 + p * (c.national() ? 3 : 1), String.valueOf(p).length(), BigDecimal.valueOf(count));
                return count == v.length();
            }
            case 34, 35 -> {
                byte[] v = rs.getBytes(i);
                count = Math.min(v.length, p);
                b.put(at + 1, v, 0, count);
                if (c.code == 35)
                    number(b, at + 1 + p, String.valueOf(p).length(), BigDecimal.valueOf(count));
                return count == v.length;
            }
            case 42 -> b.put(at, (byte) (rs.getBoolean(i) ? 1 : 0));
            case 36 -> {
                ResultSet row = (ResultSet) rs.getObject(i);
                boolean whole = row.next();
                for (int k = 0; k < c.attributes.length; at += c.attributes[k++].width())
                    whole &= put(b, at + 1, c.attributes[k], row, k + 1);
                return whole;
            }
            case 37, 38, 41 -> number(b, at + 12, String.valueOf(p).length(), BigDecimal.valueOf(session.lobs.put(b, at, c.code, rs, i)));
            default -> number(b, at, p, value(c, rs, i));
        }
        return true;
    }

    /** The NUMBER a numeric, date, time or interval value is sent as. */
    private static BigDecimal value(Col c, ResultSet rs, int i) throws SQLException {
        return switch (c.code) {
            case 8, 10 -> new BigDecimal(Double.toString(rs.getDouble(i)));
            case 9 -> new BigDecimal(Float.toString(rs.getFloat(i)));
            case 12 -> date(rs.getObject(i, LocalDate.class));
            case 13 -> time(rs.getObject(i, LocalTime.class), c.scale);
            case 14 -> {
                LocalDateTime t = rs.getObject(i, LocalDateTime.class);
                yield date(t.toLocalDate()).movePointRight(6).add(time(t.toLocalTime(), c.scale));
            }
            case 15, 16, 21 -> BigDecimal.valueOf(rs.getObject(i, Period.class).toTotalMonths());
            case 17, 18, 19, 20, 22, 23, 24, 25, 26, 27 -> {
                Duration d = rs.getObject(i, Duration.class);
                yield BigDecimal.valueOf(d.getSeconds()).add(BigDecimal.valueOf(d.getNano(), 9)).setScale(c.scale, RoundingMode.DOWN);
            }
            default -> rs.getBigDecimal(i);
        };
    }

    private static BigDecimal date(LocalDate d) {
        return BigDecimal.valueOf(d.getYear() * 10000L + d.getMonthValue() * 100 + d.getDayOfMonth());
    }

    private static BigDecimal time(LocalTime t, int scale) {
        return BigDecimal.valueOf(t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond())
            .add(BigDecimal.valueOf(t.getNano(), 9)).setScale(scale, RoundingMode.DOWN);
    }

    /** Writes v as a NUMBER of precision p at byte at, rounded to p digits. */
    static void number(ByteBuffer b, int at, int p, BigDecimal v) throws SQLException {
        v = v.round(new MathContext(p, RoundingMode.HALF_UP)).stripTrailingZeros();
        String d = v.unscaledValue().abs().toString();
        int e = v.signum() == 0 ? 0 : d.length() - v.scale();
        if (e < -63 || e > 63)
            throw new SQLException("Value " + v + " is out of range", "22003", OUT_OF_RANGE);
        b.put(at, (byte) ((v.signum() < 0 ? 0x80 : 0) | e + 63));
        for (int k = 0; k < d.length() && v.signum() != 0; k++)
            b.put(at + 1 + k / 2, (byte) (b.get(at + 1 + k / 2) | d.charAt(k) - '0' << (k % 2 == 0 ? 4 : 0)));
    }

    /** The NUMBER of precision p at byte at, or null. */
    static BigDecimal number(ByteBuffer b, int at, int p) {
        int head = b.get(at) & 0xff;
        if (head == 0xff)
            return null;
        StringBuilder d = new StringBuilder();
        for (int k = 0; k < (p + 1) / 2 * 2; k++)
            d.append(b.get(at + 1 + k / 2) >> (k % 2 == 0 ? 4 : 0) & 15);
        BigDecimal v = new BigDecimal(new BigInteger(d.toString()), d.length() - ((head & 0x7f) - 63));
        return head >= 0x80 ? v.negate() : v;
    }

    /** 60 release, 119 close. In: w4 statement id. Out: w2. The statement and its cursor are dropped. */
    ByteBuffer release(ByteBuffer q) throws SQLException {
        session.h2();
        release(w(q, 4));
        return ByteBuffer.allocate(16);
    }

    Stmt stmt(int id) {
        return held.get(id);
    }

    private void release(int id) throws SQLException {
        Stmt st = held.remove(id);
        if (st != null)
            st.close();
    }

    /**
     * 112 describe. In: at w4 a segment (field F at word 3 + F), f1 its end, f3 its room in words; from
     * field 4 per column the items [0x24008][table id][column number] and [0x1100A][domain id].
     * Out: w2; f1 length, f2 = H; from field 4 per column the end offsets (bytes; -1 = empty) of its
     * catalog, schema and table name, -1, and the domain's name when it has one; the strings (NCHAR)
     * from byte 16 + 4H. Too little room: w2 = -19053, f3 = the words needed.
     */
    ByteBuffer describe(ByteBuffer q) throws SQLException {
        session.h2();
        StringBuilder text = new StringBuilder();
        List<Integer> ends = new ArrayList<>();
        for (int f = 4; f < w(q, 4); f += 1 + (w(q, 3 + f) >>> 16)) {
            int item = w(q, 3 + f) & 0xffff, v = w(q, 4 + f);
            if (item == 0x4008) {
                for (String s : v > 0 && v <= tables.size() ? tables.get(v - 1) : List.of("", "", ""))
                    ends.add(s.isEmpty() ? -1 : 3 * text.append(s).length());
                ends.add(-1);
            } else if (item == 0x100A)
                ends.add(3 * text.append(DOMAINS.getOrDefault(v, "")).length());
            else if (item == 0x2002) {      // a STRUCT's type: its schema and name, from the column's unused end
                ends.set(ends.size() - 1, 3 * text.length());
                for (String s : Rows.name(v))
                    ends.add(3 * text.append(s).length());
            }
        }
        int h = 3 + ends.size(), words = h + (3 * text.length() + 3) / 4;
        ByteBuffer r = ByteBuffer.allocate(words > w(q, 6) ? 28 : 16 + 4 * words);
        if (words > w(q, 6)) {
            session.errors = List.of(new SQLException("The reply needs " + words + " words", "HY000", Session.TOO_SMALL));
            w(r, 2, Session.TOO_SMALL);
            w(r, 6, words);
            return r;
        }
        w(r, 4, words);
        w(r, 5, h);
        w(r, 6, words);
        for (int k = 0; k < ends.size(); k++)
            w(r, 7 + k, ends.get(k));
        Session.putNchar(r, 16 + 4 * h, 0, text.toString());
        return r;
    }
}
