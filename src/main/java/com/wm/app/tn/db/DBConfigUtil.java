package com.wm.app.tn.db;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.tn.err.SystemLog2;
import com.wm.jdbc.IJDBCConnPoolAdmin;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of the TN database pool (the pool alias assigned to the
 * functional alias "TN"): URL, user, password and driver class. Off line they
 * are read from the server's JDBC settings file config/jdbc.cnf (Java
 * properties: function.TN=pool, pool.&lt;pool&gt;.url/.user/.password/.driver,
 * driver.&lt;driver&gt;=class); on line they come from the server's JDBC manager.
 */
public final class DBConfigUtil {

	static final String JDBC_FILE = "jdbc.cnf";
	static final String TN_ALIAS = "TN";

	private static File srvDir;
	private static boolean offline;
	private static String url;
	private static String user;
	private static String password;
	private static String driverClassName;

	/**
	 * @param srv
	 *            the server home directory
	 * @param offlineMode
	 *            true when the server is not running (command-line tools)
	 */
	public static void init(File srv, boolean offlineMode) {
		srvDir = srv;
		offline = offlineMode;
	}

	/**
	 * Loads the TN pool's settings.
	 */
	public static void loadConfigsFromDisk() throws DatastoreException {
		String driverAlias;
		try {
			if (offline) {
				Properties p = new Properties();
				InputStream in = new FileInputStream(new File(new File(srvDir, "config"), JDBC_FILE));
				try {
					p.load(in);
				} finally {
					in.close();
				}
				String pool = p.getProperty("function." + TN_ALIAS);
				if (pool == null)
					throw new DatastoreException(SystemLog2.clientFormat(0, 2162));
				String prefix = "pool." + pool.trim() + ".";
				url = p.getProperty(prefix + "url");
				user = p.getProperty(prefix + "user");
				password = p.getProperty(prefix + "password");
				driverAlias = p.getProperty(prefix + "driver");
				driverClassName = driverAlias == null ? null : p.getProperty("driver." + driverAlias.trim());
			} else {
				IJDBCConnPoolAdmin admin = JDBCConnectionManager.getConnPoolAdmin();
				String pool = admin.getFunctionConfig(TN_ALIAS).getConnPoolAlias();
				if (pool == null)
					throw new DatastoreException(SystemLog2.clientFormat(0, 2162));
				IJDBCConnPoolConfig pc = admin.getConnPoolConfig(pool);
				if (pc == null)
					throw new DatastoreException(SystemLog2.clientFormat(0, 2168));
				url = pc.getURL();
				user = pc.getUserid();
				password = pc.getPassword();
				IJDBCDriverConfig dc = admin.getDriverConfig(pc.getDriverAlias());
				driverClassName = dc == null ? null : dc.getDriverClassName();
			}
		} catch (IOException | SQLException e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2165, e.getLocalizedMessage()), e);
		}
		if (url == null || driverClassName == null)
			throw new DatastoreException(SystemLog2.clientFormat(0, 2168));
		url = url.trim();
		driverClassName = driverClassName.trim();
	}

	public static String getUrl() {
		return url;
	}

	public static String getUser() {
		return user;
	}

	public static String getPassword() {
		return password;
	}

	public static String getDriverClassName() {
		return driverClassName;
	}
}
