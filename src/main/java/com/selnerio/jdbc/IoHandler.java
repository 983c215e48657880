package com.selnerio.jdbc;

import java.util.Hashtable;

/***
 *  Holds the tables mapping column names and column indices.
 *
 */
final class IoHandler {

	/** This table maps column names to indices. */
	Hashtable idsByName = new Hashtable();

	/** This table maps column indices to names. */
	Hashtable namesById = new Hashtable();


	/**
	 *  Create a new instance of <tt>IoHandler</tt>.
	 */
	IoHandler(Connection conn) {}
}
