/*
 * Runs delivery tasks through the job manager against an HTTP server on the loopback address. The
 * server records each request body and answers with the status held in reply. task() pairs a
 * stored document from document() with a service registered in ServiceMgr, and has() reads a
 * task's or document's status straight from the database. The sweep time is set to one second so
 * that retries and restarts finish within the ten-second waits.
 */
package com.wm.app.tn.delivery;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Launcher;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 15 and 16: delivery tasks run by the job manager, and delivery services. */
class GuaranteedDeliveryTest {

	private static HttpServer partnerServer;
	/**
	 * A CopyOnWriteArrayList because the server's handler threads add to it while tests read it;
	 * it is never cleared, so each test looks for its own content strings.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * Volatile because a test changes it while the server's threads read it.
	 */
	private static volatile int reply = 200;
	private static String destID;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		// the job manager retries a task at its next sweep: one a second here (and after a restart)
		System.setProperty("tn.task.sweepTime", "1");
		JobMgr.getJobMgr().changeSweepTime(1);
		// Port 0 lets the system pick a free port, and the destination is built from the port
		// actually bound.
		partnerServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		partnerServer.createContext("/in", ex -> {
			received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(reply, -1);
			ex.close();
		});
		partnerServer.start();
		destID = TNTest.destination("http", partnerServer.getAddress().getPort(), "/in", null);
	}

	@AfterAll
	static void stop() throws Exception {
		System.clearProperty("tn.task.sweepTime");
		JobMgr.getJobMgr().changeSweepTime(0);
		ProfileStore.deleteDestination(destID, TNTest.partner());
		partnerServer.stop(0);
	}

	/** A stored XML document (of a test type) from us to the partner. */
	static BizDocEnvelope document(String content) throws Exception {
		String name = "Delivery test order";
		// The document type is looked up by name and inserted only the first time, so repeated
		// calls, including those from other test classes, reuse one type.
		BizDocType type = BizDocTypeStore.getByName(name, false, false);
		if (type == null) {
			type = new XMLDocType();
			type.setName(name);
			BizDocTypeStore.insert(type, "true");
		}
		BizDocEnvelope doc = type.newEnvelope();
		doc.addContentPart("xmldata", "text/xml", content.getBytes(StandardCharsets.UTF_8), 0);
		doc.setSenderId(TNTest.self());
		doc.setReceiverId(TNTest.partner());
		assertTrue(BizDocStore.insertDocument(doc, false));
		return doc;
	}

	/** A NEW delivery task of the document by the registered service. */
	private static DeliveryJob task(String content, String service, int retryLimit) throws Exception {
		// Only the retry limit varies between the tasks built here; every other argument after the
		// document is the same.
		return new DeliveryJob(Counter.next(), JobMgr.getJobMgr().getServerId(),
				ServiceMgr.create().getRegisteredService(service), document(content), 100, retryLimit, 1, null, null);
	}

	/** Whether the task (DeliveryJob) or document (BizDoc) row of the ID has the status. */
	private static boolean has(String id, String status) throws Exception {
		// The two counts add up to 1 only when exactly one matching row exists, so a task ID and a
		// document ID can both be checked through one helper.
		return TNTest.count("SELECT COUNT(*) FROM DeliveryJob WHERE JobID = '" + id + "' AND JobStatus = '" + status
				+ "'") + TNTest.count("SELECT COUNT(*) FROM BizDoc WHERE DocID = '" + id + "' AND RoutingStatus = '"
				+ status + "'") == 1;
	}

	@Test
	void taskPostsTheDocumentToThePartner() throws Exception {
		assertEquals(14, TNTest.count("SELECT COUNT(*) FROM DeliveryService WHERE B2BInterface = 'wm.tn.transport'"));
		JobMgr jm = JobMgr.getJobMgr();
		DeliveryJob job = task("<order id='1'/>", "Primary HTTP", 0);
		jm.startJob(job, false);
		// Waits up to ten seconds for the task to end; its output header holds the HTTP status the
		// partner returned.
		IData out = jm.getJobOutput(job.getJobId(), 10000);
		assertEquals("200", ValuesEmulator.getString((IData) ValuesEmulator.get(out, "header"), "status"));
		assertTrue(received.contains("<order id='1'/>"));
		assertTrue(has(job.getJobId(), "DONE"));
		assertTrue(has(job.getBizDocEnvelope().getInternalId(), "DONE"));
	}

	@Test
	void refusedDeliveryIsRetriedThenFailsAndRestartsAfterTNRestart() throws Exception {
		DeliveryJob job = task("<order id='2'/>", "Primary HTTP", 2);
		String id = job.getJobId();
		// With a retry limit of 2 and every answer 503, the document is sent 3 times, once and
		// then twice more at the one-second sweep, before the task fails.
		reply = 503;
		try {
			JobMgr.getJobMgr().startJob(job, false);
			JobMgr.getJobMgr().getJobOutput(id, 10000);
		} finally {
			reply = 200;
		}
		assertEquals(3, Collections.frequency(received, "<order id='2'/>"));
		assertTrue(has(id, "FAILED"));
		assertTrue(has(job.getBizDocEnvelope().getInternalId(), "DONE W/ ERRORS"));

		// Stopping and starting the host reloads the job manager, so the failed task's status,
		// retry count and transport message are read back from storage.
		Launcher.stop();
		Launcher.start();
		JobMgr jm = JobMgr.getJobMgr();
		GuaranteedJob failed = jm.getJob(id, false);
		assertEquals("FAILED", failed.getStatus());
		assertEquals(2, failed.getRetries());
		assertTrue(failed.getTransportStatusMessage().contains("503"), failed.getTransportStatusMessage());
		// Restarting the failed task sends a fourth copy; once the task is DONE it can no longer
		// be restarted.
		jm.restartJob(id);
		jm.getJobOutput(id, 10000);
		assertTrue(has(id, "DONE"));
		assertEquals(4, Collections.frequency(received, "<order id='2'/>"));
		assertThrows(DeliveryException.class, () -> JobMgr.getJobMgr().restartJob(id));
	}

	@Test
	void heldTaskIsMovedStoppedAndRestarted() throws Exception {
		JobMgr jm = JobMgr.getJobMgr();
		DeliveryJob job = task("<order id='3'/>", "Primary HTTP", 0);
		String id = job.getJobId();
		// A held task is stored as HELD without being sent, and starting the same task again is
		// refused.
		jm.startJob(job, true);
		assertTrue(has(id, "HELD"));
		assertThrows(DeliveryException.class, () -> jm.startJob(job, false));
		// Moved to another server ID, the task is hidden from this manager's getJob while
		// getAnyJob still finds it; moving it back makes it this manager's task again.
		jm.changeServerForJob(id, "otherServer");
		assertNull(jm.getJob(id, false));
		assertEquals("otherServer", jm.getAnyJob(id, false).getServerId());
		jm.changeServerForJob(id, jm.getServerId());
		// A task can be stopped only once: a second stop of the STOPPED task throws, and nothing
		// has reached the partner yet.
		jm.stopJob(id);
		assertTrue(has(id, "STOPPED"));
		assertThrows(DeliveryException.class, () -> jm.stopJob(id));
		assertFalse(received.contains("<order id='3'/>"));
		jm.restartJob(id);
		jm.getJobOutput(id, 10000);
		assertTrue(has(id, "DONE"));
		assertTrue(received.contains("<order id='3'/>"));
		assertThrows(DeliveryException.class, () -> jm.changeServerForJob(id, "otherServer"));
	}

	@Test
	void taskHandedAChangedDocumentKeepsItsService() throws Exception {
		DeliveryJob job = task("<order id='6'/>", "Primary HTTP", 0);
		// Stored without being started, so notifyJobs finds the task in the database; the finally
		// deletes the row whatever the assertion does.
		assertTrue(DeliveryStore.insertJob(job));
		try {
			DeliveryUtils.notifyJobs(job.getBizDocEnvelope());
			assertEquals("Primary HTTP", ValuesEmulator.getString(job.getInputData(), "serviceName"));
		} finally {
			DeliveryStore.deleteJob(job.getJobId());
		}
	}

	@Test
	void customServiceIsInvoked() throws Exception {
		ServiceMgr sm = ServiceMgr.create();
		JobMgr jm = JobMgr.getJobMgr();
		assertThrows(DeliveryException.class, () -> sm.registerService("Primary HTTP", "test.delivery", "accept", false));
		List<BizDocEnvelope> delivered = new CopyOnWriteArrayList<BizDocEnvelope>();
		// The registered service records the document it is handed and answers status success
		// inside serviceOutput, and with that answer the task ends DONE.
		Service.register("test.delivery:accept", p -> {
			delivered.add((BizDocEnvelope) ValuesEmulator.get(p, "bizdoc"));
			IData out = IDataFactory.create();
			ValuesEmulator.put(out, "status", "success");
			ValuesEmulator.put(p, "serviceOutput", out);
			return p;
		});
		sm.registerService("Test delivery", "test.delivery", "accept", false);
		try {
			DeliveryJob job = task("<order id='4'/>", "Test delivery", 0);
			jm.startJob(job, false);
			jm.getJobOutput(job.getJobId(), 10000);
			assertTrue(has(job.getJobId(), "DONE"));
			assertEquals(job.getBizDocEnvelope().getInternalId(), delivered.get(0).getInternalId());
		} finally {
			// Removing the service in finally frees the name; removing the same name a second time
			// throws.
			sm.removeService("Test delivery");
		}
		assertNull(sm.getRegisteredService("Test delivery"));
		assertThrows(DeliveryException.class, () -> sm.removeService("Test delivery"));
	}
}
