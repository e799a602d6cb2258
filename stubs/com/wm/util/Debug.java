// Stand-in for the Integration Server's com.wm.util.Debug: the debug log of an offline (command-line) run,
// a level and a file that messages at or below that level are appended to.
package com.wm.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Debug {

	private static int level = 4;
	private static File logFile;

	public static synchronized void setLevel(int l) {
		level = l;
	}

	/** Sets the file messages go to (its folder is created); relative names are taken from the working directory. */
	public static synchronized void setLogFile(String name) {
		logFile = new File(name);
		File dir = logFile.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
	}

	/** Appends the message to the log file (standard error when none is set) when l is at or below the level. */
	public static synchronized void log(int l, String message) {
		if (l > level) {
			return;
		}
		String line = new Date() + " [" + l + "] " + message;
		if (logFile == null) {
			System.err.println(line);
			return;
		}
		try (PrintWriter w = new PrintWriter(new FileWriter(logFile, true))) {
			w.println(line);
		} catch (IOException e) {
			System.err.println(line);
		}
	}
}
