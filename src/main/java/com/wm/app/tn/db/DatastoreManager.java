/*
 * Starts the datastore by installing a JDBC pool manager picked by the server's install mode, then
 * running Datastore.init, which needs that manager to be set first.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.db.impl.JdbcPoolManagerFactory;
import com.wm.app.tn.manage.ServerManager;

import java.io.File;
import java.util.Locale;

public final class DatastoreManager {

	private DatastoreManager() {
		// prevent instantiation
	}

	public static void initDatastore(File srv_dir, Locale locale)
			throws DatastoreException {
		Datastore.setJdbcPoolManager(JdbcPoolManagerFactory
				.create(ServerManager.getInstallMode()));
		Datastore.init(srv_dir, locale);
	}

	public static void shutdown() {
		Datastore.shutdown();
	}

}
