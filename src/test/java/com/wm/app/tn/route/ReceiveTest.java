/*
 * Sends documents into wm.tn:receive, over HTTP as a posting user or by direct invocation, and
 * checks what the server stores and does under each rule. Class setup starts a loopback HTTP
 * server acting as the partner's endpoint and an SMTP server for alerts. It also adds a partner
 * contact and registers three test services that record document IDs in ran. Most tests add their
 * own type named RCV plus a root tag, usually with a rule. They then assert on rows, recorded
 * calls, mail or events, polling with await where the work finishes later.
 */
package com.wm.app.tn.route;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.HttpListener;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Launcher;
import com.wm.app.b2b.server.Publish;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.jdbc.IJDBCConnPool;
import com.zallador.app.tn.eda.EdaConstants;
import com.zallador.app.tn.eda.EventTypes;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 38: documents received through wm.tn:receive and processed by their rule. */
class ReceiveTest {

	/**
	 * The partner's endpoint; its port is chosen at start, so the destination is built from it
	 * afterwards.
	 */
	private static HttpServer partnerServer;
	private static GreenMail mail;
	/**
	 * IDs of the destination and the contact added in setup, which stop deletes from the partner.
	 */
	private static String destID, contactID;
	/**
	 * Bodies posted to the partner's endpoint, written from the HTTP server's threads, hence a
	 * concurrent list.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * Native document IDs seen by the test services; the failure service adds the DocId from the
	 * failure record instead.
	 */
	private static final List<String> ran = new CopyOnWriteArrayList<String>();
	/**
	 * While true, test.rcv:reliable throws, so its task fails; the task test clears it before
	 * restarting the job.
	 */
	private static volatile boolean fail = true;
	private static final String SELF = "100000001", PARTNER = "200000002"; // the DUNS numbers of TNTest's profiles
	/**
	 * Basic credentials in name:password form.
	 */
	private static final String ADMIN = "Administrator:manage";

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		// Port 0 takes any free port on the loopback address, and a backlog of 0 takes the system
		// default.
		partnerServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		partnerServer.createContext("/rcv", ex -> {
			received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends no body; closing the exchange ends the reply.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		partnerServer.start();
		destID = TNTest.destination("http", partnerServer.getAddress().getPort(), "/rcv", null);
		Contact c = new Contact();
		c.setType((short) 1); // Administrative
		c.setEmail("admin@partner.example");
		// addContacts returns the new contact IDs, and the single one is kept for stop.
		contactID = (String) ProfileStore.addContacts(new Vector<Contact>(Collections.singletonList(c)), TNTest.partner()).get(0);
		// SMTP on a free port; the two properties point the server's mail at it until stop clears
		// them.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("watt.server.smtpServer", "127.0.0.1");
		System.setProperty("watt.server.smtpServerPort", Integer.toString(mail.getSmtp().getPort()));
		// Each service returns its pipeline unchanged; only the recorded ID matters.
		Service.register("test.rcv:service", p -> {
			ran.add(((BizDocEnvelope) ValuesEmulator.get(p, "bizdoc")).getDocumentId());
			return p;
		});
		Service.register("test.rcv:failed", p -> {
			// A failure notice carries the document's ID under DocId in the TaskFailure record,
			// not as a bizdoc.
			ran.add(ValuesEmulator.getString((IData) ValuesEmulator.get(p, "wm.tn.rec:TaskFailure"), "DocId"));
			return p;
		});
		Service.register("test.rcv:reliable", p -> {
			if (fail)
				throw new Exception("RCV not yet");
			ran.add(((BizDocEnvelope) ValuesEmulator.get(p, "bizdoc")).getDocumentId());
			return p;
		});
	}

	@AfterAll
	static void stop() throws Exception {
		ProfileStore.deleteDestination(destID, TNTest.partner());
		ProfileStore.deleteContact(contactID, TNTest.partner());
		partnerServer.stop(0);
		mail.stop();
		System.clearProperty("watt.server.smtpServer");
		System.clearProperty("watt.server.smtpServerPort");
	}

	/** An XML type (root tag, ID, sender and receiver from the root's attributes) added after TN's start. */
	private static String type(String root) throws Exception {
		XMLDocType t = new XMLDocType();
		t.setName("RCV " + root);
		t.set("RootTag", root);
		// The queries are XPath expressions over the root's attributes, e.g. /RCVOrder/@from
		// yields the sender.
		t.set("EnvelopeQueries", IDataFactory.create(new Object[][] { { "DocumentID", "/" + root + "/@id" },
				{ "SenderID", "/" + root + "/@from" }, { "ReceiverID", "/" + root + "/@to" } }));
		BizDocTypeStore.insert(t, "true");
		return t.getId();
	}

	/** A new type's rule that persists the document; the caller adds its actions and then the rule. */
	private static RoutingRule rule(String root) throws Exception {
		RoutingRule r = new RoutingRule();
		r.setName("RCV " + root + " rule");
		r.set("MessageTypes", new String[] { type(root) });
		r.getPreRoutingFlags().set("persist?", RoutingConstants.MUST);
		return r;
	}

	private static void add(RoutingRule r) throws Exception {
		// Adding against the latest change ID avoids the stale-list refusal that an older ID would
		// cause.
		RoutingRuleStore.add(r, RoutingRuleStore.getLastChangeId());
	}

	/** A type and its rule: user status, alert, service and delivery. */
	private static String typeAndRule(String root, String service, String invokeType, String sendTo) throws Exception {
		RoutingRule r = rule(root);
		r.setIntendedUserStatus("RCV seen");
		r.set("AlertPartner", TNTest.partner());
		r.set("AlertContactType", "Administrative");
		r.set("AlertSubject", "RCV alert " + root);
		r.set("ServiceName", service);
		r.set("ServiceInvokeType", invokeType);
		r.set("SendTo", sendTo);
		add(r);
		// The rule's only message type is the new type's ID, returned for the row checks.
		return r.getMessageType()[0];
	}

	/** A document from and to partners named by their external IDs, as partners send them. */
	private static String xml(String root, String id, String from, String to) {
		// Attribute values are single-quoted and not escaped, so callers pass IDs without quotes.
		return "<" + root + " id='" + id + "' from='" + from + "' to='" + to + "'/>";
	}

	/** Posts the document to wm.tn:receive on TN's HTTP port as the user ("name:password"). */
	private static HttpURLConnection post(String body, String type, String user) throws Exception {
		// HttpListener.getPort gives the server's own listening port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpListener.getPort() + "/invoke/wm.tn/receive").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		// Basic auth is the Base64 of the name:password bytes in the platform's default charset.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
		// Only the body is written here; the request completes when the caller first asks for the
		// response code or stream.
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return c;
	}

	private static BizDocEnvelope receive(String xml) throws Exception {
		// Invokes receive in-process with the XML as xmldata and returns the bizdoc from its
		// output.
		return (BizDocEnvelope) ValuesEmulator.get(Service.doInvoke("wm.tn", "receive", IDataFactory.create(new Object[][] { { "xmldata", xml } })), "bizdoc");
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, then asserts once more so that a timeout
		// fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	private static int count(String sql) {
		try {
			// Wraps the checked exception so the call fits inside a BooleanSupplier.
			return TNTest.count(sql);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void postedDocumentIsStoredProcessedAndDelivered() throws Exception {
		// A synchronous service call plus delivery to the partner's primary HTTP destination.
		String type = typeAndRule("RCVOrder", "test.rcv:service", RoutingConstants.TYPE_SYNC, RoutingConstants.PRIMARY_HTTP);
		// Set only around the post, so the completed transaction of this one document leaves a row
		// in TRANSACTIONSUMMARYDATA for the type.
		System.setProperty(EdaConstants.PROP_EVENTS_COMPLETED_TRANSACTIONS, "true");
		String body = xml("RCVOrder", "RCV-1", SELF, PARTNER);
		HttpURLConnection c = post(body, "text/xml", ADMIN);
		assertEquals(200, c.getResponseCode());
		System.clearProperty(EdaConstants.PROP_EVENTS_COMPLETED_TRANSACTIONS);
		assertEquals(1, count("SELECT COUNT(*) FROM TRANSACTIONSUMMARYDATA WHERE DOCTYPEID = '" + type + "'"));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("bizdoc"));
		assertTrue(ran.contains("RCV-1"));
		// The latest mail received must be this rule's alert.
		assertEquals("RCV alert RCVOrder", mail.getReceivedMessages()[mail.getReceivedMessages().length - 1].getSubject());
		// Delivery and the final status come later: the endpoint must get the exact posted body,
		// and the document must reach the rule's user status with routing DONE.
		await(() -> received.contains(body));
		await(() -> count("SELECT COUNT(*) FROM BizDoc WHERE NativeID = 'RCV-1' AND UserStatus = 'RCV seen' AND RoutingStatus = 'DONE'") == 1);
	}

	@Test
	void unknownDocumentGetsTheDefaultRuleAndReliableServiceRunsAsATask() throws Exception {
		// No type matches this root, so the default rule sets UNMATCHED; the count is taken before
		// because other documents may already have that status.
		String unmatched = "SELECT COUNT(*) FROM BizDoc WHERE UserStatus = 'UNMATCHED' AND RoutingStatus = 'DONE'";
		int before = count(unmatched);
		// The nested IData is a root RCVNobody with an @n entry; a missing exceptionMessage means
		// createTNDoc accepted it.
		IData out = DeliveryUtils.createTNDoc(IDataFactory.create(new Object[][] { { "RCVNobody", IDataFactory.create(new Object[][] { { "@n", "1" } }) } }));
		assertNull(ValuesEmulator.get(out, "exceptionMessage"));
		await(() -> count(unmatched) == before + 1);

		typeAndRule("RCVTask", "test.rcv:reliable", RoutingConstants.TYPE_RELIABLE, null);
		Launcher.stop(); // the type is recognised after TN's restart, with an empty registry as in a new process
		BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), true);
		Launcher.start();
		System.setProperty("tn.task.notifyFailure", "true"); // a failed task is published to the host's triggers
		// Routes the TaskFailure record to test.rcv:failed, which puts the document's ID in ran.
		Publish.subscribe("wm.tn.rec:TaskFailure", "test.rcv:failed");
		// The internal ID, not the native RCV-2, keys both DeliveryJob and the failure record.
		String docId = receive(xml("RCVTask", "RCV-2", SELF, PARTNER)).getInternalId();
		String job = "SELECT COUNT(*) FROM DeliveryJob WHERE DocID = '" + docId + "' AND JobStatus = ";
		// The first run throws while fail is true, so the job is FAILED and the failure notice
		// names the document.
		await(() -> count(job + "'FAILED'") == 1);
		await(() -> ran.contains(docId));
		System.clearProperty("tn.task.notifyFailure");
		// From here on, the reliable service succeeds.
		fail = false;
		IJDBCConnPool pool = JDBCConnectionManager.getConnPool("TN");
		// Borrows a connection from the TN pool to read the job's ID and returns it in finally.
		Connection conn = pool.getConnection();
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT JobID FROM DeliveryJob WHERE DocID = '" + docId + "'")) {
			// Assumes one job for the document, as the FAILED count of 1 showed.
			rs.next();
			JobMgr.getJobMgr().restartJob(rs.getString(1));
		} finally {
			pool.releaseConnection(conn);
		}
		// The restarted job runs the service again, which now records the native ID RCV-2.
		await(() -> count(job + "'DONE'") == 1);
		assertTrue(ran.contains("RCV-2"));
	}

	@Test
	void ruleResponseIsTheHttpAnswer() throws Exception {
		RoutingRule r = rule("RCVResp");
		// ResponseMessage holds the content type and the text that the rule sends back as the HTTP
		// reply.
		r.set("ResponseMessage", new String[] { "text/plain", "RCV thanks" });
		add(r);
		HttpURLConnection c = post(xml("RCVResp", "RCV-3", SELF, PARTNER), "text/xml", ADMIN);
		assertEquals("RCV thanks", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("text/plain", c.getContentType());
	}

	@Test
	void applicationXmlIsTakenAsXml() throws Exception {
		// RCVPlain has no type; the 200 shows a body sent as application/xml is accepted like
		// text/xml.
		assertEquals(200, post("<RCVPlain/>", "application/xml", ADMIN).getResponseCode());
	}

	@Test
	void externalIDsNameThePartners() throws Exception {
		type("RCVIds");
		BizDocEnvelope doc = receive(xml("RCVIds", "RCV-4", SELF, "310000008"));
		// External IDs in the document resolve to internal partner IDs.
		assertEquals(TNTest.self(), doc.getSenderId());
		assertEquals("000000000000000000000000", doc.getReceiverId()); // no partner holds it: Unknown
	}

	@Test
	void deletedSenderIsAbortedWithoutRule() throws Exception {
		type("RCVGone");
		// The sender's profile is deleted for this test only; finally calls the four-argument form
		// and rereads the summary with true so that later tests see the partner as before.
		ProfileStore.deleteProfile(TNTest.partner(), false);
		try {
			BizDocEnvelope doc = receive(xml("RCVGone", "RCV-5", PARTNER, SELF));
			assertEquals(RoutingConstants.STAT_ABORTED, doc.getSystemStatus());
			assertEquals("Partner deleted", doc.getErrors()[0].getBriefMessage());
		} finally {
			ProfileStore.deleteProfile(TNTest.partner(), false, false, null);
			ProfileStore.getProfileSummary(TNTest.partner(), true);
		}
	}

	@Test
	void inactiveReceiverIsAbortedWithoutRule() throws Exception {
		RoutingRule r = rule("RCVIdle");
		r.set("ServiceName", "test.rcv:service");
		add(r);
		// Each status change is followed by a summary read with true, here and in finally.
		ProfileStore.updateStatus(TNTest.partner(), "Inactive");
		ProfileStore.getProfileSummary(TNTest.partner(), true);
		try {
			BizDocEnvelope doc = receive(xml("RCVIdle", "RCV-9", SELF, PARTNER));
			assertEquals(RoutingConstants.STAT_ABORTED, doc.getSystemStatus());
			assertEquals("Routing Aborted as the Receiver is disabled.", doc.getErrors()[0].getBriefMessage());
			// The rule's service never ran, because routing stopped before the rule.
			assertFalse(ran.contains("RCV-9"));
		} finally {
			ProfileStore.updateStatus(TNTest.partner(), "Active");
			ProfileStore.getProfileSummary(TNTest.partner(), true);
		}
	}

	@Test
	void senderNotOfThePostingUsersPartnersIsAnError() throws Exception {
		add(rule("RCVPose"));
		// Adds a server user with a password, then ties it to the self profile in PartnerUser.
		Service.doInvoke("wm.server.access", "userAdd", IDataFactory.create(new Object[][] { { "username", "rcvuser" }, { "password", "rcv" } }));
		TNTest.execute("INSERT INTO PartnerUser (PartnerID, UserName) VALUES ('" + TNTest.self() + "', 'rcvuser')");
		try {
			// The document names the partner as sender while the user belongs to self; the reply
			// is still 200, and the mismatch is logged against the stored document.
			assertEquals(200, post(xml("RCVPose", "RCV-6", PARTNER, SELF), "text/xml", "rcvuser:rcv").getResponseCode());
		} finally {
			TNTest.execute("DELETE FROM PartnerUser WHERE UserName = 'rcvuser'");
		}
		assertEquals(1, count("SELECT COUNT(*) FROM ActivityLog a JOIN BizDoc d ON d.DocID = a.RelatedDocID"
				+ " WHERE d.NativeID = 'RCV-6' AND a.BriefMessage = 'Partner ID mismatch'"));
	}

	@Test
	void ruleStepsPublishTheirEvents() throws Exception {
		RoutingRule r = rule("RCVSteps");
		// Verification and validation are forced so that their events are published along with
		// selection, alert and service.
		r.getPreRoutingFlags().set("verify?", RoutingConstants.MUST);
		r.getPreRoutingFlags().set("validate?", RoutingConstants.MUST);
		r.set("AlertPartner", TNTest.partner());
		r.set("AlertContactType", "Administrative");
		r.set("ServiceName", "test.rcv:service");
		add(r);
		List<String> events = new CopyOnWriteArrayList<String>();
		Service.register("test.rcv:event", p -> {
			events.add(ValuesEmulator.getString(p, "eventTypeName"));
			return p;
		});
		List<String> steps = new ArrayList<String>();
		// The expected list follows the rule's steps in order, and the assertion below compares
		// order as well as content.
		for (EventTypes t : new EventTypes[] { EventTypes.RoutingRuleSelectedEventType, EventTypes.VerificationEventType,
				EventTypes.ValidationEventType, EventTypes.AlertEmailEventType, EventTypes.ServiceInvokeEventType }) {
			steps.add(t.getEventType());
			Service.doInvoke("pub.event.routing", "subscribe", IDataFactory.create(new Object[][] { { "eventTypeName", t.getEventType() },
					{ "serviceName", "test.rcv:event" } }));
		}
		// Set just for this receive and cleared even if it throws.
		System.setProperty(EdaConstants.PROP_EVENTS_TRANSACTIONS, "true");
		try {
			receive(xml("RCVSteps", "RCV-7", SELF, PARTNER));
		} finally {
			System.clearProperty(EdaConstants.PROP_EVENTS_TRANSACTIONS);
		}
		assertEquals(steps, events);
	}

	@Test
	void queueForDeliveryStoresTheTask() throws Exception {
		DeliveryQueue q = new DeliveryQueue();
		// The test never deletes its queue, so nanoTime keeps each run's queue name unique.
		q.setQueueName("RCV queue " + System.nanoTime());
		q.setSchedule(new DeliverySchedule());
		q.getSchedule().setIData(IDataFactory.create(new Object[][] { { "service", "Batch FTP" } }));
		assertTrue(QueueOperations.insert(q));
		RoutingRule r = rule("RCVQueue");
		r.set("SendTo", RoutingConstants.QUEUE_DELIV);
		r.set("DeliveryQueue", q.getQueueName());
		add(r);
		receive(xml("RCVQueue", "RCV-8", SELF, PARTNER));
		// The document becomes one job that waits QUEUED on that queue.
		assertEquals(1, count("SELECT COUNT(*) FROM DeliveryJob WHERE QueueName = '" + q.getQueueName() + "' AND JobStatus = 'QUEUED'"));
	}
}
