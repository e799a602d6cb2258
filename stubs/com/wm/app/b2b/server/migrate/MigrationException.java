// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.MigrationException: a
// failure of a migrator or of the migration dialogue.
package com.wm.app.b2b.server.migrate;

public class MigrationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MigrationException(String message) {
		super(message);
	}

	public MigrationException(Throwable cause) {
		super(cause);
	}
}
