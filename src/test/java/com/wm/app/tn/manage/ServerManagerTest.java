/*
 * Checks what server startup does to the TN datastore. init.xml seeds the Unknown partner only
 * once, enabled archival services and queues are scheduled again after a restart, and a stored
 * table version other than the accepted one makes datastore initialization fail. Each test
 * restores the rows it changed in a finally block, so later tests see the normal state.
 */
package com.wm.app.tn.manage;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Launcher;
import com.wm.app.b2b.server.Server;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DatastoreManager;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.ValuesEmulator;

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
		// The setup is expected to run against MySQL.
		assertEquals(Datastore.DBTYPE_MYSQL, Datastore.DBTYPE);
		// The seeded partner must have exactly one Partner row and one PartnerID row, and its name
		// must read back as "Unknown".
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM Partner WHERE PartnerID = '" + UNKNOWN + "'"));
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM PartnerID WHERE PartnerIDID = '" + UNKNOWN + "'"));
		assertEquals("Unknown", ProfileStore.getProfileSummary(UNKNOWN).getCorporationName());

		// a second time init.xml (imported with force) would rename the Unknown partner back
		TNTest.execute("UPDATE Partner SET CorporationName = 'Renamed' WHERE PartnerID = '" + UNKNOWN + "'");
		try {
			// If checkAndLoadInitXML imported the file again, the renamed row would be overwritten
			// and this count would drop to zero.
			Datastore.checkAndLoadInitXML();
			assertEquals(1, TNTest.count("SELECT COUNT(*) FROM Partner WHERE CorporationName = 'Renamed'"));
		} finally {
			TNTest.execute("UPDATE Partner SET CorporationName = 'Unknown' WHERE PartnerID = '" + UNKNOWN + "'");
		}
	}

	@Test
	void enabledArchivalServiceAndQueueAreScheduledAgainAtStart() throws Exception {
		DeliverySchedule sched = new DeliverySchedule(); // hourly from 2099
		// The schedule values are written straight into the schedule's IData, and the far start
		// date keeps any run from falling inside the test.
		for (String[] kv : new String[][] { { "type", DeliverySchedule.TYPE_REPEAT }, { "interval", "60" },
				{ "startDate", "2099/01/01" }, { "service", "Primary HTTP" } })
			ValuesEmulator.put(sched.getIData(), kv[0], kv[1]);
		// The service and the queue share the same schedule object.
		ScheduledArchivalService svc = new ScheduledArchivalService();
		svc.setName("StartArchSvc");
		svc.setActionType("archive");
		svc.setState("enabled");
		svc.setSchedule(sched);
		ScheduledArchivalOperations.insert(svc);
		DeliveryQueue q = new DeliveryQueue();
		q.setQueueName("StartQueue");
		q.setQueueType(DeliveryQueue.TYPE_PUBLIC);
		q.setState("enabled");
		q.setSchedule(sched);
		QueueOperations.insert(q);
		try {
			// Restarting the launcher runs the startup path, which must pick up both enabled rows
			// from the database and schedule them.
			Launcher.stop();
			Launcher.start();
			assertTrue(ScheduledArchivingUtils.scheduled("StartArchSvc"));
			assertTrue(QueuingUtils.scheduled("StartQueue"));
		} finally {
			// The scheduled jobs are removed as well as the rows, otherwise they would outlive the
			// test.
			ScheduledArchivingUtils.scheduleArchivalSvc(svc, ScheduledArchivingUtils.REMOVE);
			QueuingUtils.scheduleDelivery(q, QueuingUtils.REMOVE);
			ScheduledArchivalOperations.delete("StartArchSvc");
			QueueOperations.delete("StartQueue");
		}
	}

	@Test
	void anotherTableVersionIsRefused() throws Exception {
		// The datastore accepts version 80 for TNS, so version 70 must be refused with message
		// 4011, formatted with TNS, 80 and 70.
		TNTest.execute("UPDATE DBTableVersion SET Version = '70' WHERE ProductCode = 'TNS'");
		try {
			DatastoreException e = assertThrows(DatastoreException.class,
					() -> DatastoreManager.initDatastore(Server.getHomeDir(), null));
			assertTrue(e.getMessage().contains(SystemLog2.clientFormat(0, 4011, "TNS", "80", "70")), e.getMessage());
		} finally {
			TNTest.execute("UPDATE DBTableVersion SET Version = '80' WHERE ProductCode = 'TNS'");
			// After the version is restored, the datastore is initialized again so that later
			// tests can use it.
			DatastoreManager.initDatastore(Server.getHomeDir(), null);
		}
	}
}
