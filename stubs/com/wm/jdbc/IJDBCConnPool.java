// Stand-in for the Integration Server's com.wm.jdbc.IJDBCConnPool: a pool of JDBC connections
// (implemented by com.wm.app.jdbc.JDBCConnectionPool).
package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface IJDBCConnPool {

	/** A connection from the pool, waiting as long as the pool's default wait. */
	Connection getConnection() throws SQLException;

	/** A connection from the pool, waiting at most timeout milliseconds for one to be free. */
	Connection getConnection(long timeout) throws SQLException;

	/** Hands a connection got from this pool back to it. */
	void releaseConnection(Connection conn) throws SQLException;

	int getMaxConnections();

	int getMinConnections();

	/** Number of idle connections held by the pool. */
	int avail();

	/** Number of open connections, idle or in use. */
	int size();
}
