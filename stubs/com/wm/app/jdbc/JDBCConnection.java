// Stand-in for the Integration Server's com.wm.app.jdbc.JDBCConnection: the connection that a
// JDBCConnectionPool hands out (a proxy over the driver's connection; close() gives it back).
package com.wm.app.jdbc;

import java.sql.Connection;

public interface JDBCConnection extends Connection {

	/**
	 * True when the connection will not be reused: its pool was reinitialized since it was
	 * handed out, or the driver's connection is closed. The pool closes it on release.
	 */
	boolean isDirty();
}
