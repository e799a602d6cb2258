package com.wm.app.tn.manage;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DatastoreManager;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerManagerTest {

	private static final String UNKNOWN = "000000000000000000000000";

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void startInstallsInitXmlOnceAndFillsTheCaches() throws Exception {
		assertEquals(Datastore.DBTYPE_MYSQL, Datastore.DBTYPE);
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM Partner WHERE PartnerID = '" + UNKNOWN + "'"));
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM PartnerID WHERE PartnerIDID = '" + UNKNOWN + "'"));
		assertEquals("Unknown", ProfileStore.getProfileSummary(UNKNOWN).getCorporationName());

		// a second time init.xml (imported with force) would rename the Unknown partner back
		TNTest.execute("UPDATE Partner SET CorporationName = 'Renamed' WHERE PartnerID = '" + UNKNOWN + "'");
		try {
			Datastore.checkAndLoadInitXML();
			assertEquals(1, TNTest.count("SELECT COUNT(*) FROM Partner WHERE CorporationName = 'Renamed'"));
		} finally {
			TNTest.execute("UPDATE Partner SET CorporationName = 'Unknown' WHERE PartnerID = '" + UNKNOWN + "'");
		}
	}

	@Test
	void anotherTableVersionIsRefused() throws Exception {
		TNTest.execute("UPDATE DBTableVersion SET Version = '70' WHERE ProductCode = 'TNS'");
		try {
			DatastoreException e = assertThrows(DatastoreException.class,
					() -> DatastoreManager.initDatastore(Server.getHomeDir(), null));
			assertTrue(e.getMessage().contains(SystemLog2.clientFormat(0, 4011, "TNS", "80", "70")), e.getMessage());
		} finally {
			TNTest.execute("UPDATE DBTableVersion SET Version = '80' WHERE ProductCode = 'TNS'");
			DatastoreManager.initDatastore(Server.getHomeDir(), null);
		}
	}
}
