package com.selnerio.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Callbacks the request layer uses on a statement: timeout, warnings, server id, request sequence
 * number, and program-ident entry and exit.
 */
interface StatementControl
{
    int getTimeout();

    void addWarning(SQLWarning w);

    int getStatementId();

    long getCompNumber();

    void enterProgramIdent(int statementId) throws SQLException;

    void leaveProgramIdent(boolean valueReturned) throws SQLException;
}
