package com.selnerio.jdbc;

import java.util.Hashtable;

/***
 *  Holds the tables mapping type names and type ids.
 *
 */
final class TypeNameCache {

	/** This table maps type names to ids. */
	Hashtable idsByName = new Hashtable();

	/** This table maps type ids to names. */
	Hashtable namesById = new Hashtable();


	/**
	 *  Create a new instance of <tt>TypeNameCache</tt>.
	 */
	TypeNameCache(Connection conn) {}
}
