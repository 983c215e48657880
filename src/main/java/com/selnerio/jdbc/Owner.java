package com.selnerio.jdbc;

import java.sql.SQLWarning;

/**
 * This interface is implemented by the owners of warning chains.
 *
 */
interface Owner {

	/**
	 *  Adds another warning to the warning chain.
	 */
	void addWarning(SQLWarning warn);

	/**
	 *  Communicates value which determines the <code>wasNull</code> result.
	 */
	void setWasNull(boolean was_null);
}
