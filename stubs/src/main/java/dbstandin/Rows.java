// Stand-in for the database server's structured types: H2 ROW types served as STRUCT columns and parameters.
package dbstandin;

import dbstandin.Statements.Col;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A ROW type is a STRUCT (code 36) whose attributes are the ROW's fields. Each ROW type of a database
 * gets a type id, kept JVM-wide as H2 keeps its databases, and a name: the ROW domain that is this
 * type, else the type's text in the session's schema.
 */
final class Rows {
    /** Per type id - 1: database, ROW type text, schema, name. */
    private static final List<String[]> TYPES = new ArrayList<>();

    /** The STRUCT column of an H2 ROW type; its precision holds the type id. */
    static Col col(Connection c, String text, boolean nullable, String name, int table, int column, int flags)
        throws SQLException {
        List<String> fields = fields(text);
        StringBuilder sql = new StringBuilder("SELECT ");
        for (String f : fields) {
            int at = f.indexOf('"', 1);
            while (f.startsWith("\"", at + 1))
                at = f.indexOf('"', at + 2);
            sql.append(sql.length() > 7 ? ", " : "").append("CAST(NULL AS ").append(f.substring(at + 1)).append(") ")
                .append(f, 0, at + 1);
        }
        Col[] attributes = new Col[fields.size()];
        try (PreparedStatement p = c.prepareStatement(sql.toString())) {
            ResultSetMetaData md = p.getMetaData();
            for (int i = 1; i <= attributes.length; i++)
                attributes[i - 1] = Statements.col(c, md.getColumnType(i), md.getColumnTypeName(i), md.getPrecision(i),
                    md.getScale(i), true, false, -1, md.getColumnLabel(i), 0, i, 0);
        }
        return new Col(36, id(c, text), 0, nullable, name, table, column, 0, flags, attributes);
    }

    /** The fields of ROW("A" type, "B" type, ...), each with its quoted name. */
    private static List<String> fields(String text) {
        List<String> fields = new ArrayList<>();
        int depth = 0, start = 4;
        boolean quoted = false;
        for (int i = start; i < text.length() - 1; i++) {
            char ch = text.charAt(i);
            quoted ^= ch == '"';
            depth += quoted ? 0 : ch == '(' ? 1 : ch == ')' ? -1 : 0;
            if (ch == ',' && depth == 0 && !quoted) {
                fields.add(text.substring(start, i).strip());
                start = i + 1;
            }
        }
        fields.add(text.substring(start, text.length() - 1).strip());
        return fields;
    }

    private static synchronized int id(Connection c, String text) throws SQLException {
        for (int i = 0; i < TYPES.size(); i++)
            if (TYPES.get(i)[0].equals(c.getCatalog()) && TYPES.get(i)[1].equals(text))
                return i + 1;
        String[] type = {c.getCatalog(), text, c.getSchema(), text};
        try (Statement s = c.createStatement();
             ResultSet d = s.executeQuery("SELECT DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.DOMAINS WHERE DATA_TYPE = 'ROW'")) {
            while (d.next())
                try (PreparedStatement p = c.prepareStatement("SELECT CAST(NULL AS " + quote(d.getString(1)) + "." + quote(d.getString(2)) + ")")) {
                    if (p.getMetaData().getColumnTypeName(1).equals(text)) {
                        type[2] = d.getString(1);
                        type[3] = d.getString(2);
                    }
                }
        }
        TYPES.add(type);
        return TYPES.size();
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** Schema and name of a type id. */
    static synchronized List<String> name(int id) {
        return id > 0 && id <= TYPES.size() ? List.of(TYPES.get(id - 1)[2], TYPES.get(id - 1)[3]) : List.of("", "");
    }

    /**
     * An attribute's number as H2 holds a field of its type: H2 then keeps the field as it is when it
     * takes the ROW for the column's or parameter's type (once it has to convert a field, it converts
     * every later field to that field's type, and fails).
     */
    static Object field(Col a, Object v) {
        if (!(v instanceof BigDecimal d))
            return v;
        return switch (a.code()) {
            case 3 -> d.byteValue();
            case 6 -> d.intValue();
            case 7 -> d.shortValue();
            case 32 -> d.longValue();
            case 9 -> d.floatValue();
            case 8, 10 -> d.doubleValue();
            case 2, 31 -> d.setScale(a.scale(), RoundingMode.HALF_UP);
            default -> d;
        };
    }

    /** The column and, depth first, the attributes of its attributes. */
    static List<Col> tree(Col col) {
        List<Col> all = new ArrayList<>(List.of(col));
        for (Col a : col.attributes())
            all.addAll(tree(a));
        return all;
    }
}
