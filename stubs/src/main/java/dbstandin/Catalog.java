// Stand-in for the database server's catalog: its system views and the settings table the driver's DatabaseMetaData reads.
package dbstandin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * The system views come from catalog.sql beside this class. The settings table answers function 70
 * (information without input) with sub-code 1 in w2, from what H2's own metadata says.
 */
public final class Catalog {
    static final int SETTINGS = 1;   // the sub-code of function 70 that asks for the settings table
    private static final int SLOTS = 162;

    private static final String[] NUMERIC = {"ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT", "EXP",
        "FLOOR", "LOG", "MOD", "SIGN", "SIN", "SQRT", "TAN", "PI", "RAND", "DEGREES", "LOG10", "POWER", "RADIANS", "ROUND",
        "TRUNCATE"};
    private static final String[] STRING = {"CONCAT", "INSERT", "LEFT", "LTRIM", "LENGTH", "LOCATE", "LCASE", "REPEAT",
        "REPLACE", "RIGHT", "RTRIM", "SUBSTRING", "UCASE", "ASCII", "CHAR", "DIFFERENCE", "LOCATE_2", "SOUNDEX", "SPACE",
        "BIT_LENGTH", "CHAR_LENGTH", "CHARACTER_LENGTH", "OCTET_LENGTH", "POSITION"};
    private static final String[] SYSTEM = {"USER", "DATABASE", "IFNULL"};
    private static final String[] TIMEDATE = {"NOW", "CURDATE", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "MONTH",
        "QUARTER", "WEEK", "YEAR", "CURTIME", "HOUR", "MINUTE", "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "DAYNAME",
        "MONTHNAME", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "EXTRACT"};
    /** Per JDBC type: the slot of its conversion mask and its bit in the masks. */
    private static final int[][] CONVERT = {{Types.BIT, 121, 0x1000}, {Types.LONGVARBINARY, 122, 0x40000},
        {Types.LONGVARCHAR, 123, 0x200}, {Types.BINARY, 127, 0x400}, {Types.VARBINARY, 128, 0x800},
        {Types.TINYINT, 129, 0x2000}, {Types.DATE, 135, 0x8000}, {Types.TIME, 136, 0x10000},
        {Types.TIMESTAMP, 137, 0x20000}, {Types.BIGINT, 138, 0x4000}, {Types.DECIMAL, 139, 0x4},
        {Types.DOUBLE, 140, 0x80}, {Types.FLOAT, 141, 0x20}, {Types.INTEGER, 142, 0x8}, {Types.NUMERIC, 143, 0x2},
        {Types.REAL, 144, 0x40}, {Types.SMALLINT, 145, 0x10}, {Types.CHAR, 146, 0x1}, {Types.VARCHAR, 147, 0x100}};

    private Catalog() {
    }

    /** Creates the system views in each database, which stays open as long as the JVM does. */
    static void load(Iterable<String> databases) throws SQLException {
        for (String database : databases)
            try (Connection c = DriverManager.getConnection("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", "sa", "")) {
                c.createStatement().execute("RUNSCRIPT FROM 'classpath:/dbstandin/catalog.sql'");
            }
    }

    /** SELNERIO.TYPE_INFO(): H2's type list. */
    public static ResultSet typeInfo(Connection c) throws SQLException {
        return c.getMetaData().getTypeInfo();
    }

    /** The server's begins(text, prefix). */
    public static Boolean begins(String text, String prefix) {
        return text == null || prefix == null ? null : text.startsWith(prefix);
    }

