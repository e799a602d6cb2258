// Stand-in for the Integration Server's start: sets up the host on its home directory
// (Server.getHomeDir(), the folder server/ of this project: the TN JDBC pool comes from
// its config/jdbc.cnf), opens its HTTP port (HttpListener), loads the WmTN package by
// calling TN's startup, and runs until stopped; stopping unloads the package (TN's shutdown).
package com.wm.app.b2b.server;

import com.wm.app.tn.manage.ServerManager;
import com.zallador.mft.ActiveTransferServer;

import java.nio.file.Paths;

public class Launcher {

	/** The host's part of loading WmTN: the server runs, as Administrator, and TN starts. */
	public static void start() throws Exception {
		Server.setRunning(true);
		InvokeState.setCurrentUser(UserManager.getUser("Administrator"));
		InvokeState.setSessionUser(UserManager.getUser("Administrator"));
		HttpListener.start();
		if (System.getProperty("mft.server.folder") != null)
			ActiveTransferServer.start(Paths.get(System.getProperty("mft.server.folder")));
		ServerManager.startup();
	}

	/** Unloads WmTN and stops the server. */
	public static void stop() {
		ServerManager.shutdown();
		HttpListener.stop();
		Server.setRunning(false);
	}

	public static void main(String[] args) throws Exception {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(Launcher::stop));
		System.out.println("Trading Networks is up (server home " + Server.getHomeDir().getAbsolutePath()
				+ ", port " + HttpListener.getPort() + "); Ctrl-C stops it.");
		Thread.currentThread().join();
	}
}
