// Stand-in for the Integration Server's com.wm.jdbc.IJDBCConnPoolConfig: the settings of a JDBC
// pool alias.
package com.wm.jdbc;

public interface IJDBCConnPoolConfig {

	String getName();

	String getDriverAlias();

	String getURL();

	String getUserid();

	String getPassword();

	int getMinConn();

	int getMaxConn();

	/** Milliseconds an idle connection above the minimum stays open. */
	long getIdleTimeout();
}
