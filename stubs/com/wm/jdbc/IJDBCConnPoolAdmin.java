// Stand-in for the Integration Server's com.wm.jdbc.IJDBCConnPoolAdmin: read access to the
// configured JDBC driver aliases, pool aliases and functional aliases.
package com.wm.jdbc;

public interface IJDBCConnPoolAdmin {

	/** The functional alias of that name; its pool alias is null when none is assigned. */
	IJDBCFunctionConfig getFunctionConfig(String functionAlias);

	/** The pool alias of that name, or null. */
	IJDBCConnPoolConfig getConnPoolConfig(String poolAlias);

	/** The driver alias of that name, or null. */
	IJDBCDriverConfig getDriverConfig(String driverAlias);
}
