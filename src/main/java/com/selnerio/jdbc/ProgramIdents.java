package com.selnerio.jdbc;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Contains one {@link StatementRegistry StatementRegistry} for every program
 * ident number in use by the connection.
 *
 */
final class ProgramIdents {

	/** Maps program idents to their registries. */
  	private Hashtable registries = null;

	/** Maps program idents to their registrations not yet released. */
	private Hashtable registrations = new Hashtable(2);

	/** 
	    Number of registrations less the number of releases.
	*/
	private int openCount = 0;

	/**
	 * The map is created here, not at the field, and isOpen does not depend on it.
	 */
	ProgramIdents () {

		registries = new Hashtable(2);
	}

	/**
	 * This counts distinct program idents, not registrations; isOpen uses openCount instead.
	 */
	final int getCount() {

		return registries.size();
	}

	/**
	 * True while registrations outnumber releases across all idents. After a release that keeps
	 * cursors, getCount can stay above zero while this is false.
	 */
	final boolean isOpen() {
		
		if (openCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	final void register(int progid) throws SQLException {
      
		Integer ident = new Integer(progid);
		Integer count = (Integer)registrations.get(ident);
		registrations.put(ident, new Integer(count == null ? 1 : count.intValue() + 1));
		// The first registration of an ident creates its registry. Later ones call
		// enterProgramIdents on the existing registry.
		if (!registries.containsKey(ident)) {
			registries.put(ident, new StatementRegistry(this));
		} else {
			((StatementRegistry)registries.get(ident)).enterProgramIdents(progid);
		}

		// Every call counts, repeated idents included, so each register needs a matching release.
		openCount++;
      	return;
   	}
    
	/**
	 * With forget_cursors true, the registry and a count of zero are kept. A later register for
	 * the ident then reuses that registry through enterProgramIdents.
	 */
	final void release(int progid, boolean forget_cursors) throws SQLException {
		Integer ident    = new Integer(progid);
		// The ident must be registered; otherwise the lookup yields null and this line throws.
		StatementRegistry registry     = (StatementRegistry)registries.get(ident);
		registry.leaveProgramIdents(forget_cursors);
		int left = ((Integer)registrations.get(ident)).intValue() - 1;
		registrations.put(ident, new Integer(left));
	  
		// When forget_cursors is false, the registry for the ident is dropped with its last
		// registration.
		if (!forget_cursors && left <= 0) {
			registries.remove(ident);
			registrations.remove(ident);
		}

		openCount--;
	}
    
	/**
	 * Adds the statement to the registry of an ident that register created and release has not
	 * removed.
	 */
	final void update(int progid, StatementControl statement) {
		Integer ident     = new Integer(progid);
		// The ident must already be registered, or this dereferences null.
		StatementRegistry registry = (StatementRegistry)registries.get(ident);
		registry.register(statement);
	}
}