    /**
     * 70 information, sub-code 1. In: w3 session, segment at w4 (3, 3, capacity in words). Out: w2
     * status; segment f1 = its length in words, f2 = 17, f3; its data, from w21, is the settings table:
     * f2 = the last slot (162), slots up to it, then the strings, each string slot holding the string's
     * byte offset from the end of the slots and the next slot its length (ASCII). A table longer than
     * the capacity gets status -19053 and the words needed in w6.
     */
    static ByteBuffer settings(Connection h2, ByteBuffer q) throws SQLException {
        if (Session.w(q, 2) != SETTINGS)
            throw new SQLException("Information " + Session.w(q, 2) + " is not supported", "HY092", Session.BAD_OPTION);
        DatabaseMetaData md = h2.getMetaData();
        int[] s = new int[SLOTS + 1];
        s[6] = (md.supportsAlterTableWithAddColumn() ? 0x20 : 0) | (md.supportsAlterTableWithDropColumn() ? 0x400 : 0);
        s[10] = md.isCatalogAtStart() ? 1 : 0;
        s[11] = bits(md.supportsCatalogsInDataManipulation(), md.supportsCatalogsInProcedureCalls(),
            md.supportsCatalogsInTableDefinitions(), md.supportsCatalogsInIndexDefinitions(),
            md.supportsCatalogsInPrivilegeDefinitions());
        s[12] = md.nullPlusNonNullIsNull() ? 0 : 1;
        s[23] = md.getDefaultTransactionIsolation();
        s[33] = md.supportsGroupByUnrelated() ? 3 : md.supportsGroupByBeyondSelect() ? 2 : md.supportsGroupBy() ? 1 : 0;
        s[37] = md.getMaxBinaryLiteralLength();
        s[38] = md.getMaxCatalogNameLength();
        s[39] = md.getMaxCharLiteralLength();
        s[40] = md.getMaxColumnNameLength();
        s[41] = md.getMaxColumnsInGroupBy();
        s[42] = md.getMaxColumnsInIndex();
        s[43] = md.getMaxColumnsInOrderBy();
        s[44] = md.getMaxColumnsInSelect();
        s[45] = md.getMaxColumnsInTable();
        s[46] = md.getMaxCursorNameLength();
        s[48] = md.getMaxIndexLength();
        s[50] = md.getMaxProcedureNameLength();
        s[51] = md.getMaxRowSize();
        s[52] = md.getMaxSchemaNameLength();
        s[53] = md.getMaxStatementLength();
        s[54] = md.getMaxTableNameLength();
        s[55] = md.getMaxTablesInSelect();
        s[56] = md.getMaxUserNameLength();
        s[58] = md.nullsAreSortedHigh() ? 0 : md.nullsAreSortedLow() ? 1 : md.nullsAreSortedAtStart() ? 2 : 4;
        s[59] = names(md.getNumericFunctions(), NUMERIC);
        s[60] = (md.supportsOuterJoins() ? 3 : 0) | (md.supportsFullOuterJoins() ? 4 : 0);
        s[61] = md.storesUpperCaseQuotedIdentifiers() ? 1 : md.storesLowerCaseQuotedIdentifiers() ? 2
            : md.supportsMixedCaseQuotedIdentifiers() ? 3 : 4;
        s[62] = (md.supportsANSI92EntryLevelSQL() ? 1 : 0) | (md.supportsANSI92IntermediateSQL() ? 4 : 0)
            | (md.supportsANSI92FullSQL() ? 8 : 0);
        s[74] = names(md.getStringFunctions(), STRING);
        s[75] = bits(md.supportsSubqueriesInComparisons(), md.supportsSubqueriesInExists(), md.supportsSubqueriesInIns(),
            md.supportsSubqueriesInQuantifieds(), md.supportsCorrelatedSubqueries());
        s[76] = names(md.getSystemFunctions(), SYSTEM);
        s[77] = md.dataDefinitionCausesTransactionCommit() ? 3 : md.dataDefinitionIgnoredInTransactions() ? 4
            : md.supportsDataDefinitionAndDataManipulationTransactions() ? 2 : 1;
        for (int level = 1; level <= 8; level <<= 1)
            s[78] |= md.supportsTransactionIsolationLevel(level) ? level : 0;
        s[80] = md.allProceduresAreCallable() ? 1 : 0;
        s[82] = md.allTablesAreSelectable() ? 1 : 0;
        s[92] = md.supportsColumnAliasing() ? 1 : 0;
        s[96] = md.supportsExpressionsInOrderBy() ? 1 : 0;
        s[100] = md.supportsLikeEscapeClause() ? 1 : 0;
        s[102] = md.doesMaxRowSizeIncludeBlobs() ? 1 : 0;
        s[106] = md.supportsOrderByUnrelated() ? 1 : 0;
        s[108] = md.supportsStoredProcedures() ? 1 : 0;
        s[120] = bits(md.supportsSchemasInDataManipulation(), md.supportsSchemasInProcedureCalls(),
            md.supportsSchemasInTableDefinitions(), md.supportsSchemasInIndexDefinitions(),
            md.supportsSchemasInPrivilegeDefinitions());
        for (int[] from : CONVERT)
            for (int[] to : CONVERT)
                s[from[1]] |= md.supportsConvert(from[0], to[0]) ? to[2] : 0;
        s[130] = md.supportsConvert() ? 1 : 0;
        s[148] = names(md.getTimeDateFunctions(), TIMEDATE);
        s[155] = md.storesUpperCaseIdentifiers() ? 1 : md.storesLowerCaseIdentifiers() ? 2
            : md.supportsMixedCaseIdentifiers() ? 3 : 4;
        StringBuilder strings = new StringBuilder();
        string(s, strings, 86, md.getCatalogSeparator());
        string(s, strings, 88, md.getCatalogTerm());
        string(s, strings, 110, md.getSearchStringEscape());
        string(s, strings, 114, md.getSchemaTerm());
        string(s, strings, 116, md.getProcedureTerm());
        string(s, strings, 149, md.getIdentifierQuoteString());
        string(s, strings, 153, md.getDatabaseProductName());
        string(s, strings, 159, md.getExtraNameCharacters());
        string(s, strings, 161, md.getSQLKeywords());
        s[2] = SLOTS;
        s[1] = SLOTS + (strings.length() + 3) / 4;
        int words = 17 + s[1];
        ByteBuffer r = ByteBuffer.allocate(words > Session.w(q, 6) ? 28 : 16 + 4 * words);
        if (words > Session.w(q, 6)) {
            Session.w(r, 2, Session.TOO_SMALL);
            Session.w(r, 6, words);
            return r;
        }
        Session.w(r, 4, words);
        Session.w(r, 5, 17);
        Session.w(r, 6, words);
        for (int i = 1; i <= SLOTS; i++)
            Session.w(r, 20 + i, s[i]);
        r.put(84 + 4 * SLOTS, strings.toString().getBytes(StandardCharsets.ISO_8859_1));
        return r;
    }

    /** Bit i is set when supported[i] is true. */
    private static int bits(boolean... supported) {
        int bits = 0;
        for (int i = 0; i < supported.length; i++)
            bits |= supported[i] ? 1 << i : 0;
        return bits;
    }

    /** Bit j is set when names[j] is in H2's comma-separated list. */
    private static int names(String list, String[] names) {
        List<String> h2 = Arrays.asList(list.split(","));
        int bits = 0;
        for (int j = 0; j < names.length; j++)
            bits |= h2.contains(names[j]) ? 1 << j : 0;
        return bits;
    }

    private static void string(int[] s, StringBuilder strings, int slot, String value) {
        s[slot] = strings.length();
        s[slot + 1] = value.length();
        strings.append(value);
    }
}
