/*
 * Keeps registered StatementControl objects in registration order and calls each one in turn when
 * program idents are entered or left. Nothing is removed, and an SQLException from one statement
 * ends the loop before later statements are reached.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class holds the registered statements and passes program ident
 * changes on to them.
 */

final class StatementRegistry {

    private Vector statements;
    
    StatementRegistry(ProgramIdents pool) {
        statements = new Vector(10);
    }
    
    final void enterProgramIdents(int pi) throws SQLException {
        for (Enumeration e = statements.elements(); e.hasMoreElements();) {
            StatementControl sc = (StatementControl)e.nextElement();
            sc.enterProgramIdent(pi);
        }
    }
    
    final void leaveProgramIdents(boolean poolClosed) throws SQLException {
        for (Enumeration e = statements.elements(); e.hasMoreElements();) {
            StatementControl sc = (StatementControl)e.nextElement();
            sc.leaveProgramIdent(poolClosed);
        }
    }
    
    /**
     * Duplicates are kept, so a statement registered twice is notified twice.
     */
    final void register(StatementControl sc) {
        statements.addElement(sc);
    }
}
