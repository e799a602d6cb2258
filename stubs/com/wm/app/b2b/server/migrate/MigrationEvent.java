// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.MigrationEvent: the outcome
// of one step of a migrator, listed in the migration's summary.
package com.wm.app.b2b.server.migrate;

public class MigrationEvent {

	private final String migrator;
	private final String component;
	private final String message;
	private final boolean success;
	private final String errorMessage;
	private final Throwable error;

	/** A step that succeeded. */
	public MigrationEvent(String migrator, String component, String message) {
		this(migrator, component, message, true, null, null);
	}

	public MigrationEvent(String migrator, String component, String message, boolean success,
			String errorMessage, Throwable error) {
		this.migrator = migrator;
		this.component = component;
		this.message = message;
		this.success = success;
		this.errorMessage = errorMessage;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public Throwable getError() {
		return error;
	}

	public String toString() {
		return (success ? "[OK]     " : "[FAILED] ") + migrator + ": " + component + " - " + message
				+ (errorMessage != null && !errorMessage.equals(message) ? " (" + errorMessage + ")" : "");
	}
}
