package com.wm.app.tn;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Launcher;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.jdbc.IJDBCConnPool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

/**
 * Starts TN once per test run the way the launcher does, on a server home of the
 * tests' own (a copy of server/, setting tn.server.home) whose TN pool is the
 * tests' database (setting tn.test.db, default tn_test), made new first from
 * db/schema, so that init.xml goes in. The database of TN's start is left alone.
 * The ActiveTransfer stand-in starts with it, on the folder mft under that home.
 */
public final class TNTest {

	private static boolean started;
	private static String self, partner;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		// Setting the property makes the launcher read the same home the tests copy into.
		Path src = Paths.get("server"), home = Paths.get(System.getProperty("tn.server.home", "target/test-server"));
		System.setProperty("tn.server.home", home.toString());
		System.setProperty("mft.server.folder", home.resolve("mft").toString());
		// Each run copies server/ over the home and overwrites changed files. Files no longer in
		// server/ stay.
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(p))
					Files.copy(p, Files.createDirectories(home.resolve(src.relativize(p)).getParent()).resolve(p.getFileName()),
							StandardCopyOption.REPLACE_EXISTING);
		}
		Path jdbc = home.resolve("config/jdbc.cnf");
		// The database name in the pool's URL is swapped; for example, "/tn?" becomes "/tn_test?"
		// by default.
		Files.writeString(jdbc, Files.readString(jdbc).replace("/tn?", "/" + System.getProperty("tn.test.db", "tn_test") + "?"));
		IJDBCConnPool pool = JDBCConnectionManager.getConnPool("TN");
		Connection conn = pool.getConnection();
		try (Statement st = conn.createStatement()) {
			List<String> tables = new ArrayList<String>();
			// Every table in the catalog is dropped, so the scripts below always start from an
			// empty database.
			try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, "%", new String[] { "TABLE" })) {
				while (rs.next())
					tables.add(rs.getString(3));
			}
			for (String t : tables)
				st.executeUpdate("DROP TABLE " + t);
			File[] schema = new File("db/schema").listFiles();
			// listFiles gives no order, so sorting runs the scripts in file-name order.
			Arrays.sort(schema);
			for (File f : schema) {
				String delimiter = ";";
				StringBuilder sql = new StringBuilder();
				for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
					// A "DELIMITER x" line changes the statement terminator, for bodies that
					// contain ";".
					if (line.startsWith("DELIMITER ")) {
						delimiter = line.substring(10).trim();
					} else if (sql.length() > 0 || !(line.trim().isEmpty() || line.startsWith("--"))) {
						sql.append(line).append('\n');
						if (line.trim().endsWith(delimiter)) {
							// The terminator is cut off before execution. Text after a file's last
							// terminator is never run.
							st.execute(sql.substring(0, sql.lastIndexOf(delimiter)));
							sql.setLength(0);
						}
					}
				}
			}
		} finally {
			pool.releaseConnection(conn);
		}
		// TN starts only once the schema exists, so init.xml goes in.
		Launcher.start();
		// The flag is set only after success, so a failed start is retried on the next call.
		started = true;
	}

	/** Our own profile ("My Enterprise", DUNS 100000001), added on first use. */
	public static synchronized String self() throws Exception {
		if (self == null)
			self = addProfile("My Enterprise", "100000001", true);
		return self;
	}

	/**
	 * The one partner profile the unlicensed server allows besides its own
	 * ("Partner One", DUNS 200000002), added on first use: tests share it.
	 */
	public static synchronized String partner() throws Exception {
		// Our own profile is always added before the partner.
		self();
		if (partner == null)
			partner = addProfile("Partner One", "200000002", false);
		return partner;
	}

	private static String addProfile(String name, String duns, boolean isSelf) throws Exception {
		Corporation corp = new Corporation();
		corp.setCorporationName(name);
		corp.setStatus("Active");
		corp.setSelf(isSelf);
		ID id = new ID();
		id.setExternalID(duns);
		id.setIDType(ProfileStore.getDefaultIDType());
		Vector<ID> ids = new Vector<ID>();
		ids.add(id);
		Profile p = new Profile();
		p.setCorporation(corp);
		p.setExternalIDs(ids);
		return ProfileStore.addProfile(p);
	}

	/** Adds the partner's primary destination of the protocol; answers its ID. */
	public static String destination(String protocol, int port, String location, String custom) throws Exception {
		Destination d = new Destination();
		d.setProtocol(protocol);
		d.setPrimary(true);
		d.setHost("127.0.0.1");
		d.setPort(Integer.toString(port));
		d.setLocation(location);
		d.setUser("tn");
		d.setPassword("secret");
		d.setCustomData(custom == null ? null : custom.getBytes(StandardCharsets.UTF_8));
		// The single destination's ID is the first element returned.
		return (String) ProfileStore.addDestinations(new Vector<Destination>(Collections.singletonList(d)), partner()).get(0);
	}

	/** The first column of the first row of the query, as an int (through the host's TN pool). */
	public static int count(String sql) throws SQLException {
		IJDBCConnPool pool = JDBCConnectionManager.getConnPool("TN");
		Connection conn = pool.getConnection();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// A query with no rows counts as 0.
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			pool.releaseConnection(conn);
		}
	}

	public static void execute(String sql) throws SQLException {
		IJDBCConnPool pool = JDBCConnectionManager.getConnPool("TN");
		Connection conn = pool.getConnection();
		try (Statement st = conn.createStatement()) {
			st.executeUpdate(sql);
		} finally {
			pool.releaseConnection(conn);
		}
	}
}
