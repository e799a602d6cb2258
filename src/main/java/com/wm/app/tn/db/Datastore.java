package com.wm.app.tn.db;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.onboarding.TemplateUtils;
import com.wm.data.IData;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Wrapper around the TN persistence mechanism.
 *
 * DB properties include:
 * 
 * tn.store.debug
 * 
 * Setting this flag enables debug output, which is emitted to stderr.
 * 
 * tn.store.logsql
 * 
 * Read at initialization; its state is available through isLogSqlTrue().
 */
public class Datastore {

	public static final int DBTYPE_ORA = 1;
	public static final int DBTYPE_SQLS = 2;
	public static final int DBTYPE_SYBASE = 3;
	public static final int DBTYPE_DB2 = 4;
	public static final int DBTYPE_MYSQL = 5;

	/**
	 * Stays Oracle when the product name matches no known name; in that case only the log entry in
	 * getDBMetaData records the mismatch.
	 */
	public static int DBTYPE = DBTYPE_ORA;

	private static Locale locale = null;

	static boolean DEBUG = false;
	static boolean LOG_SQL = false;

	static String CS_SYS_HOME = null;

	static int V_MAJOR = -1;
	static int V_MINOR = -1;

	private static boolean archivingEnabled = false;

	/**
	 * Off-line state of the database
	 */
	static boolean offline = false;

	/**
	 * Null until setJdbcPoolManager is called, and every pool method here dereferences it, so
	 * DatastoreManager must set it before init runs.
	 */
	private static JdbcPoolManager jdbcPoolManager=null;

	/**
	 * Accessor for the JDBC pool manager in use.
	 */
	public static JdbcPoolManager getJdbcPoolManager() {
		return jdbcPoolManager;
	}
	
	static void setJdbcPoolManager(JdbcPoolManager poolManager) {
		jdbcPoolManager=poolManager;
	}

	/**
	 * One-time initialization hook. Do not call explicitly.
	 * 
	 * @param loc
	 *            The prevailing locale
	 */
	static void init(File srv_dir, Locale loc) throws DatastoreException {
		// Resolves to <srv_dir>/packages/WmTN/data, the same path Embedded.getCSHome builds.
		File pkg_dir = new File(srv_dir, "packages");
		File wmtn_dir = new File(pkg_dir, "WmTN");
		File data_dir = new File(wmtn_dir, "data");
		CS_SYS_HOME = data_dir.getAbsolutePath();
		// Boolean.getBoolean reads system properties, so these flags only pick up properties set
		// before init runs. Only the value "true", in any case, turns a flag on.
		DEBUG = Boolean.getBoolean(DatastoreConstants.PROP_DBG);
		LOG_SQL = Boolean.getBoolean(DatastoreConstants.PROP_LOGSQL);
		
		// The pool has to be up before the metadata and version checks below, because both take
		// connections from it.
		jdbcPoolManager.init(srv_dir);

		locale = (loc == null) ? Locale.getDefault() : loc;

		// Order matters: getDBMetaData sets DBTYPE, and verifyDatabaseVersion uses DBTYPE as the
		// key into the expected-version maps.
		getDBMetaData();
		verifyDatabaseVersion();

		setArchivingEnabled();
	}

	/**
	 * One-time shutdown hook. Do not call explicitly.
	 */
	static void shutdown() {
		jdbcPoolManager.shutdown();
	}

	/**
	 * Returns the structure major and minor numbers for the database we're
	 * connected to.
	 */
	public static int[] getVersion() {
		// Returns a new array each call. Both numbers are -1 until getDBMetaData reads a version
		// row, and stay -1 if the version table is empty.
		return new int[] { V_MAJOR, V_MINOR };
	}

	/**
	 * Set the model version number. Typically this will occur after the
	 * successful upgrade of a model.
	 * 
	 * @param major
	 *            version major number
	 * @param minor
	 *            version minor number
	 * @return indication of successful upgrade
	 * @throws SQLException
	 */
	public static boolean setVersion(int major, int minor) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();

