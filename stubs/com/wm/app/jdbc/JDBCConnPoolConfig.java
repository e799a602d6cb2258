// Stand-in for the Integration Server's com.wm.app.jdbc.JDBCConnPoolConfig: the settings of a
// JDBC pool alias, as a bean.
package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCConnPoolConfig;

/**
 * A mutable bean of a pool alias's settings: each field stays null or zero until its setter is
 * called.
 */
public class JDBCConnPoolConfig implements IJDBCConnPoolConfig {

	private String name;
	private String driverAlias;
	private String url;
	private String userid;
	private String password;
	private int minConn;
	private int maxConn;
	private long idleTimeout;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getDriverAlias() { return driverAlias; }
	public void setDriverAlias(String driverAlias) { this.driverAlias = driverAlias; }

	public String getURL() { return url; }
	public void setURL(String url) { this.url = url; }

	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	public int getMinConn() { return minConn; }
	public void setMinConn(int minConn) { this.minConn = minConn; }

	public int getMaxConn() { return maxConn; }
	public void setMaxConn(int maxConn) { this.maxConn = maxConn; }

	public long getIdleTimeout() { return idleTimeout; }
	public void setIdleTimeout(long idleTimeout) { this.idleTimeout = idleTimeout; }
}
