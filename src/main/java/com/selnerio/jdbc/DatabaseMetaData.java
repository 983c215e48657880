/*
 * Answers JDBC metadata questions for one connection from three sources: fixed constants, integer
 * and string settings read through connection.getStringTable(), and SQL queries run on a new
 * Statement against server catalog views. The SQL that gets built depends on
 * connection.getServerVersion(), so many methods switch columns, joins or whole queries at
 * thresholds such as 30, 35, 40, 45 and 65. Name and pattern arguments pass through buildFilter,
 * which turns them into a where/and clause with quotes doubled by escapeQuotes; callers then
 * append their own predicates and an order by. When connection.usesNewErrorFormat() is true, most
 * setting-backed methods return fixed defaults and every query-backed method throws from
 * checkSupported.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds a single Connection for its whole life. Each catalog query creates its own Statement from
 * that connection and hands the ResultSet to the caller; the statement is not closed here.
 */
final public class DatabaseMetaData implements java.sql.DatabaseMetaData {

    /**
     * Supplies the server version, flags, settings and statements; assigned once, in the
     * constructor.
     */
    private Connection connection;
    /**
     * Qualified name of a table used only as a FROM target by queries that need a fixed column
     * shape and no rows, which is why each of them adds where 1 = 2. The constructor picks the
     * name by server version.
     */
    private String oneRowTable;

    /**
     * Package-private, so instances are created from within this package. The connection is stored
     * before the version test because that test reads from it.
     */
    DatabaseMetaData(Connection conParam) throws SQLException {

        // one row table used in queries that don't need results from a real table
        oneRowTable = "\"INFORMATION_SCHEMA\".\"EXT_ONEROW\"";

        connection = conParam;

        // Servers below version 30 use the SYSTEM table instead of the INFORMATION_SCHEMA default:
        // version 29 selects "SYSTEM"."ONEROW", while version 30 keeps the default.
        if (connection.getServerVersion() < 30) {
            oneRowTable = "\"SYSTEM\".\"ONEROW\"";
        }
    }

    /**
     * Returns true only when setting 80 equals 1; any other value gives false, and so does the new
     * error format. Most boolean methods below follow this shape: a fixed answer under
     * usesNewErrorFormat(), otherwise a test on one setting.
     */
    public final boolean allProceduresAreCallable() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(80);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as allProceduresAreCallable, applied to setting 82: only the value 1 gives true.
     */
    public final boolean allTablesAreSelectable() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(82);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Four methods share setting 77, and each one tests a single value: 1 in
     * supportsDataManipulationTransactionsOnly, 2 in
     * supportsDataDefinitionAndDataManipulationTransactions, 3 here and 4 in
     * dataDefinitionIgnoredInTransactions. For any one setting value, at most one of the four
     * returns true.
     */
    public final boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(77);
        if (i == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for value 4 of setting 77; a value of 3 makes
     * dataDefinitionCausesTransactionCommit true and this one false.
     */
    public final boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(77);
        if (i == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when setting 102 equals 1.
     */
    public final boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(102);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The query ignores catalog, scope and nullable; only schema and table narrow the rows, which
     * come from ODBC3_SPECCOLUMNS ordered by SCOPE.
     */
    public final java.sql.ResultSet getBestRowIdentifier(final String catalog, final String schema, final String table, final int scope, final boolean nullable) throws SQLException {

        // input object arrays
        // 0. input
        // 1. database column name
        // 2. filter condition
        // 3. replace with user? Used with empty input parameters
        final Object[][] conditions = { {schema, "table_schem", "=", new Boolean(true) }, {table, "table_name", "=", new Boolean(false)}, };

        // filter for schema and table based on input
        if (table == null) {
            // A null table is rejected before any SQL is built. An empty string is not rejected:
            // with its flag false it becomes table_name = ''.
            throw ErrorFactory.createException(-22041);
        }
        // A null schema adds no schema predicate. An empty schema has its flag set, so it becomes
        // table_schem = user.
        final String filter = buildFilter(conditions, connection.getServerVersion());

        // internal version condition
        String condition = filter;
        // buildFilter returns an empty string when no argument produced a predicate, so the
        // joining keyword has to fit what is already there: where if nothing came back, and if a
        // where clause exists.
        if (filter.length() == 0) {
            condition += "where ";
        } else {
            condition += "and ";
        }

        // The same INTERNAL_VERSION predicate is repeated in getColumns, getProcedureColumns,
        // getTypeInfo and getAttributes, so a change here must be copied to each. Its trailing
        // space is what separates it from the order by that follows.
        condition += "(\"INTERNAL_VERSION\" in (2,3,6,7) or (\"INTERNAL_VERSION\"=5 and \"DATA_TYPE\" not in (-1,-4)) or (\"INTERNAL_VERSION\"=1 and \"TYPE_NAME\" not in ('BOOLEAN'))) ";

        final java.sql.Statement stmt = connection.createStatement();
        // Must run before executeQuery so that the new error format raises an error instead of a
        // query. The id only selects the method name used in that error's message.
        checkSupported(266);
        return stmt.executeQuery(new StringBuffer("select \"SCOPE\", \"COLUMN_NAME\", \"DATA_TYPE\", \"TYPE_NAME\", \"COLUMN_SIZE\", \"BUFFER_LENGTH\", \"DECIMAL_DIGITS\", \"PSEUDO_COLUMN\" from \"SELNERIO\".\"ODBC3_SPECCOLUMNS\" ").append(condition).append("order by \"SCOPE\"").toString());
    }

    /**
     * Under the new error format this returns "." without reading setting 86.
     */
    public final String getCatalogSeparator() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return ".";
        }
        return connection.getStringTable().getStringSetting(86);
    }

