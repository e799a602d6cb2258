package com.zallador.app.tn.charting.query.common;

import com.wm.app.tn.db.DBOpsHashMap;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This component is responsible for 2 main operation and they are query and
 * purge. Implementations of this abstract class, namely SimpleDBStore and
 * CachedDBStore has different logic for query, however both of them follow
 * simple logic in case of purge
 * 
 */
public abstract class AbstractDBStore implements IDBStore {

    /**
     * Generate a string to string map for each <key, value> pair in the result
     * set.
     * 
     * No checks are made in this method, if <key> exists or not.
     * 
     * @param rs
     *            input result set
     * @param key1
     *            key column
     * @param key2
     *            value column
     * @return resulting map
     * @throws SQLException
     */
    protected Map<String, String> resultSetToMap(ResultSet rs, String key1, String key2) throws SQLException {
        // LinkedHashMap keeps result-set row order. A repeated key replaces the earlier value but
        // keeps its first position.
        final Map<String, String> map = new LinkedHashMap<String, String>();
        while (rs.next()) {
            final String key1_v = rs.getString(key1);
            final String key2_v = rs.getString(key2);
            map.put(key1_v, key2_v);
        }

        return map;
    }

    /**
     * Generate a string to string map for each pair in the result set, where
     * <key,value> pair(s) each come from same row in the result set. Useful when
     * processing the result set with multiple columns.
     * 
     * No checks are made in this method, if <key> exists or not.
     * 
     * @param rs
     * @param key1
     * @param keySet
     * @return
     * @throws SQLException
     */
    protected Map<String, Map<String, String>> resultSetToMap(ResultSet rs, String key1, Set<String> keySet)
            throws SQLException {
        // Each row gets its own inner map with one entry per name in keySet. A repeated key1 value
        // replaces the earlier row's whole inner map but keeps its position.
        final Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
        while (rs.next()) {
            String key1_v = rs.getString(key1);
            Map<String, String> innerMap = new HashMap<String, String>();
            for (String key : keySet) {
                innerMap.put(key, rs.getString(key));
            }
            map.put(key1_v, innerMap);
        }

        return map;
    }

    /**
     * Get current database type. If the database type returned is not one of
     * <br>
     * [ mssql | db2 | oracle | mysql ], <code>null</code> is returned.
     * 
     * @return a string representing current database type.
     */
    protected String getDBType() {
        Connection conn = null;
        try {
            conn = Datastore.getConnection();
            // Matching is by substring of the upper-cased product name, so the checks run in this
            // order and the first hit wins.
            String dbName = conn.getMetaData().getDatabaseProductName().toUpperCase();
            if (dbName.indexOf("ORACLE") >= 0)
                return "oracle";

            else if (dbName.indexOf("MICROSOFT SQL SERVER") >= 0)
                return "mssql";

            else if (dbName.indexOf("DB2") >= 0)
                return "db2";

            else if (dbName.indexOf("MYSQL") >= 0)
                return "mysql";

        } catch (SQLException e) {
            // A metadata failure is logged and falls through to the null return instead of being
            // thrown.
            SystemLog2.clientFormat(0, 3027, e.getLocalizedMessage());

        } finally {
            // Runs on every path, including the early returns above, so the connection is always
            // released.
            Datastore.releaseConnection(conn);
        }

        return null;
    }

    /**
     * Looks up the query registered for the given key and the current database
     * type.
     * 
     * @param queryKey
     *            parameter
     * @return returns <identifier, queryStr> parameter
     */
    @Override
    public String[] getIdentifierAndQuery(String queryKey) {
        String[] ret = new String[2];
        String dbname = getDBType();
        // For key "foo" on Oracle this gives "<#foo.oracle#>". An unrecognised database gives the
        // literal "<#foo.null#>".
        ret[0] = "<#" + queryKey + "." + dbname + "#>";
        ret[1] = DBOpsHashMap.get(ret[0]);

        return ret;
    }

    @Override
    public Boolean deleteDocumentType(String docTypeId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean ok = false;
        try {
            conn = Datastore.getConnection();
            // Auto-commit is turned off so that the delete and commit form one unit. The finally
            // block restores auto-commit before closing.
            conn.setAutoCommit(false);
            stmt = SQLStatements.prepareStatement(conn, "charting.delete.documenttype");
            stmt.clearParameters();
            SQLWrappers.setString(stmt, 1, docTypeId);
            stmt.executeUpdate();
            conn.commit();
            ok = true;

        } catch (SQLException sqle) {
            // The SQL exception is handed to the datastore handler and not rethrown, so the caller
            // gets false.
            Datastore.handleSQLException(conn, sqle);

        } finally {
            if (stmt != null) {
                SQLStatements.releaseStatement(stmt);
            }
            if (conn != null) {
                // ok is set only after the commit succeeds, so any earlier failure is rolled back
                // here.
                if (!ok) {
                    SQLWrappers.rollback(conn);
                }
                conn.setAutoCommit(true);
                SQLWrappers.close(conn);
            }
        }

        return ok;
    }

    @Override
    public abstract Map<String, ? extends Object> query(DBStoreInputBean inputBean) throws Exception;

    @Override
    public abstract Boolean purge(int olderThan) throws SQLException;

    @Override
    public abstract Boolean purgeAndPopulate(int olderThan) throws SQLException;
}