			stmt = SQLStatements.prepareStatement(conn, "version.delete");
			stmt.executeUpdate();
			// The first statement is released before stmt is reassigned, because finally releases
			// only the last one.
			SQLStatements.releaseStatement(stmt);

			stmt = SQLStatements.prepareStatement(conn, "version.insert");

			stmt.setInt(1, major);
			stmt.setInt(2, minor);
			// True only when the insert reports exactly one affected row.
			return (stmt.executeUpdate() == 1);
		} catch (SQLException sqlex) {
			// The returned connection replaces conn, so finally releases whatever the pool manager
			// hands back.
			conn = handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			releaseConnection(conn);
		}
	}

	/**
	 * Toggle database off-line state
	 * 
	 * @param mode
	 *            true to set off-line state, false to flip to on-line
	 */
	public static void setOffLine(boolean mode) {
		offline = mode;
	}

	/**
	 * Is database off-line?
	 * 
	 * @return off-line state
	 */
	public static boolean isOffLine() {
		return offline;
	}

	/**
	 * Convenience accessor for a datastore connection object, obtained from
	 * the pool manager.
	 */
	public static final Connection getConnection() throws SQLException {
		return jdbcPoolManager.getConnection();
	}

	/**
	 * Return connection to pool.
	 * 
	 * @param conn
	 *            connection to return
	 */
	public static void releaseConnection(Connection conn) {
		jdbcPoolManager.releaseConnection(conn);
	}

	/**
	 * Returns an IData object describing the status of the database connection
	 * pool.
	 */
	public static IData getPoolInfo() {
		return jdbcPoolManager.getPoolInfo();
	}

	/**
	 * Returns the locale of this datastore. If no locale was given at
	 * initialization this is Locale.getDefault().
	 * 
	 * @return locale in use on this server
	 */
	public static Locale getLocale() {
		return locale;
	}

	/**
	 * Convenience accessor for the TN pool proper.
	 */
	public static IJDBCConnPool getTNPool() {
		return jdbcPoolManager.getTNPool();
	}

	/**
	 * Utility method used in SQL Operations. Hands the failure on the given
	 * connection to the pool manager.
	 * 
	 * @param conn
	 *            SQL connection
	 * @param t
	 *            throwable which caused the exception
	 */
	public static Connection handleSQLException(Connection conn, Throwable t) {
		return jdbcPoolManager.handleSQLException(conn, t);
	}

	/**
	 * Retrieve database metadata for the current session
	 * 
	 * @throws DatastoreException
	 */
	private static void getDBMetaData() throws DatastoreException 
	{
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try 
        {
            conn = getConnection();
            DatabaseMetaData dbMeta = conn.getMetaData();
            // The name is uppercased so the matches below ignore case against the uppercase
            // constants. A null product name throws here, and the catch below turns that into a
            // DatastoreException.
            String dbName   =  dbMeta.getDatabaseProductName().toUpperCase();
            
            if (dbName.indexOf(DatastoreConstants.DB_NAME_ORACLE) >= 0)
            {
                DBTYPE = DBTYPE_ORA;
            }
            else if  (dbName.indexOf(DatastoreConstants.DB_NAME_MSSQLSERVER) >= 0) 
            {
                DBTYPE = DBTYPE_SQLS;
            }
            else if  ((dbName.indexOf("SQL SERVER") >= 0) || (dbName.indexOf("ADAPTIVE SERVER") >= 0))
            {
                DBTYPE = DBTYPE_SYBASE;
             }
            else if  (dbName.indexOf(DatastoreConstants.DB_NAME_DB2) >= 0) 
            {
                DBTYPE = DBTYPE_DB2;
             }
            else if  (dbName.indexOf(DatastoreConstants.DB_NAME_MYSQL) >= 0) 
            {
                DBTYPE = DBTYPE_MYSQL;
            }
            else
            {
                // database name is showing as something we can't verify against
                SystemLog2.serverFormat(
                        0, 
                        2062, 
                        dbName);
            }
             
            if (DEBUG)
            {
                System.err.println("Database type is " + dbName);
                String resolvedDB = DBTYPE + "-";
                switch ( DBTYPE)
                {
                    case  DBTYPE_ORA:
                        resolvedDB += "Oracle";
                    break;
                    case DBTYPE_SQLS:
                        resolvedDB += "SQL Server";
                    break;
                    case DBTYPE_SYBASE:
                        resolvedDB += "Sybase";
                    break;
                    case DBTYPE_DB2:
                        resolvedDB += "DB2";
                    break;
                    case DBTYPE_MYSQL:
                        resolvedDB += "MySQL";
                    break;
                    default :
                    	resolvedDB += "Unable to resolve dbtype to perdefined constants";
                    break;
                }
                System.err.println("Resolved database type constant is : " +  resolvedDB);
            }

            SystemLog2.log(
                    6,
                    0,
                    2070);

            // retrieve version level from version table
            V_MAJOR = V_MINOR = -1;

            stmt = SQLStatements.prepareStatement(conn, "version.select");
            rs = stmt.executeQuery();

            // Only the first row is read. Extra rows are ignored.
            if (rs.next()) {
                V_MAJOR = rs.getInt(1);
                V_MINOR = rs.getInt(2);

                String[] logArgs = { Integer.toString(V_MAJOR),
                        Integer.toString(V_MINOR) };

                SystemLog2.log(
                        6,
                        0,
                        2052,
                        logArgs);
            } else {
                // no version number in database!
                SystemLog2.logCritical(
                        0,
                        2031);
            }
        } catch (Exception e) {
            // Any failure, including failing to get a connection, becomes a DatastoreException, so
            // init stops before verifyDatabaseVersion.
            String msg = SystemLog2.clientFormat(0, 2089);
            throw new DatastoreException(msg, e);
        }  finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			releaseConnection(conn);
		}
	}

	/**
	 * Verifies the server and archive table versions for the current
	 * database type.
	 * 
	 * @throws DatastoreException
	 */
	private static void verifyDatabaseVersion() throws DatastoreException {
		try {
			// The Integer from the map is unboxed. Every DBTYPE constant has an entry in both
			// maps, and a new type needs entries in both or this throws NullPointerException.
			verifyDatabaseVersion(DatastoreConstants.TN_SERVER_PROD_CD,
					DatastoreConstants.TNS_SERVER_DB_VERSION_MAP.get(DBTYPE));

			verifyDatabaseVersion(DatastoreConstants.TN_ARCHIVE_PROD_CD,
					DatastoreConstants.TNS_ARCHIVE_DB_VERSION_MAP.get(DBTYPE));

		} catch (SQLException | DatastoreException e) {
			// The pool is shut down before rethrowing, so a failed version check leaves no open
			// pool behind.
			shutdown();
			SystemLog2.logCritical(e.getMessage());
			SystemLog2.logError(e);
			throw new DatastoreException(e);
		}
	}

	/**
	 * @param productCode
	 * @param expectedVersion
	 * @throws SQLException
	 * @throws DatastoreException 
	 */
	private static void verifyDatabaseVersion(String productCode,
			int expectedVersion) throws SQLException,DatastoreException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String availableVersion = null;

		try {
			conn = getConnection();
			stmt = SQLStatements.prepareStatement(conn,
					"db.table.version.select");
			stmt.clearParameters();
			SQLWrappers.setString(stmt, 1, productCode);

			rs = stmt.executeQuery();

			if (rs.next()) {
				availableVersion = rs.getString(1);

				// Compared as text: a stored value such as "080" or " 80" does not match 80.
				if (Integer.toString(expectedVersion).equals(availableVersion))
					return;
			}

		} finally {
			if (rs != null)
				rs.close();
			SQLStatements.releaseStatement(stmt);
			releaseConnection(conn);
		}

		// Reached both when no row is found and when the version differs. With no row,
		// availableVersion is null in the message.
		throw new DatastoreException( 
				SystemLog2.clientFormat(0, 4011,
						new String[] {
								productCode,
								Integer.toString(expectedVersion),
								availableVersion }));

	}

	/**
	 * Loads init.xml unless the store is already initialized.
	 * 
	 * @throws DatastoreException
	 */
	public static void checkAndLoadInitXML() throws DatastoreException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean initialized = false;

		try {
			conn = getConnection();
			stmt = conn.createStatement();

			// A row in either check below is enough to count the store as initialized and skip
			// loading.
			rs = stmt.executeQuery("Select * from TNModelVersion");
			if (rs.next())
				initialized = true;
			
			// Closed before stmt runs its second query.
			SQLWrappers.close(rs);

			if (!initialized) {
				rs = stmt.executeQuery("Select PartnerID from Partner where PartnerID = '"
						+ "000000000000000000000000" + "'");

				if (rs.next())
					initialized = true;
			}

			if (initialized) {
				SystemLog2.log(6, 0,
						2172);
				return;
			}

			SystemLog2.log(6, 0, 2173);

			IDataXMLCoder coder = new IDataXMLCoder();

			File initFile = new File(new File(new File(new File(
					Server.getHomeDir(), "packages"),
					"WmTN"), "bin"),
					"init.xml");

			// Reads <server home>/packages/WmTN/bin/init.xml.
			IData data = coder.decode(new FileInputStream(initFile));
			com.wm.app.tn.db.Import.installData(data, true, true,
					"REPLACE_LIST", false);

			TemplateUtils.installTemplateData(data);

		} catch (Throwable t) {
			// Every failure, including a missing init.xml, is logged and swallowed. The method
			// returns normally either way.
			SystemLog2.logCritical(0,
					2174, 
					t.getLocalizedMessage());
			SystemLog2.log(6, t);
		}finally {
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			releaseConnection(conn);
		}

	}

	/**
	 * Is archiving enabled?
	 * 
	 * @return true if the archive work table could be queried
	 */
	public static boolean isArchivingEnabled() {
		return archivingEnabled;
	}

	/**
	 * Archiving counts as enabled when ARCHIVE_WorkTable can be queried at all. Rows are not read,
	 * so an empty table still counts. Any SQLException, including a failed connection, disables
	 * it.
	 */
	public static void setArchivingEnabled() {

		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from ARCHIVE_WorkTable");
			archivingEnabled = true;
		} catch (SQLException e) {
			archivingEnabled = false;
		} finally {
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			releaseConnection(conn);
		}
	}

	/**
	 * Takes a new connection on each call. Unlike getDBMetaData, Sybase and unknown products give
	 * null, and so does any SQLException.
	 */
	public static String getDBType() {
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			DatabaseMetaData dbMeta = conn.getMetaData();

			String dbName = dbMeta.getDatabaseProductName().toUpperCase();

			if (dbName.indexOf(DatastoreConstants.DB_NAME_ORACLE) >= 0)
				return "oracle";
			else if (dbName.indexOf(DatastoreConstants.DB_NAME_MSSQLSERVER) >= 0)
				return "mssql";
			else if (dbName.indexOf(DatastoreConstants.DB_NAME_DB2) >= 0)
				return "db2";
			else if (dbName.indexOf(DatastoreConstants.DB_NAME_MYSQL) >= 0)
				return "mysql";
			else
				return null;
		} catch (SQLException e) {
			SystemLog2.clientFormat(0, 3027,
					e.getLocalizedMessage());
		}finally {
			Datastore.releaseConnection(conn);
		}
		return null;
	}

	public static boolean isDebugTrue()
	{
		return DEBUG;
	}
	public static boolean isLogSqlTrue()
	{
		return LOG_SQL;
	}
}
