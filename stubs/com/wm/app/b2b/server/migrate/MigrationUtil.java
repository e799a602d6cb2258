// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.MigrationUtil: messages and
// questions of the command-line migration.
package com.wm.app.b2b.server.migrate;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MigrationUtil {

	/** The bundle's message of that key, formatted (MessageFormat quoting undone). */
	public static String formatMessage(ResourceBundle bundle, String key) {
		return new MessageFormat(bundle.getString(key)).format(new Object[0]);
	}

	/** Asks until the user answers yes or no. */
	public static boolean promptForYesOrNo(String question) throws IOException {
		while (true) {
			String a = MigrationApp.getUserFeedbackProvider().prompt(question + " (yes/no)").toLowerCase();
			if (a.equals("y") || a.equals("yes"))
				return true;
			if (a.equals("n") || a.equals("no"))
				return false;
		}
	}

	/** Shows and logs the bundle's message of that key. */
	public static void recordMessage(ResourceBundle bundle, String key) {
		MigrationApp.log(formatMessage(bundle, key));
	}

	/** Shows the error and asks whether to go on; no answer means stop. */
	public static boolean continueOnError(String message) {
		MigrationApp.log(message);
		try {
			return promptForYesOrNo("An error occurred. Continue the migration?");
		} catch (IOException e) {
			return false;
		}
	}
}
