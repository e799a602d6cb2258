// Stand-in for the Integration Server's com.wm.app.b2b.server.JDBCConnectionManager: the JDBC
// driver aliases, pool aliases and functional aliases of the server, read from the Java
// properties file <server home>/config/jdbc.cnf:
//   driver.<driverAlias>=<java.sql.Driver class>
//   pool.<poolAlias>.driver=<driverAlias>
//   pool.<poolAlias>.url, .user, .password, .minConn, .maxConn, .idleTimeout (milliseconds)
//   function.<functionalAlias>=<poolAlias>          (TN asks for the functional alias "TN")
// A functional alias gets one JDBCConnectionPool, opened on first use.
package com.wm.app.b2b.server;

import com.wm.app.jdbc.JDBCConnPoolConfig;
import com.wm.app.jdbc.JDBCConnectionPool;
import com.wm.app.jdbc.JDBCFunctionConfig;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;
import com.wm.jdbc.IJDBCFunctionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class JDBCConnectionManager {

	private static final Map<String, IJDBCDriverConfig> drivers = new HashMap<String, IJDBCDriverConfig>();
	private static final Map<String, IJDBCConnPoolConfig> poolConfigs = new HashMap<String, IJDBCConnPoolConfig>();
	private static final Map<String, String> functions = new HashMap<String, String>();
	private static final Map<String, JDBCConnectionPool> pools = new HashMap<String, JDBCConnectionPool>();
	private static boolean loaded;

	private static final IJDBCConnPoolAdmin ADMIN = new IJDBCConnPoolAdmin() {
		public IJDBCFunctionConfig getFunctionConfig(String functionAlias) {
			synchronized (JDBCConnectionManager.class) {
				JDBCFunctionConfig fc = new JDBCFunctionConfig();
				fc.setName(functionAlias);
				fc.setConnPoolAlias(functions.get(functionAlias));
				return fc;
			}
		}

		public IJDBCConnPoolConfig getConnPoolConfig(String poolAlias) {
			synchronized (JDBCConnectionManager.class) {
				return poolConfigs.get(poolAlias);
			}
		}

		public IJDBCDriverConfig getDriverConfig(String driverAlias) {
			synchronized (JDBCConnectionManager.class) {
				return drivers.get(driverAlias);
			}
		}
	};

	/** The configured aliases; reads config/jdbc.cnf on first use (none configured when it is absent). */
	public static synchronized IJDBCConnPoolAdmin getConnPoolAdmin() throws SQLException {
		if (!loaded) {
			File file = new File(Server.getHomeDir(), "config/jdbc.cnf");
			if (file.exists()) {
				Properties p = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					p.load(in);
				} catch (IOException e) {
					throw new SQLException("Cannot read " + file, e);
				}
				load(p);
			}
			loaded = true;
		}
		return ADMIN;
	}

	/** The pool of a functional alias, opened on first use; null when no pool alias is assigned. */
	public static synchronized IJDBCConnPool getConnPool(String functionAlias) throws SQLException {
		getConnPoolAdmin();
		String alias = functions.get(functionAlias);
		if (alias == null || poolConfigs.get(alias) == null)
			return null;
		JDBCConnectionPool pool = pools.get(alias);
		if (pool == null) {
			IJDBCConnPoolConfig pc = poolConfigs.get(alias);
			IJDBCDriverConfig dc = drivers.get(pc.getDriverAlias());
			if (dc == null)
				throw new SQLException("Pool alias " + alias + " names unknown driver alias " + pc.getDriverAlias());
			pool = new JDBCConnectionPool(dc, pc);
			pools.put(alias, pool);
		}
		return pool;
	}

	/** Drops the connections of the functional alias' pool. */
	public static synchronized void reinitPool(String functionAlias) throws SQLException {
		getConnPoolAdmin();
		JDBCConnectionPool pool = pools.get(functions.get(functionAlias));
		if (pool != null)
			pool.reinitPool();
	}

	/** Adds (or replaces) a driver alias, a pool alias and a functional alias using it, for this run. */
	public static synchronized void createConnPool(IJDBCDriverConfig driver, IJDBCConnPoolConfig pool,
			IJDBCFunctionConfig function) throws SQLException {
		getConnPoolAdmin();
		drivers.put(driver.getName(), driver);
		poolConfigs.put(pool.getName(), pool);
		functions.put(function.getName(), function.getConnPoolAlias());
		JDBCConnectionPool old = pools.remove(pool.getName());
		if (old != null)
			old.reinitPool();
	}

	private static void load(Properties p) throws SQLException {
		for (String key : p.stringPropertyNames()) {
			String value = p.getProperty(key).trim();
			if (key.startsWith("driver.")) {
				final String name = key.substring(7);
				final String cls = value;
				drivers.put(name, new IJDBCDriverConfig() {
					public String getName() { return name; }
					public String getDriverClassName() { return cls; }
				});
			} else if (key.startsWith("function.")) {
				functions.put(key.substring(9), value);
			} else if (key.startsWith("pool.") && key.endsWith(".url")) {
				String name = key.substring(5, key.length() - 4);
				String prefix = "pool." + name + ".";
				JDBCConnPoolConfig pc = new JDBCConnPoolConfig();
				pc.setName(name);
				pc.setURL(value);
				pc.setDriverAlias(p.getProperty(prefix + "driver"));
				pc.setUserid(p.getProperty(prefix + "user"));
				pc.setPassword(p.getProperty(prefix + "password"));
				try {
					pc.setMinConn(Integer.parseInt(p.getProperty(prefix + "minConn", "0").trim()));
					pc.setMaxConn(Integer.parseInt(p.getProperty(prefix + "maxConn", "10").trim()));
					pc.setIdleTimeout(Long.parseLong(p.getProperty(prefix + "idleTimeout", "60000").trim()));
				} catch (NumberFormatException e) {
					throw new SQLException("Bad number in the settings of pool alias " + name, e);
				}
				poolConfigs.put(name, pc);
			}
		}
	}
}
