package com.wm.app.tn.util.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.tn.TNTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The migration from an older installation, run from the command line as a user runs it. */
class TradingNetworkDataMigratorTest {

	private static final String PROPS = "packages/WmTN/config/properties.cnf", JDBC = "config/jdbc.cnf";

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/** The new installation: a copy of this server's home, whose TN pool names a database that is not there. */
	private Path newInstall() throws Exception {
		// Only files are copied, with parent directories made as needed, so empty directories are
		// not carried over.
		Path src = Server.getHomeDir().toPath(), dest = dir.resolve("new");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(dest.resolve(src.relativize(p)).getParent()).resolve(p.getFileName()));
		}
		String db = System.getProperty("tn.test.db", "tn_test");
		Path jdbc = dest.resolve(JDBC);
		// Renaming the database in the JDBC URL leaves the new installation's pool unable to reach
		// the test database. Any change seen there came through the pool carried over from the old
		// installation.
		Files.writeString(jdbc, Files.readString(jdbc).replace("/" + db + "?", "/" + db + "_none?"));
		return dest;
	}

	/** Runs the migration of TN from old to new with the answers typed; returns the exit code. */
	private int migrate(Path old, Path neu, String answers) throws Exception {
		// Runs the migration in a separate JVM on this classpath. It is given the old and new
		// homes, the version 10.5 and the command-line client mapped to the migrator.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), MigrationApp.class.getName(), old.toString(), neu.toString(),
				"10.5", CmdTradingNetworkDataMigratorClient.class.getName() + "=" + TradingNetworkDataMigrator.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		// All answers are written at once and the stream is closed, so a prompt beyond them reads
		// end of input.
		try (OutputStream in = p.getOutputStream()) {
			in.write(answers.getBytes(StandardCharsets.UTF_8));
		}
		// Output and errors go together into out.txt, which the test shows when the exit code is
		// not 0.
		return p.waitFor();
	}

	private static Properties props(Path home) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(home.resolve(PROPS).toFile())) {
			p.load(in);
		}
		return p;
	}

	@Test
	void migratesConfigurationDataAndDashboard() throws Exception {
		Path old = dir.resolve("old");
		Files.createDirectories(old.resolve(PROPS).getParent());
		Files.writeString(old.resolve(PROPS), "tn.misc.migrated=from-old\n");
		// The old installation's pool is this server's, so the migration reads and changes the
		// test database.
		Files.copy(Server.getHomeDir().toPath().resolve(JDBC), Files.createDirectories(old.resolve("config")).resolve("jdbc.cnf"));
		Path neu = newInstall();
		// the store of the older installation (this test's database, its pool carried over): an older model version
		TNTest.execute("INSERT INTO TNModelVersion (MajorVersion, MinorVersion) VALUES (7, 1)");
		try {
			// migrate TN, its configuration file, its data and dashboard data; start
			assertEquals(0, migrate(old, neu, "yes\nyes\nyes\nyes\nyes\n"), Files.readString(dir.resolve("out.txt")));
			assertEquals("from-old", props(neu).getProperty("tn.misc.migrated"));
			assertEquals(1, TNTest.count("SELECT COUNT(*) FROM TNModelVersion WHERE MajorVersion = 9 AND MinorVersion = 9"));
			assertTrue(Files.readString(neu.resolve("logs/migration.log")).contains("Successfully migrated Trading Networks dashboard data."));
		} finally {
			TNTest.execute("DELETE FROM TNModelVersion");
		}
	}

	@Test
	void oldInstallationWithoutItsFiles() throws Exception {
		Path neu = newInstall();
		// migrate TN and its configuration file only; start; don't go on after the error
		assertEquals(1, migrate(Files.createDirectories(dir.resolve("old")), neu, "yes\nyes\nno\nyes\nno\n"));
		assertTrue(Files.readString(dir.resolve("out.txt")).contains("does not exist"));
		// The properties file was not carried over, so the setting is absent.
		assertNull(props(neu).getProperty("tn.misc.migrated"));
	}
}
