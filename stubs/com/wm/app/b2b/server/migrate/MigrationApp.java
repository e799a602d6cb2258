// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.MigrationApp: the
// command-line migration. Usage:
//   MigrationApp <srcDir> <destDir> <srcVersion> <clientClass>=<migratorClass> ...
// Each client asks its questions and shows the choices; after the user confirms, the old home's TN
// database connection (config/jdbc.cnf) is carried to the new home and each selected migrator runs
// with its client's plan. Messages are recorded in <destDir>/logs/migration.log and
// the events are listed at the end.
package com.wm.app.b2b.server.migrate;

import com.wm.app.b2b.server.migrate.cmd.CmdAbstractMigratorClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class MigrationApp {

	private static UserFeedbackProvider provider = new UserFeedbackProvider(null);
	private static final List<MigrationEvent> events = new ArrayList<MigrationEvent>();

	/** Talks with the user on the console and tells the installation being migrated. */
	public static class UserFeedbackProvider {
		private final InstallationData install;
		private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		UserFeedbackProvider(InstallationData install) {
			this.install = install;
		}

		public InstallationData getInstallationData() {
			return install;
		}

		public void displayMessage(String message) {
			System.out.println(message);
		}

		/** Shows the question and returns the answer typed. */
		public String prompt(String question) throws IOException {
			System.out.print(question + " ");
			System.out.flush();
			String line = in.readLine();
			if (line == null)
				throw new IOException("No answer: standard input is closed");
			return line.trim();
		}
	}

	public static UserFeedbackProvider getUserFeedbackProvider() {
		return provider;
	}

	public static synchronized void addMigrationEvent(MigrationEvent event) {
		events.add(event);
		log(event.toString());
		if (event.getError() != null) {
			StringWriter trace = new StringWriter();
			event.getError().printStackTrace(new PrintWriter(trace));
			log(trace.toString());
		}
	}

	/** Shows a line and appends it, timestamped, to <destDir>/logs/migration.log. */
	static synchronized void log(String line) {
		provider.displayMessage(line);
		InstallationData install = provider.getInstallationData();
		if (install == null)
			return;
		File file = new File(install.getDestDir(), "logs/migration.log");
		file.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(new FileWriter(file, true))) {
			w.println(new Date() + " " + line);
		} catch (IOException e) {
			provider.displayMessage("Cannot write " + file + ": " + e);
		}
	}

	/**
	 * Runs the migration: pairs are {client class, migrator class}. Returns true when every
	 * recorded event succeeded.
	 */
	public static boolean run(InstallationData install, List<String[]> pairs) throws Exception {
		provider = new UserFeedbackProvider(install);
		events.clear();
		List<CmdAbstractMigratorClient> clients = new ArrayList<CmdAbstractMigratorClient>();
		for (String[] pair : pairs) {
			CmdAbstractMigratorClient client = (CmdAbstractMigratorClient) Class.forName(pair[0])
					.getDeclaredConstructor().newInstance();
			client.gatherData();
			clients.add(client);
		}
		for (CmdAbstractMigratorClient client : clients)
			client.confirmData();
		if (!MigrationUtil.promptForYesOrNo("Start the migration?"))
			return false;
		migrateTNPool(install);
		for (int i = 0; i < pairs.size(); i++) {
			if (!clients.get(i).isSelected())
				continue;
			MigrationBase migrator = (MigrationBase) Class.forName(pairs.get(i)[1]).getDeclaredConstructor().newInstance();
			migrator.migratorBean = new MigrationBase.MigratorBean(migrator.getClass().getSimpleName());
			try {
				migrator.migrate(clients.get(i).getIData());
			} catch (MigrationException e) {
				addMigrationEvent(new MigrationEvent(migrator.migratorBean.getName(), e.getLocalizedMessage(),
						e.getLocalizedMessage(), false, e.getLocalizedMessage(), e));
			}
		}
		boolean ok = true;
		provider.displayMessage("Migration summary:");
		for (MigrationEvent e : events) {
			provider.displayMessage("  " + e);
			ok &= e.isSuccess();
		}
		return ok;
	}

	/**
	 * The server's own part, before the products' migrators: the functional alias TN of the old home's
	 * config/jdbc.cnf, its pool alias and that pool's driver alias are appended to the new home's file,
	 * so that TN's data is migrated (in place) in the old installation's database.
	 */
	static void migrateTNPool(InstallationData install) throws IOException {
		Properties old = new Properties(), carried = new Properties();
		File src = new File(install.getSrcDir(), "config/jdbc.cnf"), dest = new File(install.getDestDir(), "config/jdbc.cnf");
		if (!src.isFile())
			return;
		try (InputStream in = new FileInputStream(src)) {
			old.load(in);
		}
		String pool = old.getProperty("function.TN", "").trim();
		if (pool.isEmpty())
			return;
		carried.setProperty("function.TN", pool);
		String driver = "driver." + old.getProperty("pool." + pool + ".driver", "").trim();
		for (String key : old.stringPropertyNames())
			if (key.startsWith("pool." + pool + ".") || key.equals(driver))
				carried.setProperty(key, old.getProperty(key));
		dest.getParentFile().mkdirs();
		try (Writer w = new FileWriter(dest, true)) {
			carried.store(w, "The TN pool of " + install.getSrcDir() + ", migrated");
		}
		log("Migrated the JDBC pool of the functional alias TN (" + pool + ") from " + src);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: MigrationApp <srcDir> <destDir> <srcVersion> <clientClass>=<migratorClass> ...");
			System.exit(2);
		}
		List<String[]> pairs = new ArrayList<String[]>();
		for (int i = 3; i < args.length; i++)
			pairs.add(args[i].split("=", 2));
		System.exit(run(new InstallationData(args[0], args[1], args[2]), pairs) ? 0 : 1);
	}
}
