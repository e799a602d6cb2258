/*
 * Boots the datastore from a server root directory. It resolves the package and config
 * directories, loads properties.cnf into the system properties, requires dblimits.cnf to exist,
 * and sets up outbound passwords and the DB config. It then marks the store off-line, starts the
 * datastore and fills the document-attribute, document-type and routing-rule caches. Only
 * init(File) does this work; the String overload delegates to it.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.OutboundPasswordAdministrator;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

public class Embedded {
	static final int SRV_DIR = 0;
	static final int PKG_DIR = 1;
	static final int WMTN_DIR = 2;
	static final int CFG_DIR = 3;
	/**
	 * Indexed by the four *_DIR constants above and filled by init(File).
	 */
	static final File[] dir_list = new File[4];
	static final String ERR_FILE = "messages.cnf";
	static final String LIM_FILE = "dblimits.cnf";
	static final String SQL_FILE = "dbops.sql";
	static final String CNF_FILE = "properties.cnf";

	public static void init() {
		// this entry point always fails
		throw new RuntimeException(SystemLog2.clientFormat(0,
				2155));
	}

	public static void init(String srv_dir) throws Exception {
		init(new File(srv_dir));
	}

	/**
	 * Gives the same path that Datastore.init stores in CS_SYS_HOME, e.g. /srv becomes
	 * /srv/packages/WmTN/data.
	 */
	public static File getCSHome(File srv_dir) {
		File pkg_dir = new File(srv_dir, "packages");
		File wmtn_dir = new File(pkg_dir, "WmTN");
		File data_dir = new File(wmtn_dir, "data");
		return data_dir;
	}

	public static void init(File srv_dir) throws Exception {
		dir_list[SRV_DIR] = srv_dir;
		dir_list[PKG_DIR] = new File(srv_dir, "packages");
		dir_list[WMTN_DIR] = new File(dir_list[PKG_DIR], "WmTN");
		dir_list[CFG_DIR] = new File(dir_list[WMTN_DIR], "config");
		Datastore.CS_SYS_HOME = getCSHome(srv_dir).getAbsolutePath();

		// The current stderr is saved and set back after the logging setup, so output to
		// System.err keeps going to the original stream.
		PrintStream err = System.err;

		Debug.setLevel(9);
		Debug.setLogFile("logs" + File.separator + "tn.log");
		SystemLog2.init(null);

		System.setErr(err);

		File propsFile = new File(dir_list[CFG_DIR], CNF_FILE);

		// A missing properties file ends the JVM with status 1 rather than throwing.
		if (!(propsFile.exists())) {
			System.err.println("System property file " + propsFile
					+ " not found; exiting");
			System.exit(1);
		} else {
			// Loaded before initDatastore so that Datastore.init reads tn.store.debug and
			// tn.store.logsql from these properties.
			System.getProperties().load(new FileInputStream(propsFile));
		}

		File limitsFile = new File(dir_list[CFG_DIR], LIM_FILE);

		if (!(limitsFile.exists())) {
			System.err
					.println("Limits file " + limitsFile + " not found; exiting");
			System.exit(1);
		}

		OutboundPasswordAdministrator.initWithAbsolutePathnames(new File(
				srv_dir, "config"));
		DBConfigUtil.init(srv_dir, true);

		DBConfigUtil.loadConfigsFromDisk();

		// The store is put off-line before the datastore is started.
		Datastore.setOffLine(true);

		DatastoreManager.initDatastore(srv_dir, null);

		fill_caches();
	}

	public static void fill_caches() throws Exception {
		BizDocAttributeStore.fillCache(true);
		BizDocTypeStore.fillCache(true);
		RoutingRuleStore.load();
	}

	public static void shutdown() {
		DatastoreManager.shutdown();
	}
}
