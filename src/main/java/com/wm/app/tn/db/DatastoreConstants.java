/*
 * Holds the system property names, uppercase product-name fragments and product codes used by
 * Datastore, plus the expected table version for each database type. Datastore matches the
 * uppercased driver product name against the DB_NAME values with indexOf, then
 * verifyDatabaseVersion looks up its resolved DBTYPE in the two maps.
 */
package com.wm.app.tn.db;

import java.util.HashMap;
import java.util.Map;

public final class DatastoreConstants 
{
	public static final String PROP_DBG = "tn.store.debug";
    public static final String PROP_TRC = "tn.store.trace";
    public static final String PROP_POOLSTMT = "tn.store.pool.stmt";
    public static final String PROP_LOGSQL = "tn.store.logsql";
    public static final String PROP_DBREADONLY = "tn.db.readonly";

    /**
     * These are matched as substrings of an uppercased product name, so they must stay uppercase.
     */
    public static final String DB_NAME_ORACLE       = "ORACLE";
    public static final String DB_NAME_MSSQLSERVER = "MICROSOFT SQL SERVER";
    public static final String DB_NAME_DB2 = "DB2";
    public static final String DB_NAME_MYSQL = "MYSQL";

    /**
     * Bound as the parameter of the db.table.version.select statement, one check per code.
     */
    static final String TN_SERVER_PROD_CD = "TNS";
	static final String TN_ARCHIVE_PROD_CD = "TNA";
  

	private DatastoreConstants() {
		// Nothing to do
	}
	
	/**
	 * Keyed by the Datastore.DBTYPE_* constants; the value is compared as its decimal string, so
	 * 80 must match a stored "80" exactly.
	 */
	static final Map<Integer, Integer> TNS_SERVER_DB_VERSION_MAP = new HashMap<>();
	static final Map<Integer, Integer> TNS_ARCHIVE_DB_VERSION_MAP = new HashMap<>();
	static{
		TNS_SERVER_DB_VERSION_MAP.put(Datastore.DBTYPE_ORA, 80);
		TNS_SERVER_DB_VERSION_MAP.put(Datastore.DBTYPE_SQLS, 80);
		TNS_SERVER_DB_VERSION_MAP.put(Datastore.DBTYPE_DB2, 80);
		TNS_SERVER_DB_VERSION_MAP.put(Datastore.DBTYPE_MYSQL, 80);
		TNS_SERVER_DB_VERSION_MAP.put(Datastore.DBTYPE_SYBASE, 80);
		
		TNS_ARCHIVE_DB_VERSION_MAP.put(Datastore.DBTYPE_ORA, 80);
		TNS_ARCHIVE_DB_VERSION_MAP.put(Datastore.DBTYPE_SQLS, 80);
		TNS_ARCHIVE_DB_VERSION_MAP.put(Datastore.DBTYPE_DB2, 80);
		TNS_ARCHIVE_DB_VERSION_MAP.put(Datastore.DBTYPE_MYSQL, 80);
		TNS_ARCHIVE_DB_VERSION_MAP.put(Datastore.DBTYPE_SYBASE, 80);
	}
}
