// Stand-in for the Integration Server's com.wm.app.jdbc.JDBCFunctionConfig: a functional alias
// and the pool alias assigned to it, as a bean.
package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCFunctionConfig;

public class JDBCFunctionConfig implements IJDBCFunctionConfig {

	private String name;
	private String connPoolAlias;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getConnPoolAlias() { return connPoolAlias; }
	public void setConnPoolAlias(String connPoolAlias) { this.connPoolAlias = connPoolAlias; }

	/** Takes over the settings of another functional alias. */
	public void copy(IJDBCFunctionConfig other) {
		this.name = other.getName();
		this.connPoolAlias = other.getConnPoolAlias();
	}
}
