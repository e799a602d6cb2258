// Stand-in for the Integration Server's com.wm.jdbc.IJDBCDriverConfig: a JDBC driver alias.
package com.wm.jdbc;

public interface IJDBCDriverConfig {

	String getName();

	/** Class name of the java.sql.Driver. */
	String getDriverClassName();
}
