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
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.jdbc.IJDBCConnPool;
import com.zallador.app.tn.eda.EdaConstants;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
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

	private static HttpServer partnerServer;
	private static GreenMail mail;
	private static String destID, contactID;
	private static final List<String> received = new CopyOnWriteArrayList<String>();
	private static final List<String> ran = new CopyOnWriteArrayList<String>();
	private static volatile boolean fail = true;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		partnerServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		partnerServer.createContext("/rcv", ex -> {
			received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		partnerServer.start();
		Destination d = new Destination();
		d.setProtocol("http");
		d.setPrimary(true);
		d.setHost("127.0.0.1");
		d.setPort(Integer.toString(partnerServer.getAddress().getPort()));
		d.setLocation("/rcv");
		destID = (String) ProfileStore.addDestinations(new Vector<Destination>(Collections.singletonList(d)), TNTest.partner()).get(0);
		Contact c = new Contact();
		c.setType((short) 1); // Administrative
		c.setEmail("admin@partner.example");
		contactID = (String) ProfileStore.addContacts(new Vector<Contact>(Collections.singletonList(c)), TNTest.partner()).get(0);
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("watt.server.smtpServer", "127.0.0.1");
		System.setProperty("watt.server.smtpServerPort", Integer.toString(mail.getSmtp().getPort()));
		Service.register("test.rcv:service", p -> {
			ran.add(((BizDocEnvelope) ValuesEmulator.get(p, "bizdoc")).getDocumentId());
			return p;
		});
		Service.register("test.rcv:failed", p -> {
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

	/** An XML type (root tag, ID, sender and receiver from the root's attributes) added after TN's start, and its rule. */
	private static String typeAndRule(String root, String service, String invokeType, String sendTo) throws Exception {
		XMLDocType t = new XMLDocType();
		t.setName("RCV " + root);
		t.set("RootTag", root);
		t.set("EnvelopeQueries", IDataFactory.create(new Object[][] { { "DocumentID", "/" + root + "/@id" },
				{ "SenderID", "/" + root + "/@from" }, { "ReceiverID", "/" + root + "/@to" } }));
		BizDocTypeStore.insert(t, "true");
		RoutingRule r = new RoutingRule();
		r.setName("RCV " + root + " rule");
		r.set("MessageTypes", new String[] { t.getId() });
		r.getPreRoutingFlags().set("persist?", RoutingConstants.MUST);
		r.setIntendedUserStatus("RCV seen");
		r.set("AlertPartner", TNTest.partner());
		r.set("AlertContactType", "Administrative");
		r.set("AlertSubject", "RCV alert " + root);
		r.set("ServiceName", service);
		r.set("ServiceInvokeType", invokeType);
		r.set("SendTo", sendTo);
		RoutingRuleStore.add(r, RoutingRuleStore.getLastChangeId());
		return t.getId();
	}

	private static String xml(String root, String id) throws Exception {
		return "<" + root + " id='" + id + "' from='" + TNTest.self() + "' to='" + TNTest.partner() + "'/>";
	}

	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	private static int count(String sql) {
		try {
			return TNTest.count(sql);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void postedDocumentIsStoredProcessedAndDelivered() throws Exception {
		String type = typeAndRule("RCVOrder", "test.rcv:service", RoutingConstants.TYPE_SYNC, RoutingConstants.PRIMARY_HTTP);
		System.setProperty(EdaConstants.PROP_EVENTS_COMPLETED_TRANSACTIONS, "true");
		String body = xml("RCVOrder", "RCV-1");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpListener.getPort() + "/invoke/wm.tn/receive").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("Administrator:manage".getBytes()));
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		System.clearProperty(EdaConstants.PROP_EVENTS_COMPLETED_TRANSACTIONS);
		assertEquals(1, count("SELECT COUNT(*) FROM TRANSACTIONSUMMARYDATA WHERE DOCTYPEID = '" + type + "'"));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("bizdoc"));
		assertTrue(ran.contains("RCV-1"));
		assertEquals("RCV alert RCVOrder", mail.getReceivedMessages()[0].getSubject());
		await(() -> received.contains(body));
		await(() -> count("SELECT COUNT(*) FROM BizDoc WHERE NativeID = 'RCV-1' AND UserStatus = 'RCV seen' AND RoutingStatus = 'DONE'") == 1);
	}

	@Test
	void unknownDocumentGetsTheDefaultRuleAndReliableServiceRunsAsATask() throws Exception {
		String unmatched = "SELECT COUNT(*) FROM BizDoc WHERE UserStatus = 'UNMATCHED' AND RoutingStatus = 'DONE'";
		int before = count(unmatched);
		IData out = DeliveryUtils.createTNDoc(IDataFactory.create(new Object[][] { { "RCVNobody", IDataFactory.create(new Object[][] { { "@n", "1" } }) } }));
		assertNull(ValuesEmulator.get(out, "exceptionMessage"));
		await(() -> count(unmatched) == before + 1);

		typeAndRule("RCVTask", "test.rcv:reliable", RoutingConstants.TYPE_RELIABLE, null);
		Launcher.stop(); // the type is recognised after TN's restart, with an empty registry as in a new process
		BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), true);
		Launcher.start();
		System.setProperty("tn.task.notifyFailure", "true"); // a failed task is published to the host's triggers
		Publish.subscribe("wm.tn.rec:TaskFailure", "test.rcv:failed");
		IData in = IDataFactory.create(new Object[][] { { "xmldata", xml("RCVTask", "RCV-2") } });
		String docId = ((BizDocEnvelope) ValuesEmulator.get(Service.doInvoke("wm.tn", "receive", in), "bizdoc")).getInternalId();
		String job = "SELECT COUNT(*) FROM DeliveryJob WHERE DocID = '" + docId + "' AND JobStatus = ";
		await(() -> count(job + "'FAILED'") == 1);
		await(() -> ran.contains(docId));
		System.clearProperty("tn.task.notifyFailure");
		fail = false;
		IJDBCConnPool pool = JDBCConnectionManager.getConnPool("TN");
		Connection conn = pool.getConnection();
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT JobID FROM DeliveryJob WHERE DocID = '" + docId + "'")) {
			rs.next();
			JobMgr.getJobMgr().restartJob(rs.getString(1));
		} finally {
			pool.releaseConnection(conn);
		}
		await(() -> count(job + "'DONE'") == 1);
		assertTrue(ran.contains("RCV-2"));
	}
}
