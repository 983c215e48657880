package com.selnerio.jdbc;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Contains one {@link StatementRegistry StatementRegistry} for every program
 * ident number in use by the connection.
 *
 */
final class ConnectionPool {

	/** Maps program idents to their registries. */
  	private Hashtable cursors = null;

	/** Maps program idents to their registrations not yet released. */
	private Hashtable registrations = new Hashtable(2);

	/** 
	    Number of registrations less the number of releases.
	*/
	private int openCount = 0;

	ConnectionPool () {

		cursors = new Hashtable(2);
	}

	/**
	 * This counts distinct program idents, not registrations; isOpen uses openCount instead.
	 */
	final int getCount() {

		return cursors.size();
	}

	final boolean isOpen() {
		
		if (openCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	final void register(int progid) throws SQLException {
      
		Integer b4id = new Integer(progid);
		Integer count = (Integer)registrations.get(b4id);
		registrations.put(b4id, new Integer(count == null ? 1 : count.intValue() + 1));
		// The first registration of an ident creates its registry. Later ones call
		// enterProgramIdents on the existing registry.
		if (!cursors.containsKey(b4id)) {
			cursors.put(b4id, new StatementRegistry(this));
		} else {
			((StatementRegistry)cursors.get(b4id)).enterProgramIdents(progid);
		}

		// Every call counts, repeated idents included, so each register needs a matching release.
		openCount++;
      	return;
   	}
    
	final void release(int progid, boolean forget_cursors) throws SQLException {
		Integer b4id    = new Integer(progid);
		// The ident must be registered; otherwise the lookup yields null and this line throws.
		StatementRegistry b4it     = (StatementRegistry)cursors.get(b4id);
		b4it.leaveProgramIdents(forget_cursors);
		int left = ((Integer)registrations.get(b4id)).intValue() - 1;
		registrations.put(b4id, new Integer(left));
	  
		// When forget_cursors is false, the registry for the ident is dropped with its last
		// registration.
		if (!forget_cursors && left <= 0) {
			cursors.remove(b4id);
			registrations.remove(b4id);
		}

		openCount--;
	}
    
	final void update(int progid, StatementControl array) {
		Integer b4id     = new Integer(progid);
		// The ident must already be registered, or this dereferences null.
		StatementRegistry b4it = (StatementRegistry)cursors.get(b4id);
		b4it.register(array);
	}
}
