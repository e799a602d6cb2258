// Stand-in for the Integration Server's com.wm.app.b2b.server.Server: the server's home directory
// and whether it is running (set by the launcher).
package com.wm.app.b2b.server;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Server {

	private static volatile boolean running;

	/** The server's home directory: setting tn.server.home, default "server" (relative to the working directory). */
	public static File getHomeDir() {
		return new File(System.getProperty("tn.server.home", "server"));
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		Server.running = running;
	}

	/** The error with its stack trace, as text. */
	public static String getErrorText(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
