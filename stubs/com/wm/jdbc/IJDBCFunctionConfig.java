// Stand-in for the Integration Server's com.wm.jdbc.IJDBCFunctionConfig: a functional alias
// (such as "TN") and the pool alias assigned to it.
package com.wm.jdbc;

public interface IJDBCFunctionConfig {

	String getName();

	/** The pool alias assigned to this function, or null. */
	String getConnPoolAlias();
}
