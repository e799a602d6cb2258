package com.wm.app.tn.util.migrate;

import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.tn.err.SystemLog2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Migrates the Trading Networks configuration file (properties.cnf) of an
 * older installation: the new installation keeps its settings and takes the
 * values of every setting made in the old one. Both directories are
 * Integration Server homes (holding packages/WmTN).
 */
public class MigratePropFile {

	static final String PROP_FILE = "packages" + File.separator + "WmTN" + File.separator + "config"
			+ File.separator + "properties.cnf";

	public static void migrate(String oldInstallDir, String newInstallDir) throws MigrationException, IOException {
		File oldFile = new File(oldInstallDir, PROP_FILE);
		File newFile = new File(newInstallDir, PROP_FILE);
		if (!oldFile.isFile())
			throw new MigrationException(SystemLog2.clientFormat(2, 7019, oldFile.getPath()));

		Properties props = new Properties();
		if (newFile.isFile())
			load(props, newFile);
		Properties old = new Properties();
		load(old, oldFile);
		props.putAll(old);

		newFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(newFile)) {
			props.store(out, "Trading Networks settings, migrated from " + oldFile.getAbsolutePath());
		}
		MigrationApp.getUserFeedbackProvider().displayMessage(SystemLog2.clientFormat(2, 7024, oldFile.getPath()));
		MigrationApp.getUserFeedbackProvider().displayMessage(SystemLog2.clientFormat(2, 7025, newFile.getPath()));
	}

	private static void load(Properties props, File file) throws MigrationException {
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			throw new MigrationException(SystemLog2.clientFormat(2, 7020, file.getPath()));
		}
	}
}