    /**
     * Under the new error format this returns an empty string; otherwise it returns string setting
     * 88 as stored.
     */
    public final String getCatalogTerm() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        return connection.getStringTable().getStringSetting(88);
    }

    /**
     * Catalogs are never listed. The query returns zero rows because of where 1 = 2, yet it still
     * carries a varchar(128) TABLE_CAT column, so the result has the expected shape.
     */
    public final java.sql.ResultSet getCatalogs() throws SQLException {
        final String catalogs = "select cast(null as varchar(128)) as \"TABLE_CAT\" from " + oneRowTable + " where 1 = 2";
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(267);
        return stmt.executeQuery(catalogs);
    }

    /**
     * Unlike getBestRowIdentifier there is no null check on table: a null table adds no table
     * predicate, and a null or "%" columnNamePattern adds no column predicate. An empty schema
     * turns into table_owner = user.
     */
    public final java.sql.ResultSet getColumnPrivileges(final String catalog, final String schema, final String table, final String columnNamePattern) throws SQLException {

        // input object arrays
        // 0. input
        // 1. database column name
        // 2. filter condition
        // 3. replace with user? Used with empty input parameters
        final Object[][] conditions = { {schema, "table_owner", "=", new Boolean(true) }, {table, "table_name", "=", new Boolean(false)}, {columnNamePattern, "column_name", "like", new Boolean(false)}, };

        // filter
        final String filter = buildFilter(conditions, connection.getServerVersion());
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(268);
        // The order by is appended with a leading space, so the SQL stays well formed whether or
        // not the filter is empty.
        return stmt.executeQuery(new StringBuffer("select \"TABLE_QUALIFIER\" as \"TABLE_CAT\", \"TABLE_OWNER\" as \"TABLE_SCHEM\", \"TABLE_NAME\", \"COLUMN_NAME\", \"GRANTOR\", \"GRANTEE\", \"PRIVILEGE\", \"IS_GRANTABLE\" from \"SELNERIO\".\"ODBC_COLUMNPRIVS\" ").append(filter).append(" order by \"COLUMN_NAME\", \"PRIVILEGE\"").toString());
    }

    /**
     * Builds one of two query shapes. From server version 35, ODBC3_COLUMNS (aliased OC) supplies
     * DATA_TYPE and SQL_DATA_TYPE itself. Below 35, OC is joined to INFORMATION_SCHEMA.COLUMNS
     * (aliased IC) on catalog, schema, table and column name, and both codes are computed from
     * IC.DATA_TYPE through typeCaseStatement. Table and column predicates name OC explicitly
     * because IC has its own TABLE_NAME and COLUMN_NAME columns.
     */
    public final java.sql.ResultSet getColumns(final String catalog, final String schemaPattern, final String tablePattern, final String columnNamePattern) throws SQLException {

        // input object arrays
        // 0. input
        // 1. database column name
        // 2. filter condition
        // 3. replace with user? Used with empty input parameters
        final Object[][] conditions = { {schemaPattern, "table_schem", "like", new Boolean(true) }, {tablePattern, "\"OC\".\"TABLE_NAME\"", "like", new Boolean(false)},{columnNamePattern, "\"OC\".\"COLUMN_NAME\"", "like", new Boolean(false)}, };

        final java.sql.Statement stmt = connection.createStatement();

        // let's select between COLUMN_DEF and COLUMN_DEF_U depending on the version
        String colDefColumn;
        // From version 30 on, COLUMN_DEF_U is read and aliased back to COLUMN_DEF, so the result
        // column keeps the same name for every server.
        if (connection.getServerVersion() < 30) {
            colDefColumn = "\"OC\".\"COLUMN_DEF\"";
        } else {
            colDefColumn = "\"OC\".\"COLUMN_DEF_U\" as \"COLUMN_DEF\"";
        }

        // filter for schema, table and column based on input
        String condition = buildFilter(conditions, connection.getServerVersion());
        // The where/and choice depends on whether buildFilter produced a clause. After this point
        // condition always holds a where clause, because the version predicate is appended next.
        if (condition.length() == 0) {
            condition += "where ";
        } else {
            condition += "and ";
        }

        // Maps the type-name text from IC to a numeric type code. Two names need more than their
        // text: 'Integer' is split by OC.COLUMN_SIZE, so size 3 gives 5, size 7 gives 4 and size
        // 12 gives -5; 'INTERVAL' is split by IC.INTERVAL_TYPE into 101 to 113, with any other
        // interval kind giving 0. Every unlisted name gives 0.
        final String typeCaseStatement = "case \"IC\".\"DATA_TYPE\" when 'CHARACTER' then 1 when 'NUMERIC' then 2 when 'DECIMAL' then 3 when 'INTEGER' then 4 when 'SMALLINT' then 5 when 'FLOAT' then 6 when 'Float' then 6 when 'REAL' then 7 when 'DOUBLE PRECISION' then 8 when 'DATE' then 91 when 'TIME' then 92 when 'TIMESTAMP' then 93 when 'CHARACTER VARYING' then 12 when 'BINARY LARGE OBJECT' then 2004 when 'CHARACTER LARGE OBJECT' then 2005 when 'BINARY' then -2 when 'BINARY VARYING' then -3 when 'BIGINT' then -5 when 'Integer' then case when \"OC\".\"COLUMN_SIZE\"<5 then 5 when \"OC\".\"COLUMN_SIZE\"<10 then 4 else -5 end when 'NATIONAL CHARACTER' then -8 when 'NATIONAL CHARACTER VARYING' then -9 when 'INTERVAL' then case \"IC\".\"INTERVAL_TYPE\" when 'YEAR' then 101 when 'MONTH' then 102 when 'DAY' then 103 when 'HOUR' then 104 when 'MINUTE' then 105 when 'SECOND' then 106 when 'YEAR TO MONTH' then 107 when 'DAY TO HOUR' then 108 when 'DAY TO MINUTE' then 109 when 'DAY TO SECOND' then 110 when 'HOUR TO MINUTE' then 111 when 'HOUR TO SECOND' then 112 when 'MINUTE TO SECOND' then 113 else 0 end else 0 end";

        String versionCondition = "(\"INTERNAL_VERSION\" in (2,3,6,7) or (\"INTERNAL_VERSION\"=5 and \"DATA_TYPE\" not in (-1,-4)) or (\"INTERNAL_VERSION\"=1 and \"TYPE_NAME\" not in ('BOOLEAN'))) ";
        // before server version 35 the data type is computed from the information_schema
        if (connection.getServerVersion() < 35) {
            // Below version 35 the predicate's "DATA_TYPE" text is rewritten into the case
            // expression computed from IC, matching the DATA_TYPE this query returns for those
            // servers.
            versionCondition = ErrorFactory.replaceAll(versionCondition, "\"DATA_TYPE\"", typeCaseStatement);
        }
        // condition is never empty after this line, which is why the join clause appended for old
        // servers can always start with and.
        condition += versionCondition;

        // Runs before executeQuery, so under the new error format an error is raised and nothing
        // is queried.
        checkSupported(269);
        // For old servers, SQL_DATA_TYPE folds the computed code: 91, 92 and 93 give 9; 101 to 113
        // give 10; -9 gives -1; any other code is returned unchanged, so 12 stays 12. The three
        // SCOPE_* columns and SOURCE_DATA_TYPE are always null casts. Because the join clause is
        // appended after condition, the where clause and the join predicates form one conjunction.
        return stmt.executeQuery(new StringBuffer("select \"OC\".\"TABLE_CAT\",\"OC\".\"TABLE_SCHEM\",\"OC\".\"TABLE_NAME\",\"OC\".\"COLUMN_NAME\"")
                // use the ODBC data_type column from server version 35 and up
                .append(connection.getServerVersion() >= 35 ? ",\"OC\".\"DATA_TYPE\"" : ","+typeCaseStatement)
                .append(",\"OC\".\"TYPE_NAME\"")
                .append(",\"OC\".\"COLUMN_SIZE\"").append(",\"OC\".\"BUFFER_LENGTH\"").append(",\"OC\".\"DECIMAL_DIGITS\"").append(",\"OC\".\"NUM_PREC_RADIX\"").append(",\"OC\".\"NULLABLE\"").append(",").append(remarksColumn()).append(",").append(colDefColumn)
                .append(connection.getServerVersion() >= 35 ? ",\"OC\".\"SQL_DATA_TYPE\"" : ",case "+typeCaseStatement+" when 91 then 9 when 92 then 9 when 93 then 9 when 101 then 10 when 102 then 10 when 103 then 10 when 104 then 10 when 105 then 10 when 106 then 10 when 107 then 10 when 108 then 10 when 109 then 10 when 110 then 10 when 111 then 10 when 112 then 10 when 113 then 10 when -9 then -1 else "+typeCaseStatement+" end")
                .append(",\"OC\".\"SQL_DATETIME_SUB\"").append(",\"OC\".\"CHAR_OCTET_LENGTH\"").append(",\"OC\".\"ORDINAL_POSITION\"").append(",\"OC\".\"IS_NULLABLE\"")
                .append(",cast(null as varchar(128))as\"SCOPE_CATLOG\"")
                .append(",cast(null as varchar(128))as\"SCOPE_SCHEMA\"")
                .append(",cast(null as varchar(128))as\"SCOPE_TABLE\"")
                .append(",cast(null as smallint)as\"SOURCE_DATA_TYPE\"")
                .append("from \"SELNERIO\".\"ODBC3_COLUMNS\" \"OC\" ")
                .append(connection.getServerVersion() < 35
                ? ",\"INFORMATION_SCHEMA\".\"COLUMNS\" \"IC\""
                : ""
                )
                .append(condition)
                .append(connection.getServerVersion() < 35
                ? "and \"TABLE_CATALOG\"=\"OC\".\"TABLE_CAT\" and \"IC\".\"TABLE_SCHEMA\"=\"OC\".\"TABLE_SCHEM\" and \"IC\".\"TABLE_NAME\"=\"OC\".\"TABLE_NAME\" and \"IC\".\"COLUMN_NAME\"=\"OC\".\"COLUMN_NAME\" "
                : ""
                )
                .append(" order by \"OC\".\"TABLE_SCHEM\", \"OC\".\"TABLE_NAME\", \"OC\".\"ORDINAL_POSITION\"").toString());
    }

    /**
     * Only the case where both tables are null is rejected. If just one is null, only the other
     * side is filtered, so every key relation touching that side is listed. Rows are ordered by
     * the foreign-key side and KEY_SEQ.
     */
    public final java.sql.ResultSet getCrossReference(final String parentCatalog, final String parentSchema, final String parentTable, final String foreignCatalog, final String foreignSchema, final String foreignTable) throws SQLException {
        if (parentTable == null && foreignTable == null) {
            throw ErrorFactory.createException(-22041);
        }

        // input object arrays
        // 0. input
        // 1. database column name
        // 2. filter condition
        // 3. replace with user? Used with empty input parameters
        final Object[][] conditions = { {parentSchema, "pktable_owner", "=", new Boolean(true) }, {parentTable, "pktable_name", "=", new Boolean(false)}, {foreignSchema, "fktable_owner", "=", new Boolean(true) }, {foreignTable, "fktable_name", "=", new Boolean(false)}, };

        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(270);
        // The filter can mix parent and foreign predicates; each has its own owner/name column in
        // ODBC_FOREIGNKEYS, so they combine with and.
        return stmt.executeQuery(new StringBuffer("select \"PKTABLE_QUALIFIER\" as \"PKTABLE_CAT\", \"PKTABLE_OWNER\" as \"PKTABLE_SCHEM\", \"PKTABLE_NAME\", \"PKCOLUMN_NAME\", \"FKTABLE_QUALIFIER\" as \"FKTABLE_CAT\", \"FKTABLE_OWNER\" as \"FKTABLE_SCHEM\", \"FKTABLE_NAME\", \"FKCOLUMN_NAME\", \"KEY_SEQ\", \"UPDATE_RULE\", \"DELETE_RULE\", \"FK_NAME\", \"PK_NAME\", \"DEFERRABILITY\" from \"SELNERIO\".\"ODBC_FOREIGNKEYS\" ").append(buildFilter(conditions, connection.getServerVersion())).append("order by \"FKTABLE_CAT\", \"FKTABLE_SCHEM\", \"FKTABLE_NAME\", \"KEY_SEQ\"").toString());

    }

    /**
     * Three server flag values map to fixed product names; any other value falls back to string
     * setting 153. There is no usesNewErrorFormat() check here, so the setting is read in either
     * error format.
     */
    public final String getDatabaseProductName() throws SQLException {
        switch (connection.getServerFlags()) {
        case 0x50: // SQL-Engine
            return "Selnerio SQL Engine";
        case 0x51: // SQL-Mobile
            return "Selnerio SQL Mobile";
        case 0x52: // SQL-Micro
            return "Selnerio SQL Micro";
        }
        return connection.getStringTable().getStringSetting(153);
    }

    public final String getDatabaseProductVersion() throws SQLException {
        // Builds a fixed-width prefix of two major, two minor and four patch digits, then the
        // product name and the plain numbers. For major 7, minor 6, patch 35 and build 2 the
        // result is "07.06.0035 <name> 7.6.35b".
        final StringBuffer sb = new StringBuffer(20);
        final int majorVersion = connection.getMajorVersion();
        final int minorVersion = connection.getMinorVersion();
        final int patchVersion = connection.getPatchVersion();
        final int buildVersion = connection.getBuildVersion();
        // Each digit is taken modulo 10 and offset from '0' (0x30), so a value with more digits
        // than its field loses the high digits in the prefix: major 123 shows as "23". The plain
        // numbers appended later are not cut.
        sb.append((char) (0x30 + ((majorVersion / 10) % 10)));
        sb.append((char) (0x30 + (majorVersion % 10)));
        sb.append('.');
        sb.append((char) (0x30 + ((minorVersion / 10) % 10)));
        sb.append((char) (0x30 + (minorVersion % 10)));
        sb.append('.');
        sb.append((char) (0x30 + ((patchVersion / 1000) % 10)));
        sb.append((char) (0x30 + ((patchVersion / 100) % 10)));
        sb.append((char) (0x30 + ((patchVersion / 10) % 10)));
        sb.append((char) (0x30 + (patchVersion % 10)));
        sb.append(' ');
        // getDatabaseProductName is called here, so its flag lookup and setting 153 also feed the
        // version string.
        sb.append(getDatabaseProductName());
        sb.append(' ');
        sb.append(majorVersion);
        sb.append('.');
        sb.append(minorVersion);
        sb.append('.');
        sb.append(patchVersion);
        // Build 1 maps to 'a', build 2 to 'b', and so on. A build of 0 or less adds no letter, so
        // the string then ends with the patch number.
        if (buildVersion > 0) {
            sb.append((char) (buildVersion - 1 + 'a'));
        }
        return sb.toString();
    }

    /**
     * Under the new error format this returns TRANSACTION_NONE without reading a setting.
     * Otherwise setting 23 must hold 1, 2, 4 or 8, each mapped to its isolation constant; any
     * other value raises error -22036 carrying that value.
     */
    public final int getDefaultTransactionIsolation() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return Connection.TRANSACTION_NONE;
        }
        final int level = connection.getStringTable().getIntSetting(23);
        switch (level) {
        case 1:
            return Connection.TRANSACTION_READ_UNCOMMITTED;
        case 2:
            return Connection.TRANSACTION_READ_COMMITTED;
        case 4:
            return Connection.TRANSACTION_REPEATABLE_READ;
        case 8:
            return Connection.TRANSACTION_SERIALIZABLE;
        default:
            throw ErrorFactory.createError(-22036, level);
        }
    }

    /**
     * getDriverVersion repeats this number and the minor version as text, so all three must change
     * together.
     */
    public final int getDriverMajorVersion() {
        return 3;
    }

    public final int getDriverMinorVersion() {
        return 26;
    }

    public final String getDriverName() throws SQLException {
        return "selnerio";
    }

    /**
     * Text form of the numbers from getDriverMajorVersion and getDriverMinorVersion, followed by a
     * space.
     */
    public final String getDriverVersion() throws SQLException {
        return "3.26 ";
    }

    /**
     * Filters ODBC_FOREIGNKEYS on the primary-key side, so the rows are the foreign keys that
     * point at the given table, ordered by the referencing table. getImportedKeys and
     * getCrossReference use the same view and columns; only the filter and the order differ.
     */
    public final java.sql.ResultSet getExportedKeys(final String catalog, final String schema, final String table) throws SQLException {
        if (table == null) {
            throw ErrorFactory.createException(-22041);
        }
        final Object[][] conditions = { {schema, "pktable_owner", "=", new Boolean(true) }, {table, "pktable_name", "=" , new Boolean(false) }, };
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(271);
        return stmt.executeQuery(new StringBuffer("select \"PKTABLE_QUALIFIER\" as \"PKTABLE_CAT\", \"PKTABLE_OWNER\" as \"PKTABLE_SCHEM\", \"PKTABLE_NAME\", \"PKCOLUMN_NAME\", \"FKTABLE_QUALIFIER\" as \"FKTABLE_CAT\", \"FKTABLE_OWNER\" as \"FKTABLE_SCHEM\", \"FKTABLE_NAME\", \"FKCOLUMN_NAME\", \"KEY_SEQ\", \"UPDATE_RULE\", \"DELETE_RULE\", \"FK_NAME\", \"PK_NAME\", \"DEFERRABILITY\" from \"SELNERIO\".\"ODBC_FOREIGNKEYS\" ").append(buildFilter(conditions, connection.getServerVersion())).append("order by \"FKTABLE_CAT\", \"FKTABLE_SCHEM\", \"FKTABLE_NAME\", \"KEY_SEQ\"").toString());
    }

    public final String getExtraNameCharacters() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        return connection.getStringTable().getStringSetting(159);
    }

    public final String getIdentifierQuoteString() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "\"";
        }
        return connection.getStringTable().getStringSetting(149);
    }

    /**
     * Filters on the foreign-key side, so the rows are the keys this table uses to point at
     * others, ordered by the referenced table. A null table is rejected as in getExportedKeys.
     */
    public final java.sql.ResultSet getImportedKeys(final String catalog, final String schema, final String table) throws SQLException {
        if (table == null) {
            throw ErrorFactory.createException(-22041);
        }
        final Object[][] conditions = { {schema, "fktable_owner", "=", new Boolean(true) }, {table, "fktable_name", "=", new Boolean(false)}, };
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(272);
        return stmt.executeQuery(new StringBuffer("select \"PKTABLE_QUALIFIER\" as \"PKTABLE_CAT\", \"PKTABLE_OWNER\" as \"PKTABLE_SCHEM\", \"PKTABLE_NAME\", \"PKCOLUMN_NAME\", \"FKTABLE_QUALIFIER\" as \"FKTABLE_CAT\", \"FKTABLE_OWNER\" as \"FKTABLE_SCHEM\", \"FKTABLE_NAME\", \"FKCOLUMN_NAME\", \"KEY_SEQ\", \"UPDATE_RULE\", \"DELETE_RULE\", \"FK_NAME\", \"PK_NAME\", \"DEFERRABILITY\" from \"SELNERIO\".\"ODBC_FOREIGNKEYS\" ").append(buildFilter(conditions, connection.getServerVersion())).append("order by \"PKTABLE_CAT\", \"PKTABLE_SCHEM\", \"PKTABLE_NAME\", \"KEY_SEQ\"").toString());
    }

    /**
     * catalog and approximate do not affect the query, and a null table only drops the table
     * predicate. When unique is set, rows whose NON_UNIQUE is 0 or null are kept, using where or
     * and depending on the filter.
     */
    public final java.sql.ResultSet getIndexInfo(final String catalog, final String schema, final String table, final boolean unique, final boolean approximate) throws SQLException {
        final Object[][] conditions = { {schema, "table_owner", "=", new Boolean(true) }, {table, "table_name", "=", new Boolean(false)}, };
        final String filter = buildFilter(conditions, connection.getServerVersion());
        String condition = "";
        if (unique) {
            if (filter.length() == 0) {
                condition = "where ";
            } else {
                condition = "and ";
            }
            condition += "(non_unique = 0 or non_unique is null) ";
        }
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(273);
        // The unique predicate sits between the filter and the order by; both pieces end with a
        // space, so they concatenate directly.
        return stmt.executeQuery(new StringBuffer("select \"TABLE_QUALIFIER\" as \"TABLE_CAT\", \"TABLE_OWNER\" as \"TABLE_SCHEM\", \"TABLE_NAME\", \"NON_UNIQUE\", \"INDEX_QUALIFIER\", \"INDEX_NAME\", \"TYPE\", \"SEQ_IN_INDEX\" as \"ORDINAL_POSITION\", \"COLUMN_NAME\", \"COLLATION\" as \"ASC_OR_DESC\", \"CARDINALITY\", \"PAGES\", \"FILTER_CONDITION\" from \"SELNERIO\".\"ODBC_STATISTICS\" ").append(filter).append(condition).append("order by \"NON_UNIQUE\", \"TYPE\", \"INDEX_NAME\", \"ORDINAL_POSITION\", \"TABLE_SCHEM\", \"TABLE_NAME\"").toString());
    }

    /**
     * Each getMax* method returns one integer setting as stored, or 0 under the new error format.
     * getMaxStatementLength returns 128 there instead, and getMaxConnections and getMaxStatements
     * are fixed at 0.
     */
    public final int getMaxBinaryLiteralLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(37);
    }

    public final int getMaxCatalogNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }

        return connection.getStringTable().getIntSetting(38);
    }

    public final int getMaxCharLiteralLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(39);
    }

    public final int getMaxColumnNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(40);
    }

    public final int getMaxColumnsInGroupBy() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(41);
    }

    public final int getMaxColumnsInIndex() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(42);
    }

    public final int getMaxColumnsInOrderBy() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(43);
    }

    public final int getMaxColumnsInSelect() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(44);
    }

    public final int getMaxColumnsInTable() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(45);
    }

    /**
     * A fixed 0 in both error formats; no setting is read.
     */
    public final int getMaxConnections() throws SQLException {
        return 0;
    }

    public final int getMaxCursorNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(46);
    }

    public final int getMaxIndexLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(48);
    }

    public final int getMaxProcedureNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(50);
    }

    public final int getMaxRowSize() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(51);
    }

    public final int getMaxSchemaNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(52);
    }

    /**
     * Under the new error format this returns 128, unlike the other getMax* methods, which return
     * 0 there.
     */
    public final int getMaxStatementLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 128;
        }
        return connection.getStringTable().getIntSetting(53);
    }

    /**
     * A fixed 0 in both error formats, like getMaxConnections.
     */
    public final int getMaxStatements() throws SQLException {
        return 0;
    }

    public final int getMaxTableNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(54);
    }

    public final int getMaxTablesInSelect() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(55);
    }

    public final int getMaxUserNameLength() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return 0;
        }
        return connection.getStringTable().getIntSetting(56);
    }

    /**
     * Bit j of bits selects names[j], lowest bit first, and the selected names are joined with
     * commas and no spaces. For bits 0b1101 and names {"ABS","ACOS","ASIN","ATAN"} the result is
     * "ABS,ASIN,ATAN". Bits at or above names.length, and bits above 31, are ignored; a bits value
     * of 0 gives an empty string.
     */
    private static String bitsToNames(final int bits, final String[] names) {
        int tempBits = bits;
        String result = "";
        int count = 0;
        // The loop stops at the shorter of 32 and names.length, so the sign bit that >>= copies
        // into a negative mask never adds names beyond the array.
        for (int j = 0; j < 32 && j < names.length; ++j) {
            if ((tempBits & 0x1) == 1) {
                if (count > 0) {
                    result += ",";
                }
                result += names[j];
                ++count;
            }
            tempBits >>= 1;
        }
        return result;
    }

    public final String getNumericFunctions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        // Position j in each array answers to bit j of its setting, so inserting or removing a
        // name shifts the meaning of every later bit.
        return bitsToNames(connection.getStringTable().getIntSetting(59), new String[] { "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT", "EXP", "FLOOR", "LOG", "MOD", "SIGN", "SIN", "SQRT", "TAN", "PI", "RAND", "DEGREES", "LOG10", "POWER", "RADIANS", "ROUND", "TRUNCATE" });
    }

    /**
     * There is no null check on table: a null table drops the table predicate and lists the
     * primary-key columns of every table that matches the schema filter, ordered only by column
     * name.
     */
    public final java.sql.ResultSet getPrimaryKeys(final String catalog, final String schema, final String table) throws SQLException {
        final Object[][] conditions = { {schema, "table_owner", "=", new Boolean(true)}, {table, "table_name", "=", new Boolean(false)}, };
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(274);
        return stmt.executeQuery(new StringBuffer("select \"TABLE_QUALIFIER\" as \"TABLE_CAT\", \"TABLE_OWNER\" as \"TABLE_SCHEM\", \"TABLE_NAME\", \"COLUMN_NAME\", \"KEY_SEQ\", \"PK_NAME\" from \"SELNERIO\".\"ODBC_PRIMARYKEYS\" ").append(buildFilter(conditions, connection.getServerVersion())).append("order by \"COLUMN_NAME\"").toString());
    }

    /**
     * Result-set columns from ODBC3_PROCRESCOLS and parameters from ODBC3_PROCPARAMS are combined
     * with union, so both selects must keep the same number, types and order of columns. The same
     * condition, including the INTERNAL_VERSION predicate, is appended to both.
     */
    public final java.sql.ResultSet getProcedureColumns(final String catalog, final String schemaPattern, final String procedureNamePattern, final String columnNamePattern) throws SQLException {
        final Object[][] conditions = { {schemaPattern, "procedure_schem", "like", new Boolean(true) }, {procedureNamePattern, "procedure_name", "like", new Boolean(false)}, {columnNamePattern, "column_name", "like", new Boolean(false)}, };
        String condition = buildFilter(conditions, connection.getServerVersion());

        if (condition.length() == 0) {
            condition += "where ";
        } else {
            condition += "and ";
        }
        condition += "(\"INTERNAL_VERSION\" in (2,3,6,7) or (\"INTERNAL_VERSION\"=5 and \"DATA_TYPE\" not in (-1,-4)) or (\"INTERNAL_VERSION\"=1 and \"TYPE_NAME\" not in ('BOOLEAN'))) ";

        final String resultColumnsSql = "select \"PROCEDURE_CAT\", \"PROCEDURE_SCHEM\", \"PROCEDURE_NAME\", \"COLUMN_NAME\", \"COLUMN_TYPE\", \"DATA_TYPE\", \"TYPE_NAME\", \"PRECISION\", \"BUFFER_LENGTH\" as \"LENGTH\", \"DECIMAL_DIGITS\" as \"SCALE\", \"NUM_PREC_RADIX\" as \"RADIX\", \"NULLABLE\", \"SELNERIO\".\"ODBC3_PROCRESCOLS\".\"REMARKS\" from \"SELNERIO\".\"ODBC3_PROCRESCOLS\" " + condition;
        final String paramsSql = "select \"PROCEDURE_CAT\", " + "\"PROCEDURE_SCHEM\", " + "\"PROCEDURE_NAME\", " + "\"COLUMN_NAME\", " + "\"COLUMN_TYPE\", " + "\"DATA_TYPE\", " + "\"TYPE_NAME\", " + "\"PRECISION\", " + "\"BUFFER_LENGTH\" as \"LENGTH\", " + "\"DECIMAL_DIGITS\" as \"SCALE\", " + "\"NUM_PREC_RADIX\" as \"RADIX\", " + "\"NULLABLE\", " + "\"SELNERIO\".\"ODBC3_PROCPARAMS\".\"REMARKS\" " + "from \"SELNERIO\".\"ODBC3_PROCPARAMS\" " + condition;
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(275);
        // condition ends with a space, so "union " and the order by can be appended directly.
        // UNION, not UNION ALL, merges rows that are identical in both sources into one.
        return stmt.executeQuery(resultColumnsSql + "union " + paramsSql + "order by \"PROCEDURE_SCHEM\", \"PROCEDURE_NAME\"");
    }

    public final String getProcedureTerm() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        // Under the new error format this returns an empty string; otherwise it returns string
        // setting 116.
        return connection.getStringTable().getStringSetting(116);
    }

    /**
     * Rows come from ODBC3_PROCEDURES ordered by schema and name. REMARKS comes from
     * remarksColumn, so it switches with the server version like getColumns and getTables.
     */
    public final java.sql.ResultSet getProcedures(final String catalog, final String schemaPattern, final String procedureNamePattern) throws SQLException {
        final Object[][] conditions = { {schemaPattern, "procedure_schem", "like", new Boolean(true)}, {procedureNamePattern, "procedure_name", "like", new Boolean(false)}, };
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(276);
        final String filter = buildFilter(conditions, connection.getServerVersion());
        return stmt.executeQuery(new StringBuffer("select \"PROCEDURE_CAT\", \"PROCEDURE_SCHEM\", \"PROCEDURE_NAME\", \"NUM_INPUT_PARAMS\", \"NUM_OUTPUT_PARAMS\", \"NUM_RESULT_SETS\", ").append(remarksColumn()).append(", ").append("\"PROCEDURE_TYPE\" ").append("from \"SELNERIO\".\"ODBC3_PROCEDURES\" ").append(filter).append("order by \"PROCEDURE_SCHEM\",").append("\"PROCEDURE_NAME\"").toString());
    }

    /**
     * Returns string setting 161 as stored; no parsing or splitting is done here.
     */
    public final String getSQLKeywords() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        return connection.getStringTable().getStringSetting(161);
    }

    public final String getSchemaTerm() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        return connection.getStringTable().getStringSetting(114);
    }

    /**
     * Three server version ranges use different sources. Below 35, names come from
     * EXT_OBJECT_IDENT_USAGE, taking OBJECT_NAME for schema objects and OBJECT_SCHEMA otherwise;
     * from 35 to 39 they come from EXT_SCHEMAS. Both add a 'SYSTEM' row through SYSTEM.ONEROW when
     * INFORMATION_SCHEMA.TABLES lists a table in that schema. From 40 on, only EXT_SCHEMAS is
     * read.
     */
    public final java.sql.ResultSet getSchemas() throws SQLException {
        final java.sql.Statement stmt = connection.createStatement();
        String sql;

        if (connection.getServerVersion() < 35)
            sql = "select distinct case when \"OBJECT_TYPE\" = 'SCHEMA' then \"OBJECT_NAME\" else \"OBJECT_SCHEMA\" end as \"TABLE_SCHEM\" from \"INFORMATION_SCHEMA\".\"EXT_OBJECT_IDENT_USAGE\" where \"OBJECT_SCHEMA\" is not null union select 'SYSTEM' from \"SYSTEM\".\"ONEROW\" where exists (select * from \"INFORMATION_SCHEMA\".\"TABLES\" where \"TABLE_SCHEMA\"='SYSTEM') order by \"TABLE_SCHEM\"";
        else if (connection.getServerVersion() < 40)
            sql = "select distinct \"SCHEMA_NAME\" as \"TABLE_SCHEM\" from \"INFORMATION_SCHEMA\".\"EXT_SCHEMAS\" union select 'SYSTEM' from \"SYSTEM\".\"ONEROW\" where exists (select * from \"INFORMATION_SCHEMA\".\"TABLES\" where \"TABLE_SCHEMA\"='SYSTEM') order by \"TABLE_SCHEM\"";
        else
            sql = "select distinct \"SCHEMA_NAME\" as \"TABLE_SCHEM\" from \"INFORMATION_SCHEMA\".\"EXT_SCHEMAS\" order by \"TABLE_SCHEM\"";

        checkSupported(277);

        return stmt.executeQuery(sql);
    }

    /**
     * Under the new error format this returns an empty string; otherwise it returns string setting
     * 110.
     */
    public final String getSearchStringEscape() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        return connection.getStringTable().getStringSetting(110);
    }

    public final String getStringFunctions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        // Same bit-to-name scheme as getNumericFunctions, applied to setting 74 and a 24-name
        // list.
        return bitsToNames(connection.getStringTable().getIntSetting(74),  new String[] { "CONCAT", "INSERT", "LEFT", "LTRIM", "LENGTH", "LOCATE", "LCASE", "REPEAT", "REPLACE", "RIGHT", "RTRIM","SUBSTRING", "UCASE", "ASCII", "CHAR", "DIFFERENCE", "LOCATE_2", "SOUNDEX", "SPACE", "BIT_LENGTH", "CHAR_LENGTH","CHARACTER_LENGTH", "OCTET_LENGTH", "POSITION"});
    }

    public final String getSystemFunctions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        // Only three names are listed, so only the lowest three bits of setting 76 can show up in
        // the result.
        return bitsToNames(connection.getStringTable().getIntSetting(76), new String[] { "USER", "DATABASE", "IFNULL" });
    }

    /**
     * Both arguments are like patterns; "%" or null adds no predicate, and an empty schema pattern
     * becomes table_owner = user.
     */
    public final java.sql.ResultSet getTablePrivileges(final String catalog, final String schemaPattern, final String tableNamePattern) throws SQLException {
        final Object[][] conditions = { {schemaPattern, "table_owner", "like" , new Boolean(true) }, {tableNamePattern, "table_name", "like", new Boolean(false)}, };
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(278);
        return stmt.executeQuery(
                new StringBuffer("select \"TABLE_QUALIFIER\" as \"TABLE_CAT\", \"TABLE_OWNER\" as \"TABLE_SCHEM\", \"TABLE_NAME\", \"GRANTOR\", \"GRANTEE\", \"PRIVILEGE\", \"IS_GRANTABLE\" from \"SELNERIO\".\"ODBC_TABLEPRIVS\" ")
                .append(buildFilter(conditions, connection.getServerVersion()))
                .append("order by \"TABLE_SCHEM\", \"TABLE_NAME\", ").append("\"PRIVILEGE\"")
                .toString()
        );
    }

    /**
     * Lists the rows of ODBC_TABLE_TYPES in name order; there is no filter.
     */
    public final java.sql.ResultSet getTableTypes() throws SQLException {
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(279);
        return stmt.executeQuery("select \"TABLE_TYPE\" from \"SELNERIO\".\"ODBC_TABLE_TYPES\" order by \"TABLE_TYPE\"");
    }

    /**
     * The variable condition holds the whole statement, built in order: the select list, the
     * filter, an optional table_type list and the order by. REMARKS comes from remarksColumn; the
     * five TYPE/REF columns are always null.
     */
    public final java.sql.ResultSet getTables(final String catalog, final String schemaPattern, final String tableNamePattern, final String[] types) throws SQLException {
        final Object[][] conditions = { {schemaPattern, "table_owner", "like", new Boolean(true)}, {tableNamePattern, "table_name", "like", new Boolean(false)},  };
        String condition = new StringBuffer(
                "select \"TABLE_QUALIFIER\" as \"TABLE_CAT\",\"TABLE_OWNER\" as \"TABLE_SCHEM\", " +
                "\"TABLE_NAME\",\"TABLE_TYPE\", ")
                .append(remarksColumn())
                .append(",cast(null as varchar(128)) as \"TYPE_CAT\" ")
                .append(",cast(null as varchar(128)) as \"TYPE_SCHEM\" ")
                .append(",cast(null as varchar(128)) as \"TYPE_NAME\" ")
                .append(",cast(null as varchar(128)) as \"SELF_REFERENCING_COL_NAME\" ")
                .append(",cast(null as varchar(128)) as \"REF_GENERATION\" ")
                .append("from \"SELNERIO\".\"ODBC_TABLES\" ")
                .toString();
        final String filter = buildFilter(conditions, connection.getServerVersion());
        condition += filter;
        // Null entries in types are skipped. If types is null, empty or only nulls, no type clause
        // is added and every type is returned. For {"TABLE", null, "VIEW"} and no other filter the
        // clause is "where table_type in('TABLE','VIEW') ".
        if (types != null) {
            boolean emptyTypeArray = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] != null) {
                    if (emptyTypeArray) {
                        // The first non-null entry opens the list with where or and, depending on
                        // whether buildFilter already produced a where clause; quotes inside each
                        // entry are doubled.
                        condition += (filter.length() == 0 ? "where " : "and ") + "table_type in('" + escapeQuotes(types[i]) + "'";
                        emptyTypeArray = false;
                    } else {
                        condition += ",'" + escapeQuotes(types[i]) + "'";
                    }
                }
            }
            // The closing parenthesis is added only if a list was actually opened.
            if (emptyTypeArray == false) {
                condition += ") ";
            }
        }

        condition += "order by table_type, table_schem, table_name";
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(280);
        return stmt.executeQuery(condition);
    }

    public final String getTimeDateFunctions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return "";
        }
        // Same bit-to-name scheme as getNumericFunctions, applied to setting 148 and a 21-name
        // list.
        return bitsToNames(connection.getStringTable().getIntSetting(148), new String[] { "NOW", "CURDATE", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "MONTH", "QUARTER", "WEEK", "YEAR", "CURTIME", "HOUR", "MINUTE", "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "DAYNAME", "MONTHNAME", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "EXTRACT" });
    }

    /**
     * From server version 40, LITERAL_PREFIX and LITERAL_SUFFIX are read from ODBC3_GETTYPEINFO as
     * stored; below 40 both are computed for interval type codes and passed through for other
     * types.
     */
    public final java.sql.ResultSet getTypeInfo() throws SQLException {
        final java.sql.Statement stmt = connection.createStatement();

        /*
         * make sure the literal_prefix and literal_suffix is correct for interval types
         */
        final String interval_lit_pre = "case when data_type>=101 and data_type<=113 or data_type>=-92 and data_type<=-80 then 'INTERVAL ''' else \"LITERAL_PREFIX\" end \"LITERAL_PREFIX\"";
        // Each pair of codes shares one suffix: 104 or -84 gives a quote, a space and HOUR(8).
        // Each Java piece after the first starts with the quote that closes the previous SQL
        // literal, which is why the pieces read 'when.
        final String interval_lit_suf = "case when data_type=-92 or data_type=113 then ''' MINUTE(10) TO SECOND(9)"
                + "'when data_type=-91 or data_type=112 then ''' HOUR(8) TO SECOND(9)"
                + "'when data_type=-90 or data_type=111 then ''' HOUR(8) TO MINUTE"
                + "'when data_type=-89 or data_type=110 then ''' DAY(7) TO SECOND(9)"
                + "'when data_type=-88 or data_type=109 then ''' DAY(7) TO MINUTE"
                + "'when data_type=-87 or data_type=108 then ''' DAY(7) TO HOUR"
                + "'when data_type=-82 or data_type=107 then ''' YEAR(7) TO MONTH"
                + "'when data_type=-86 or data_type=106 then ''' SECOND(12,9)"
                + "'when data_type=-85 or data_type=105 then ''' MINUTE(10)"
                + "'when data_type=-84 or data_type=104 then ''' HOUR(8)"
                + "'when data_type=-83 or data_type=103 then ''' DAY(7)"
                + "'when data_type=-81 or data_type=102 then ''' MONTH(7)"
                + "'when data_type=-80 or data_type=101 then ''' YEAR(7)"
                + "'else \"LITERAL_SUFFIX\" end \"LITERAL_SUFFIX\"";

        checkSupported(281);
        // Rows are ordered by DATA_TYPE, then INTERNAL_TYPEORDER, then TYPE_NAME. The
        // INTERNAL_VERSION predicate is the same one used by getColumns and getProcedureColumns.
        return stmt.executeQuery(
                "select \"TYPE_NAME\", \"DATA_TYPE\", \"COLUMN_SIZE\" as \"PRECISION\", " +
                (connection.getServerVersion() >= 40 ? "\"LITERAL_PREFIX\"" : interval_lit_pre)+", "+
                (connection.getServerVersion() >= 40 ? "\"LITERAL_SUFFIX\"" : interval_lit_suf)+", "+
                "\"CREATE_PARAMS\", " +
                "\"NULLABLE\", " +
                "\"CASE_SENSITIVE\", " +
                "\"SEARCHABLE\", " +
                "\"UNSIGNED_ATTRIBUTE\", " +
                "\"FIXED_PREC_SCALE\", " +
                "\"AUTO_UNIQUE_VALUE\" as \"AUTO_INCREMENT\", " +
                "\"LOCAL_TYPE_NAME\", " +
                "\"MINIMUM_SCALE\", " +
                "\"MAXIMUM_SCALE\", " +
                "\"SQL_DATA_TYPE\", " +
                "\"SQL_DATETIME_SUB\", " +
                "\"NUM_PREC_RADIX\", " +
                "\"INTERNAL_TYPEORDER\" " +
                "from \"SELNERIO\".\"ODBC3_GETTYPEINFO\" " +
                "where " +
                "(\"INTERNAL_VERSION\" in (2,3,6,7) or (\"INTERNAL_VERSION\"=5 and \"DATA_TYPE\" not in (-1,-4)) or (\"INTERNAL_VERSION\"=1 and \"TYPE_NAME\" not in ('BOOLEAN'))) " +
                " order by \"DATA_TYPE\",\"INTERNAL_TYPEORDER\",\"TYPE_NAME\"");
    }

    public final String getURL() throws SQLException {
        return connection.getUrl();
    }

    /**
     * Reads the user field of the connection directly; no query is made.
     */
    public final String getUserName() throws SQLException {
        return connection.user;
    }

    /**
     * Always returns zero rows (where 1 = 2) with the same column list as getBestRowIdentifier;
     * catalog, schema and table are not used.
     */
    public final java.sql.ResultSet getVersionColumns(final String catalog, final String schema, final String table) throws SQLException {
        final String emptyRS = "select \"SCOPE\", \"COLUMN_NAME\", \"DATA_TYPE\", \"TYPE_NAME\", \"COLUMN_SIZE\", \"BUFFER_LENGTH\", \"DECIMAL_DIGITS\", \"PSEUDO_COLUMN\" from \"SELNERIO\".\"ODBC3_SPECCOLUMNS\" where 1 = 2";
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(282);
        return stmt.executeQuery(emptyRS);
    }

    /**
     * Under the new error format this returns true, unlike most boolean methods here; otherwise it
     * is true only when setting 10 equals 1.
     */
    public final boolean isCatalogAtStart() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return true;
        }
        final int i = connection.getStringTable().getIntSetting(10);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    /**
     * The test is inverted: true only when setting 12 is 0, false for any non-zero value.
     */
    public final boolean nullPlusNonNullIsNull() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(12);
        if (i == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting 58 is shared by four methods that each test one value: 0 in nullsAreSortedHigh, 1 in
     * nullsAreSortedLow, 2 in nullsAreSortedAtStart and 4 here. At most one of them is true; under
     * the new error format only this one returns true.
     */
    public final boolean nullsAreSortedAtEnd() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return true;
        }
        final int i = connection.getStringTable().getIntSetting(58);
        if (i == 4) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean nullsAreSortedAtStart() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(58);
        if (i == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean nullsAreSortedHigh() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(58);
        if (i == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean nullsAreSortedLow() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(58);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting 155 covers unquoted identifiers: 1 means upper, 2 lower, and 3 or 4 mixed case. The
     * quoted-identifier variants test setting 61 with the same values.
     */
    public final boolean storesLowerCaseIdentifiers() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(155);
        if (i == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(61);
        if (i == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Either 3 or 4 counts as mixed case, so this and the two single-value tests never agree on
     * one setting value.
     */
    public final boolean storesMixedCaseIdentifiers() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(155);
        if (i == 4 || i == 3) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(61);
        if (i == 4 || i == 3) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean storesUpperCaseIdentifiers() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(155);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(61);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting 62 is a bit set: bit 1 is tested here, bit 4 in supportsANSI92IntermediateSQL and
     * bit 8 in supportsANSI92FullSQL. The bits are independent, so more than one method can be
     * true.
     */
    public final boolean supportsANSI92EntryLevelSQL() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int extendedLevels = connection.getStringTable().getIntSetting(62);
        if ((extendedLevels & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsANSI92FullSQL() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int extendedLevels = connection.getStringTable().getIntSetting(62);
        if ((extendedLevels & 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsANSI92IntermediateSQL() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int extendedLevels = connection.getStringTable().getIntSetting(62);
        if ((extendedLevels & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests bit 0x20 of setting 6; supportsAlterTableWithDropColumn reads other bits of the same
     * setting.
     */
    public final boolean supportsAlterTableWithAddColumn() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(6);
        if ((i & 0x20) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 0xc00 covers two bits of setting 6, and either one being set is enough.
     */
    public final boolean supportsAlterTableWithDropColumn() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(6);
        if ((i & 0xc00) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting 11 is a bit set: 1 is tested here, 2 for procedure calls, 4 for table definitions, 8
     * for index definitions and 0x10 for privilege definitions. The supportsSchemasIn* methods
     * test the same bits of setting 120.
     */
    public final boolean supportsCatalogsInDataManipulation() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(11);
        if ((i & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(11);
        if ((i & 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(11);
        if ((i & 0x10) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsCatalogsInProcedureCalls() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(11);
        if ((i & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsCatalogsInTableDefinitions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(11);
        if ((i & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsColumnAliasing() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // Tests bit 1 of setting 92; other bits are ignored.
        final int i = connection.getStringTable().getIntSetting(92);
        if ((i & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The no-argument form tests only bit 1 of setting 130; the two-argument form uses per-type
     * masks instead.
     */
    public final boolean supportsConvert() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(130);
        if ((i & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the setting index whose integer value is the conversion mask for a source JDBC type;
     * for example, Types.INTEGER gives 142. A return of 0 marks a type with no mask, and
     * supportsConvert treats that source as unsupported.
     */
    private static int sqlTypeToIndex(final int type) {
        switch(type) {
        case Types.BIT:
            return 121;
        case Types.VARBINARY:
            return 128;
        case Types.LONGVARBINARY:
            return 122;
        case Types.TINYINT:
            return 129;
        case Types.SMALLINT:
            return 145;
        case Types.INTEGER:
            return 142;
        case Types.BIGINT:
            return 138;
        case Types.FLOAT:
            return 141;
        case Types.REAL:
            return 144;
        case Types.DOUBLE:
            return 140;
        case Types.NUMERIC:
            return 143;
        case Types.DECIMAL:
            return 139;
        case Types.CHAR:
            return 146;
        case Types.VARCHAR:
            return 147;
        case Types.LONGVARCHAR:
            return 123;
        case Types.DATE:
            return 135;
        case Types.TIME:
            return 136;
        case Types.TIMESTAMP:
            return 137;
        case Types.BINARY:
            return 127;
        default:
            // No support for unknown or java object
            return 0;
        }
    }

    /**
     * A source of 0 (Types.NULL) gets a mask with all target bits set, and a target of 0 is
     * accepted for any known source. Otherwise the target's bit must be set in the source's mask:
     * INTEGER to VARCHAR is true exactly when setting 142 has bit 0x100 set.
     */
    public final boolean supportsConvert(final int fromType, final int toType) throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        boolean sourceTypeOK = false;
        int valueMask = 0;

        // sqlTypeToIndex() converts the JDBC type into the index of the setting
        // holding its conversion mask. If the conversion fails, the type is not
        // supported
        if (fromType == 0 || sqlTypeToIndex(fromType) > 0) {
            sourceTypeOK = true;
            if (fromType != 0) {
                valueMask = connection.getStringTable().getIntSetting(sqlTypeToIndex(fromType));
            } else {
                // Integer.MAX_VALUE has every bit below the sign bit set, which includes each
                // target bit used below; the largest is 0x40000.
                valueMask = Integer.MAX_VALUE;
            }
        }

        // Get the valid target types. Assume they're all OK if a target type of
        // Unknown is specified.
        boolean targetTypeOK;
        if (toType != 0) {
            int targetType;
            // Each target type maps to one bit of the source mask; for example, VARCHAR is 0x100
            // and DATE is 0x8000.
            switch (toType) {
            case Types.BIT:
                targetType = 0x1000;
                break;
            case Types.VARBINARY:
                targetType = 0x800;
                break;
            case Types.LONGVARBINARY:
                targetType = 0x40000;
                break;
            case Types.TINYINT:
                targetType = 0x2000;
                break;
            case Types.SMALLINT:
                targetType = 0x10;
                break;
            case Types.INTEGER:
                targetType = 0x8;
                break;
            case Types.BIGINT:
                targetType = 0x4000;
                break;
            case Types.FLOAT:
                targetType = 0x20;
                break;
            case Types.REAL:
                targetType = 0x40;
                break;
            case Types.DOUBLE:
                targetType = 0x80;
                break;
            case Types.NUMERIC:
                targetType = 0x2;
                break;
            case Types.DECIMAL:
                targetType = 0x4;
                break;
            case Types.CHAR:
                targetType = 0x1;
                break;
            case Types.VARCHAR:
                targetType = 0x100;
                break;
            case Types.LONGVARCHAR:
                targetType = 0x200;
                break;
            case Types.BINARY:
                targetType = 0x400;
                break;
            case Types.DATE:
                targetType = 0x8000;
                break;
            case Types.TIME:
                targetType = 0x10000;
                break;
            case Types.TIMESTAMP:
                targetType = 0x20000;
                break;
            default:
                // No support for unknown or java object
                targetType = 0;
                break;
            }
            // An unlisted target keeps targetType 0, so the and is 0 and the answer is false.
            targetTypeOK = (valueMask & targetType) != 0;
        } else {
            targetTypeOK = true;
        }
        // Check if the right types are available
        if (sourceTypeOK && targetTypeOK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Under the new error format this returns false; otherwise it returns true without reading a
     * setting.
     */
    public final boolean supportsCoreSQLGrammar() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // always supported
        return true;
    }

    public final boolean supportsCorrelatedSubqueries() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // Tests bit 0x10 of setting 75; other bits are ignored.
        final int i = connection.getStringTable().getIntSetting(75);
        if ((i & 0x10) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(77);
        if (i == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(77);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public final boolean supportsExpressionsInOrderBy() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // True only when setting 96 equals exactly 1.
        final int i = connection.getStringTable().getIntSetting(96);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No error-format check here, unlike supportsCoreSQLGrammar, so this returns true in both
     * formats.
     */
    public final boolean supportsExtendedSQLGrammar() throws SQLException {
        // always supported
        return true;
    }

    /**
     * Setting 60 is shared: any non-zero value makes supportsOuterJoins and
     * supportsLimitedOuterJoins true, while this method needs bit 4. A value of 4 therefore makes
     * all three true.
     */
    public final boolean supportsFullOuterJoins() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(60);
        if ((i & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting 33 is shared: any non-zero value is enough here, 2 is needed for
     * supportsGroupByBeyondSelect and 3 for supportsGroupByUnrelated.
     */
    public final boolean supportsGroupBy() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(33);
        if (i != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsGroupByBeyondSelect() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(33);
        if (i == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsGroupByUnrelated() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(33);
        if (i == 3) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsIntegrityEnhancementFacility() throws SQLException {
        // always supported
        return true;
    }

    public final boolean supportsLikeEscapeClause() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // Any non-zero value of setting 100 counts as support.
        final int i = connection.getStringTable().getIntSetting(100);
        if (i != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsLimitedOuterJoins() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(60);
        if (i != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsMinimumSQLGrammar() throws SQLException {
        // always supported
        return true;
    }

    /**
     * A fixed answer; setting 155, which storesMixedCaseIdentifiers reads, is not consulted.
     */
    public final boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public final boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public final boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    public final boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public final boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public final boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public final boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public final boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return true;
    }

    public final boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    public final boolean supportsOrderByUnrelated() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // Any non-zero value of setting 106 counts as support.
        final int i = connection.getStringTable().getIntSetting(106);
        if (i != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsOuterJoins() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(60);
        if (i != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsPositionedDelete() throws SQLException {
        return true;
    }

    public final boolean supportsPositionedUpdate() throws SQLException {
        return true;
    }

    /**
     * Same bit layout as the supportsCatalogsIn* methods, read from setting 120: bit 1 here.
     */
    public final boolean supportsSchemasInDataManipulation() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(120);
        if ((i & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsSchemasInIndexDefinitions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(120);
        if ((i & 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(120);
        if ((i & 0x10) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsSchemasInProcedureCalls() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(120);
        if ((i & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsSchemasInTableDefinitions() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        final int i = connection.getStringTable().getIntSetting(120);
        if ((i & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsSelectForUpdate() throws SQLException {
        return true;
    }

    public final boolean supportsStoredProcedures() throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        // True only when setting 108 equals exactly 1.
        final int i = connection.getStringTable().getIntSetting(108);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public final boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public final boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public final boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    public final boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    /**
     * Every bit of level must also be set in setting 78, and level must be positive. With setting
     * 78 = 10 (bits 2 and 8), level 2 gives 2 & 10 = 2 and true, level 4 gives 0 and false, and
     * level 0 fails the second test.
     */
    public final boolean supportsTransactionIsolationLevel(final int level) throws SQLException {
        if (connection.usesNewErrorFormat()) {
            return false;
        }
        int mask = 0;
        mask = level & connection.getStringTable().getIntSetting(78);
        if (mask == level && level > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean supportsTransactions() throws SQLException {
        return true;
    }

    public final boolean supportsUnion() throws SQLException {
        return true;
    }

    public final boolean supportsUnionAll() throws SQLException {
        return true;
    }

    public final boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public final boolean usesLocalFiles() throws SQLException {
        return false;
    }

    /**
     * Accepts the three result set type constants and raises -22059 with the value for anything
     * else. The detection and visibility methods call it first, so an invalid type raises an error
     * instead of returning false.
     */
    private static void checkResultSetType(final int type) throws SQLException {
        switch (type) {
        case ResultSet.TYPE_FORWARD_ONLY:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            break;
        default:
            throw ErrorFactory.createError(-22059, type);
        }
    }

    public final boolean deletesAreDetected(int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * catalog is ignored. The schema can come either from schemaPattern or from a prefix on
     * typeNamePattern, and the prefix wins.
     */
    public final java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        // The catalog is ignored here
        String schema = schemaPattern;
        String type = typeNamePattern;
        int lastPeriod;

        // In case the 'type_name' is prefixed, ex: "USER.PERSONNUMBER",we need to chop it off
        if (typeNamePattern != null && (lastPeriod = typeNamePattern.lastIndexOf('.')) >= 0) {
            schema = type.substring(0, lastPeriod);
            type = type.substring(lastPeriod + 1);
            // Only the segment just before the type is kept, so "C.A.B.TYPE" also gives schema
            // "B".
            if ((lastPeriod = schema.lastIndexOf('.')) >= 0) {
                schema = schema.substring(lastPeriod + 1);
            }
        }

        String udtSelect = "";
        // Below version 40 the result is always empty but has the standard column shape. From 40
        // to 64 it is built from INFORMATION_SCHEMA.USER_DEFINED_TYPES; from 65 the JDBC2_UDTS
        // view supplies the codes directly.
        if (connection.getServerVersion() < 40) {
            udtSelect = "select cast(null as varchar(128)) as \"TYPE_CAT\","
            + "cast(null as varchar(128)) as \"TYPE_SCHEM\","
            + "cast(null as varchar(128)) as \"TYPE_NAME\","
            + "cast(null as varchar(128)) as \"CLASS_NAME\","
            + "cast(null as varchar(128)) as \"DATA_TYPE\","
            + "cast(null as varchar(128)) as \"REMARKS\","
            + "cast(null as smallint) as \"BASE_TYPE\" from " +
            oneRowTable + " " +
            "where 1=2 ";

        } else if(connection.getServerVersion() < 65) {
            final Object[][] conditions = {
                    {schema, "user_defined_type_schema", "like", new Boolean(true)},
                    {type, "user_defined_type_name", "like", new Boolean(false)},
            };
            // Category maps to DATA_TYPE: DISTINCT gives 2001, STRUCTURED 2002, and anything else
            // 2000. BASE_TYPE is computed only for DISTINCT types, by matching the type-info name,
            // or for intervals by matching 'INTERVAL ' plus the interval kind against the type
            // name with '()' removed. The case has no else, so other categories get null.
            udtSelect = "select " +
            "\"USER_DEFINED_TYPE_CATALOG\" as \"TYPE_CAT\", " +
            "\"USER_DEFINED_TYPE_SCHEMA\" as \"TYPE_SCHEM\", " +
            "\"USER_DEFINED_TYPE_NAME\" as \"TYPE_NAME\", " +
            "cast(null as varchar(128)) as \"CLASS_NAME\", " +
            "case \"USER_DEFINED_TYPE_CATEGORY\" " +
            "when 'DISTINCT' then 2001 " +
            "when 'STRUCTURED' then 2002 " +
            "else 2000 end as \"DATA_TYPE\", " +
            "'' as \"REMARKS\", " +
            "cast(case \"USER_DEFINED_TYPE_CATEGORY\" " +
            "when 'DISTINCT' then (select \"GTI\".\"DATA_TYPE\" from \"SELNERIO\".\"ODBC3_GETTYPEINFO\" \"GTI\" where \"GTI\".\"TYPE_NAME\"=\"UDT\".\"DATA_TYPE\" or \"UDT\".\"DATA_TYPE\"='INTERVAL' and 'INTERVAL '||\"UDT\".\"INTERVAL_TYPE\"=replace(\"GTI\".\"TYPE_NAME\",'()','')) " +
            "end as smallint) as \"BASE_TYPE\" from " +
            "\"INFORMATION_SCHEMA\".\"USER_DEFINED_TYPES\" \"UDT\" ";

            final String filter = buildFilter(conditions, connection.getServerVersion());
            udtSelect += filter;
            if (types != null) {
                udtSelect += (filter.length() == 0 ? "where " : "and ")+"\"USER_DEFINED_TYPE_CATEGORY\" in (";
                for(int i = 0; i < types.length; i++) {
                    if (i > 0) {
                        udtSelect +=  ",";
                    }
                    // Each requested code is turned into a category name: JAVA_OBJECT, DISTINCT
                    // and STRUCT have names, and any other code adds no name.
                    switch (types[i]) {
                    case Types.JAVA_OBJECT:
                        udtSelect += "'JAVA_OBJECT'";
                        break;
                    case Types.DISTINCT:
                        udtSelect +=  "'DISTINCT'";
                        break;
                    case Types.STRUCT:
                        udtSelect +=  "'STRUCTURED'";
                        break;
                    default:
                        // do nothing
                    }
                }
                udtSelect += ") ";
            }
            udtSelect += "order by \"DATA_TYPE\", \"TYPE_SCHEM\", \"TYPE_NAME\"";

        } else {
            // DATA_TYPE and BASE_TYPE conversions are done on the server
            final Object[][] conditions = {
                    {schema, "type_schem", "like", new Boolean(true)},
                    {type, "type_name", "like", new Boolean(false)},
            };
            // Here the requested codes are written into the list as numbers, so {2001, 2002} gives
            // "DATA_TYPE" in (2001,2002) with a trailing space.
            udtSelect =
                "select "+
                "\"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\",\"CLASS_NAME\",\"DATA_TYPE\",\"REMARKS\",\"BASE_TYPE\" "+
                "from \"SELNERIO\".\"JDBC2_UDTS\" ";
            final String filter = buildFilter(conditions, connection.getServerVersion());
            udtSelect += filter;
            if (types != null) {
                udtSelect += (filter.length() == 0 ? "where " : "and ");
                udtSelect += "\"DATA_TYPE\" in (";

                for(int i = 0; i < types.length; i++) {
                    if (i > 0) {
                        udtSelect += ",";
                    }
                    udtSelect += types[i];
                }
                udtSelect += ") ";
            }
            udtSelect += "order by \"DATA_TYPE\", \"TYPE_SCHEM\", \"TYPE_NAME\"";
        }

        checkSupported(283);

        // Under the new error format checkSupported throws first; otherwise the statement is
        // created and run in one expression.
        return connection.createStatement().executeQuery(udtSelect);
    }

    public final boolean insertsAreDetected(int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean othersDeletesAreVisible(final int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean othersInsertsAreVisible(final int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean othersUpdatesAreVisible(final int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean ownDeletesAreVisible(final int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean ownInsertsAreVisible(int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean ownUpdatesAreVisible(int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    public final boolean supportsBatchUpdates() throws SQLException {
        return true;
    }


    /**
     * Only the concurrency is validated here; an unknown value raises -22060 before the type is
     * checked. The answer depends on type alone through supportsResultSetType, so CONCUR_UPDATABLE
     * with TYPE_FORWARD_ONLY gives true.
     */
    public final boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        switch (concurrency) {
        case ResultSet.CONCUR_READ_ONLY:
        case ResultSet.CONCUR_UPDATABLE:
            break;
        default:
            throw ErrorFactory.createError(-22060, concurrency);
        }
        return supportsResultSetType(type);
    }

    /**
     * TYPE_SCROLL_SENSITIVE is a valid argument that returns false; only values outside the three
     * constants raise -22059.
     */
    public final boolean supportsResultSetType(int type) throws SQLException {
        switch (type) {
        case ResultSet.TYPE_FORWARD_ONLY:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            return true;
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            return false;
        default:
            throw ErrorFactory.createError(-22059, type);
        }
    }

    public final boolean updatesAreDetected(int type) throws SQLException {
        checkResultSetType(type);
        return false;
    }

    // returns a "where" part if conditions exist, and an empty string if none exist
    private String buildFilter(final Object[][] parameters, final int serverVersion) {
        // Each row of parameters is {input, column, operator, replace-with-user flag}, and a row
        // with null input adds nothing. Every predicate ends with a space, so callers can append
        // and, order by or union directly.
        final int filterCount = parameters.length;
        String filter = "";
        boolean first = true;
        for (int x = 0; x < filterCount; x++) {
            // get values from the input data, just to be easy to read
            String userInput = (String) parameters[x][0];
            final String dbColumn = (String) parameters[x][1];

            String filterCondition = (String) parameters[x][2];

            // "table_name like '%'" ==> "empty string" all tables or colums will match
            if (userInput != null) {
                // Like patterns are simplified before use: "%" alone adds no predicate, and a
                // pattern with no unescaped wildcard becomes an equality on its unescaped text.
                if (filterCondition.equals("like")) {
                    if (userInput.equals("%")) {
                        continue;
                    }

                    // may be the case of a mixed filter consisting of pattern and non-wildcard
                    if (userInput.indexOf('!')!=-1 || userInput.indexOf('%')!=-1 || userInput.indexOf('_')!=-1) {
                        final char[] chars = userInput.toCharArray();
                        int x0 = 0;
                        int x1 = 0;
                        while (x0 < chars.length) {
                            assert(x0>=x1);
                            // An escape counts only when another character follows. A '!' before
                            // anything other than _, ! or % stops the scan and keeps like, while a
                            // '!' in the last position is copied as plain text, so "ABC!" becomes
                            // = 'ABC!'.
                            if (chars[x0] == '!' && x0+1 < chars.length) {
                                // only wildcards and the escape character itself may be escaped
                                if (chars[x0+1] != '_' && chars[x0+1] != '!' && chars[x0+1] != '%') {
                                    break;
                                }
                                x0++; // escape sequence -> copy the escaped char
                            } else if (chars[x0] == '_' || chars[x0] == '%') {
                                break;
                            }
                            // Copying in place works because x1 never passes x0; each escape drops
                            // one character from the output.
                            chars[x1++] = chars[x0++];
                        }
                        // Only a scan that reached the end found no wildcard; in that case the
                        // compacted text replaces the input.
                        if (x0 == chars.length) {
                            filterCondition = "=";
                            userInput = String.valueOf(chars, 0, x1);
                        }
                    } else {
                        // Without any of the three special characters the pattern can only match
                        // itself, so it is compared with =.
                        filterCondition = "=";
                    }

                    // begins is used only for a plain prefix: a single % at the very end, no _ or
                    // !, and server version 45 or above. "EMP%" becomes begins(table_name,'EMP').
                    // "E%P%" keeps like because its first % is not last, and "EMP%" on version 44
                    // also stays like.
                    if (userInput.length() > 0 &&
                        filterCondition.equals("like") &&
                        userInput.indexOf('%') == userInput.length()-1 &&
                        userInput.indexOf('_') == -1 &&
                        userInput.indexOf('!') == -1 &&
                        serverVersion>=45)
                    {
                        // Attempt to force index range matching for LIKE operations
                        // with the % wildcard exclusively at the end of the string.
                        filterCondition = "begins";
                        userInput = userInput.substring(0, userInput.length()-1);
                    }
                }

                // create the filter condition
                if (first) {
                    filter += "where ";
                    first = false;
                } else {
                    filter += "and ";
                }

                // if empty, search for the current user - metadata semantics
                if (userInput.length() == 0 && ((Boolean) parameters[x][3]).booleanValue()) {
                    filter += dbColumn + " " + filterCondition + " user ";
                } else if (filterCondition.equals("begins")) {
                    filter += "begins("+dbColumn + ",'" + escapeQuotes(userInput) + "') ";
                } else {
                    filter += dbColumn + " " + filterCondition + " '" + escapeQuotes(userInput) + "' ";
                    // Every like predicate declares '!' as its escape, which matches the escape
                    // handling in the scan above.
                    if (filterCondition.equals("like")) {
                        // any pattern used always uses the same escape character
                        filter += "escape '!' ";
                    }
                }
            }
        }
        return filter;
    }

    // All single quote characters (apostrophes) in the string will be quoted.
    private static String escapeQuotes(final String str) {
        // Doubles each single quote so the text can sit inside an SQL literal; for example, it's
        // becomes it''s.
        final StringBuffer buffer = new StringBuffer(str);

        int aLen = str.length(); // do not calc a new length every loop

        for (int i = 0; i < aLen; i++) {
            if (buffer.charAt(i) == '\'') {
                // Inserting before the quote puts the copy at i and the original at i+1. i++ steps
                // over the original, and aLen++ accounts for the added character, so the loop ends
                // at the new length.
                buffer.insert(i, '\'');
                i++;
                aLen++;
            }
        }
        return buffer.toString();
    }

    /**
     * Below version 30 plain REMARKS is read; from 30 on, REMARKS_U is read and aliased to
     * REMARKS, so the result column keeps the same name. Used by getColumns, getProcedures and
     * getTables.
     */
    private String remarksColumn() {
        if (connection.getServerVersion() < 30) {
            return "\"REMARKS\"";
        } else {
            return "\"REMARKS_U\" as \"REMARKS\"";
        }
    }

    // not supported by the driver
    public final boolean supportsSavepoints() throws SQLException {
        return false;
    }

    // not supported by the driver
    public final boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    // not supported by the driver
    public final boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    // not supported by the driver
    public final boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    // cursors are closed at commit
    public final boolean supportsResultSetHoldability(final int holdability) throws SQLException {
        // HOLD_CURSORS_OVER_COMMIT, or any other value, gives false; no error is raised for
        // unknown values.
        if (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            return true;
        } else {
            return false;
        }
    }

    // cursors are closed at commit
    public final int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * catalog is ignored. Below version 65 the result is empty but has the six standard columns;
     * from 65 it lists DIRECT_SUPERTYPES filtered on udt_schema and udt_name, with no order by.
     */
    public final java.sql.ResultSet getSuperTypes(final String catalog, final String schemaPattern, final String typeNamePattern) throws SQLException {
        String superTypes;
        if(connection.getServerVersion() < 65) {
            superTypes = "select " +
            "cast(null as varchar(128)) as \"TYPE_CAT\", " +
            "cast(null as varchar(128)) as \"TYPE_SCHEM\", " +
            "cast(null as varchar(128)) as \"TYPE_NAME\", " +
            "cast(null as varchar(128)) as \"SUPERTYPE_CAT\", " +
            "cast(null as varchar(128)) as \"SUPERTYPE_SCHEM\", " +
            "cast(null as varchar(128)) as \"SUPERTYPE_NAME\" from " +
            oneRowTable + " where 1 = 2";
        } else {
            final Object[][] conditions = {
                    {schemaPattern, "udt_schema", "like", new Boolean(true)},
                    {typeNamePattern, "udt_name", "like", new Boolean(false)},
            };
            superTypes = "select " +
            "\"UDT_CATALOG\" as \"TYPE_CAT\", " +
            "\"UDT_SCHEMA\" as \"TYPE_SCHEM\", " +
            "\"UDT_NAME\" as \"TYPE_NAME\", " +
            "\"SUPERTYPE_CATALOG\", " +
            "\"SUPERTYPE_SCHEMA\", " +
            "\"SUPERTYPE_NAME\" from " +
            "\"INFORMATION_SCHEMA\".\"DIRECT_SUPERTYPES\" " +
            buildFilter(conditions, connection.getServerVersion());
        }
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(284);
        return stmt.executeQuery(superTypes);
    }

    /**
     * catalog is ignored. Below version 65 the result is empty but has the four standard columns;
     * from 65 it lists DIRECT_SUPERTABLES filtered on table_schema and table_name, with no order
     * by.
     */
    public final java.sql.ResultSet getSuperTables(final String catalog, final String schemaPattern, final String tableNamePattern) throws SQLException {
        String superTables;
        if (connection.getServerVersion() < 65) {
            superTables =
                "select " +
                "cast(null as varchar(128)) as \"TABLE_CAT\", " +
                "cast(null as varchar(128)) as \"TABLE_SCHEM\", " +
                "cast(null as varchar(128)) as \"TABLE_NAME\", " +
                "cast(null as varchar(128)) as \"SUPERTABLE_NAME\" from "+ oneRowTable+" where 1 = 2 ";
        } else {
            final Object[][] conditions = {
                    {schemaPattern, "table_schema", "like", new Boolean(true)},
                    {tableNamePattern, "table_name", "like", new Boolean(false)},
            };
            superTables =
                "select " +
                "\"TABLE_CATALOG\" as \"TABLE_CAT\" ," +
                "\"TABLE_SCHEMA\" as \"TABLE_SCHEM\" ," +
                "\"TABLE_NAME\" ," +
                "\"SUPERTABLE_NAME\" from " +
                "\"INFORMATION_SCHEMA\".\"DIRECT_SUPERTABLES\" " +
                buildFilter(conditions, connection.getServerVersion());
        }

        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(285);
        return stmt.executeQuery(superTables);
    }

    /**
     * catalog is ignored. The boundary is <= 45, unlike the < 65 tests in getSuperTypes and
     * getSuperTables, so version 45 still gets the empty result.
     */
    public final java.sql.ResultSet getAttributes(final String catalog, final String schemaPattern, final String typeNamePattern, final String attributeNamePattern) throws SQLException {
        String attributes;
        if(connection.getServerVersion()<=45) {
            attributes =
                "select " +
                "cast(null as varchar(128)) as \"TYPE_CAT\", " +
                "cast(null as varchar(128)) as \"TYPE_SCHEM\", " +
                "cast(null as varchar(128)) as \"TYPE_NAME\", " +
                "cast(null as varchar(128)) as \"ATTR_NAME\", " +
                "cast(null as smallint) as \"DATA_TYPE\", " +
                "cast(null as varchar(128)) as \"ATTR_TYPE_NAME\", " +
                "cast(null as integer) as \"ATTR_SIZE\", " +
                "cast(null as integer) as \"DECIMAL_DIGITS\", " +
                "cast(null as integer) as \"NUM_PREC_RADIX\", " +
                "cast(null as integer) as \"NULLABLE\", " +
                "cast(null as varchar(128)) as \"REMARKS\", " +
                "cast(null as varchar(128)) as \"ATTR_DEF\", " +
                "cast(null as integer) as \"SQL_DATA_TYPE\", " +
                "cast(null as integer) as \"SQL_DATETIME_SUB\", " +
                "cast(null as integer) as \"CHAR_OCTET_LENGTH\", " +
                "cast(null as integer) as \"ORDINAL_POSITION\", " +
                "cast(null as varchar(128)) as \"IS_NULLABLE\", " +
                "cast(null as varchar(128)) as \"SCOPE_CATALOG\", " +
                "cast(null as varchar(128)) as \"SCOPE_SCHEMA\", " +
                "cast(null as varchar(128)) as \"SCOPE_TABLE\", " +
                "cast(null as smallint) as \"SOURCE_DATA_TYPE\" " +
                "from " + oneRowTable +
                " where 1 = 2";
        } else {
            // Filters on type schema, type name and attribute name; all three are like patterns,
            // and an empty schema becomes type_schem = user.
            final Object[][] conditions = {
                    {schemaPattern, "type_schem", "like", new Boolean(true)},
                    {typeNamePattern, "type_name", "like", new Boolean(false)},
                    {attributeNamePattern, "attr_name", "like", new Boolean(false)},
            };
            // interval types (101 to 113) are reported as VARCHAR
            attributes =
                "select " +
                "\"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\",\"ATTR_NAME\",case when \"DATA_TYPE\">=101 and \"DATA_TYPE\"<=113 " +
                "then 12 else \"DATA_TYPE\" end as \"DATA_TYPE\",\"ATTR_TYPE_NAME\",\"ATTR_SIZE\",\"DECIMAL_DIGITS\"," +
                "\"NUM_PREC_RADIX\", \"NULLABLE\",\"REMARKS\",\"ATTR_DEF\",\"SQL_DATA_TYPE\",\"SQL_DATETIME_SUB\", \"CHAR_OCTET_LENGTH\"," +
                "\"ORDINAL_POSITION\",\"IS_NULLABLE\", \"SCOPE_CATALOG\",\"SCOPE_SCHEMA\",\"SCOPE_TABLE\",\"SOURCE_DATA_TYPE\"" +
                " from \"SELNERIO\".\"JDBC3_ATTRIBUTES\" ";

            String filter = buildFilter(conditions, connection.getServerVersion());
            // The version predicate is always added, so the where/and choice depends only on
            // whether buildFilter produced a clause.
            if (filter.length() == 0) {
                filter += "where ";
            } else {
                filter  += "and ";
            }

            // The INTERNAL_VERSION predicate is passed through ErrorFactory.replaceAll with
            // "TYPE_NAME" and "ATTR_TYPE_NAME", so that its name test applies to the attribute's
            // type column. The select list separately reports codes 101 to 113 as 12.
            filter += ErrorFactory.replaceAll("(\"INTERNAL_VERSION\" in (2,3,6,7) or (\"INTERNAL_VERSION\"=5 and \"DATA_TYPE\" not in (-1,-4)) or (\"INTERNAL_VERSION\"=1 and \"TYPE_NAME\" not in ('BOOLEAN'))) ", "\"TYPE_NAME\"", "\"ATTR_TYPE_NAME\"");
            attributes+= filter;
        }
        // Appended in both branches; the leading space keeps it apart from where 1 = 2 in the
        // empty branch.
        attributes += " order by \"TYPE_CAT\",\"TYPE_SCHEM\",\"TYPE_NAME\",\"ORDINAL_POSITION\" ";
        final java.sql.Statement stmt = connection.createStatement();
        checkSupported(286);
        return stmt.executeQuery(attributes);
    }

    /**
     * Taken from the connection as a number; getDatabaseProductVersion formats the same value as
     * text.
     */
    public final int getDatabaseMajorVersion() throws SQLException {
        return connection.getMajorVersion();
    }

    public final int getDatabaseMinorVersion() throws SQLException {
        return connection.getMinorVersion();
    }

    public final int getJDBCMajorVersion() throws SQLException {
        return 3;
    }

    public final int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    /**
     * sqlStateSQL is the constant inherited from java.sql.DatabaseMetaData; the value is fixed
     * whatever the server.
     */
    public final int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    /**
     * Raises error -22000 on every call rather than returning a value.
     */
    public final boolean locatorsUpdateCopy() throws SQLException {
        throw ErrorFactory.createError(-22000, "positioned Blob updates");
    }

    public final boolean supportsStatementPooling() throws SQLException {
        return true;
    }

    /**
     * Check whether the connection supports a metadata method.
     *
     * @throws SQLException If the method is not supported.
     */
    private void checkSupported(final int id) throws SQLException {
        // Only the new error format is rejected. The id selects the method name through
        // StringConstantLoader for the message, and constant 265 supplies the other message
        // argument.
        if(connection.usesNewErrorFormat())
            throw ErrorFactory.createError(-22078, "DatabaseMetaData." + StringConstantLoader.getConstant(id), StringConstantLoader.getConstant(265));
    }

    /**
     * The two-argument getSchemas throws, while the no-argument getSchemas above runs a query.
     * This method and the ones below throw through ErrorFactory.notSupported with their own name,
     * whatever the arguments.
     */
    public final java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.getSchemas");
    }

    public final java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.getRowIdLifetime");
    }

    public final boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.supportsStoredFunctionsUsingCallSyntax");
    }

    public final boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.autoCommitFailureClosesAllResultSets");
    }

    public final java.sql.ResultSet getClientInfoProperties() throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.getClientInfoProperties");
    }

    public final java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.getFunctions");
    }

    public final java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.getFunctionColumns");
    }

    public final java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.getPseudoColumns");
    }

    public final boolean generatedKeyAlwaysReturned() throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.generatedKeyAlwaysReturned");
    }

    public final <T> T unwrap(Class<T> iface) throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.unwrap");
    }

    public final boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw ErrorFactory.notSupported("DatabaseMetaData.isWrapperFor");
    }
}
