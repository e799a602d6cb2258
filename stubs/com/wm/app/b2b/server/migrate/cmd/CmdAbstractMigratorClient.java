// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.cmd.CmdAbstractMigratorClient:
// the command-line client of a product's migrator; it asks the user what to migrate and hands
// MigrationApp the plan.
package com.wm.app.b2b.server.migrate.cmd;

import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

public abstract class CmdAbstractMigratorClient {

	/** Asks the user what to migrate. */
	public abstract void gatherData() throws MigrationException;

	/** Shows the user what was chosen. */
	public abstract void confirmData();

	/** The plan handed to the migrator. */
	public abstract IData getIData();

	/** Whether anything is to be migrated. */
	public abstract boolean isSelected();

	protected void displayMessage(String message) {
		MigrationApp.getUserFeedbackProvider().displayMessage(message);
	}
}
