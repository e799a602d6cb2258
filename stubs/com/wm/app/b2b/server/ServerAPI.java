// Stand-in for the Integration Server's com.wm.app.b2b.server.ServerAPI: the server's name and
// its server log (standard error).
package com.wm.app.b2b.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerAPI {

	/** The host name of the machine the server runs on. */
	public static String getServerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostName();
		}
	}

	/** Writes the error and its stack trace to the server log. */
	public static void logError(Throwable t) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date());
		System.err.print(time + " [ISS] " + Server.getErrorText(t));
	}
}
