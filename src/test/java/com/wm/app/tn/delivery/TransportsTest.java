/*
 * Delivers documents by each transport to a server started inside the test on 127.0.0.1. GreenMail
 * serves mail, a JDK HttpsServer serves HTTPS, an Apache FtpServer serves both plain FTP and
 * explicit FTPS, and Apache SSHD serves SFTP; ActiveTransfer writes to the host's own folder.
 * deliver() runs a task with no retries, requires DONE and answers the document ID, which is also
 * the name of the file a transport writes; read() opens that file. Each test removes its
 * destination and stops any server it started in a finally block.
 */
package com.wm.app.tn.delivery;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.wm.app.b2b.server.HttpListener;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.security.CertData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.zallador.app.tn.eda.EdaConstants;
import com.zallador.app.tn.eda.EventTypes;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Job 39: delivery by HTTPS, e-mail, FTP, FTPS, SFTP, Batch FTP and ActiveTransfer to servers on this machine. */
class TransportsTest {

	/**
	 * A fresh temporary directory for each test holds the key stores, the FTP user's home and the
	 * SFTP root.
	 */
	@TempDir
	Path root;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/** Runs a delivery task of a new document by the registered service; answers the document's ID once it is DONE. */
	private static String deliver(String service, String content) throws Exception {
		// With a retry limit of 0, one failed attempt leaves the task short of DONE, and the
		// assertion then shows its transport message.
		DeliveryJob job = new DeliveryJob(Counter.next(), JobMgr.getJobMgr().getServerId(),
				ServiceMgr.create().getRegisteredService(service), GuaranteedDeliveryTest.document(content), 100, 0, 1, null, null);
		JobMgr.getJobMgr().startJob(job, false);
		JobMgr.getJobMgr().getJobOutput(job.getJobId(), 10000);
		GuaranteedJob done = JobMgr.getJobMgr().getJob(job.getJobId(), false);
		assertEquals("DONE", done.getStatus(), done.getTransportStatusMessage());
		return job.getBizDocEnvelope().getInternalId();
	}

	private static String read(Path folder, String docID) throws Exception {
		// A delivered file is named after the document's internal ID with the .xml extension.
		return Files.readString(folder.resolve(docID + ".xml"));
	}

	@Test
	void mailGoesToTheSmtpServer() throws Exception {
		// Port 0 lets GreenMail choose a free SMTP port, which is passed to the host through
		// watt.server.smtpServerPort.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		System.setProperty("watt.server.smtpServer", "127.0.0.1");
		System.setProperty("watt.server.smtpServerPort", Integer.toString(mail.getSmtp().getPort()));
		System.setProperty("tn.mail.subject", "TN delivery");
		// For smtp the destination takes no port, and its address argument is the recipient.
		String dest = TNTest.destination("smtp", 0, "partner@example.com", null);
		try {
			DeliveryUtils.init();
			deliver("Primary E-mail", "<mail n='1'/>");
			assertEquals("TN delivery", mail.getReceivedMessages()[0].getSubject());
			assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("<mail n='1'/>"));
		} finally {
			ProfileStore.deleteDestination(dest, TNTest.partner());
			mail.stop();
		}
	}

	/** HTTPS to a receiver that asks for a client certificate: the host presents our SSL set for the partner. */
	@Test
	void httpsPresentsOurSslKeyWhenTheReceiverAsksForIt() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name n = new X500Name("CN=127.0.0.1"); // one self-signed certificate for both ends
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), n, keys.getPublic())
				.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// One key and certificate serve as the server's key, as its trust anchor for client
		// certificates and, once written out as trust.p12, as the host's trust store.
		ks.setKeyEntry("tn", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		Path trust = root.resolve("trust.p12");
		try (OutputStream out = Files.newOutputStream(trust)) {
			ks.store(out, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
		kmf.init(ks, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
			@Override
			public void configure(HttpsParameters p) {
				// Called for each new connection; requiring client authentication makes the
				// handshake succeed only when the host presents our SSL set.
				SSLParameters params = ctx.getDefaultSSLParameters();
				params.setNeedClientAuth(true);
				p.setSSLParameters(params);
			}
		});
		// A Vector, so that the handler thread's adds are synchronized.
		List<String> got = new Vector<String>();
		server.createContext("/in", x -> {
			got.add(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		// Through these standard JSSE properties, the host's HTTPS client trusts the self-signed
		// server certificate.
		System.setProperty("javax.net.ssl.trustStore", trust.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		Connection conn = Datastore.getConnection();
		// Our SSL set for the partner holds the same certificate and private key that the server
		// trusts.
		SecurityOps.insertCertificateData(conn, new CertData(null, TNTest.self(), TNTest.partner(), "ssl",
				new byte[][] { cert.getEncoded() }, keys.getPrivate().getEncoded()), false);
		Datastore.releaseConnection(conn);
		String dest = TNTest.destination("https", server.getAddress().getPort(), "/in", null);
		try {
			deliver("Primary HTTPS", "<https/>");
			assertEquals(List.of("<https/>"), got);
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			// Deleting by our owner ID removes the SSL set stored above.
			TNTest.execute("DELETE FROM CertificateData WHERE OwnerID = '" + TNTest.self() + "'");
			ProfileStore.deleteDestination(dest, TNTest.partner());
			server.stop(0);
		}
	}

	/** An FTP server on 127.0.0.1 with user tn (home: root) on a plain listener and an explicit FTPS one. */
	private FtpServer ftpServer() throws Exception {
		Path keystore = root.resolve("ftps.p12");
		assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore",
				keystore.toString(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor());
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore.toFile());
		ssl.setKeystorePassword("secret");
		FtpServerFactory factory = new FtpServerFactory();
		// Two listeners on free ports: default is plain FTP, and ftps gets the SSL configuration
		// for explicit FTPS.
		for (String name : new String[] { "default", "ftps" }) {
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(0);
			if (name.equals("ftps"))
				listener.setSslConfiguration(ssl.createSslConfiguration());
			factory.addListener(name, listener.createListener());
		}
		BaseUser user = new BaseUser();
		user.setName("tn");
		user.setPassword("secret");
		user.setHomeDirectory(root.toString());
		// WritePermission lets the user store files; the in folder is the destinations' target
		// path.
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		Files.createDirectories(root.resolve("in"));
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@Test
	void ftpAndFtpsPutTheDocumentInTheFolder() throws Exception {
		FtpServer server = ftpServer();
		try {
			for (String protocol : new String[] { "ftp", "ftps" }) {
				// The listeners were bound to port 0, so each port is read back by listener name
				// after start.
				int port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener(protocol.equals("ftp") ? "default" : "ftps").getPort();
				String dest = TNTest.destination(protocol, port, "in", null);
				try {
					String doc = deliver(protocol.equals("ftp") ? "Primary FTP" : "Primary FTPS", "<" + protocol + "/>");
					assertEquals("<" + protocol + "/>", read(root.resolve("in"), doc));
					// The task's transport message keeps the server's final reply to the upload.
					assertTrue(has("DeliveryJob", "DocID = '" + doc + "' AND TransportStatusMessage = '226 Transfer complete.'")); // the code once
				} finally {
					ProfileStore.deleteDestination(dest, TNTest.partner());
				}
			}
		} finally {
			server.stop();
		}
	}

	@Test
	void sftpPutsTheDocumentThroughTheUserAlias() throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		// The host key is generated into the temporary directory.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("hostkey")));
		sshd.setPasswordAuthenticator((user, pass, session) -> user.equals("tn") && pass.equals("secret"));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// The SFTP root is the sftp folder, and its in subfolder matches the destination's /in
		// path.
		Path home = Files.createDirectories(root.resolve("sftp/in")).getParent();
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
		sshd.start();
		// sftp.cnf in the host's config folder defines the alias partner with host, port, user and
		// password; the destination names that alias, and the file is deleted afterwards.
		Path aliases = Server.getHomeDir().toPath().resolve("config/sftp.cnf");
		Files.writeString(aliases, "partner.host=127.0.0.1\npartner.port=" + sshd.getPort() + "\npartner.user=tn\npartner.pass=secret\n");
		String dest = TNTest.destination("sftp", sshd.getPort(), "/in", "partner");
		try {
			String doc = deliver("Primary SFTP", "<sftp/>");
			assertEquals("<sftp/>", read(home.resolve("in"), doc));
		} finally {
			ProfileStore.deleteDestination(dest, TNTest.partner());
			Files.delete(aliases);
			sshd.stop();
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms for up to about ten seconds and then asserts, so a condition that
		// never holds fails on the last check.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	private static boolean has(String table, String where) {
		try {
			return TNTest.count("SELECT COUNT(*) FROM " + table + " WHERE " + where) == 1;
		} catch (Exception e) {
			// Wrapped so that the check can run inside a BooleanSupplier, which cannot throw
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	/** A one-time schedule of the queue's Batch FTP delivery two seconds from now. */
	private static DeliveryQueue inTwoSeconds(DeliveryQueue q) {
		// The moment two seconds ahead is formatted once and split at the space into the
		// schedule's startDate and startTime.
		String[] at = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis() + 2000).split(" ");
		IData sched = IDataFactory.create();
		ValuesEmulator.put(sched, "service", "Batch FTP");
		ValuesEmulator.put(sched, "type", DeliverySchedule.TYPE_ONCE);
		ValuesEmulator.put(sched, "startDate", at[0]);
		ValuesEmulator.put(sched, "startTime", at[1]);
		q.setSchedule(new DeliverySchedule());
		q.getSchedule().setIData(sched);
		return q;
	}

	/**
	 * Batch FTP delivers the queued tasks when the schedule fires. A failed task is
	 * queued again while it has retries, else it fails and so does its document;
	 * the one-time task that ran can then be rescheduled and removed. Each delivered
	 * document's BatchDeliveryComplete event is published.
	 */
	@Test
	void batchFtpDeliversTheQueueWhenTheScheduleFires() throws Exception {
		FtpServer server = ftpServer();
		int port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
		String dest = TNTest.destination("ftp", port, "in", null);
		DeliveryQueue q = new DeliveryQueue();
		q.setQueueName("Batch test " + System.nanoTime());
		// The queue is stored with its one-time Batch FTP schedule before any task is queued on
		// it.
		assertTrue(QueueOperations.insert(inTwoSeconds(q)));
		List<String> delivered = new CopyOnWriteArrayList<String>();
		// The subscriber records the InternalDocumentID of each BatchDeliveryComplete event it
		// receives.
		Service.register("test.batch:event", p -> {
			IData body = (IData) ValuesEmulator.get((IData) ValuesEmulator.get(p, "event"), "evt:Body");
			delivered.add(ValuesEmulator.getString((IData) ValuesEmulator.get(body, "BatchDeliveryComplete"), "InternalDocumentID"));
			return p;
		});
		Service.doInvoke("pub.event.routing", "subscribe", IDataFactory.create(new Object[][] {
				{ "eventTypeName", EventTypes.BatchDeliveryCompleteEventType.getEventType() }, { "serviceName", "test.batch:event" } }));
		// Turns on events for delivery tasks until the finally clears the property.
		System.setProperty(EdaConstants.PROP_EVENTS_DELIVERY_TASKS, "true");
		try {
			DeliveryJob[] jobs = new DeliveryJob[2];
			for (int i = 0; i < 2; i++) {
				jobs[i] = DeliveryUtils.createQueuedJob(GuaranteedDeliveryTest.document("<batch n='" + i + "'/>"), q.getQueueName());
				// Task 0 has no retries and task 1 has one, so a failed run ends them differently.
				jobs[i].setRetryLimit(i);
				assertTrue(DeliveryStore.insertJob(jobs[i]));
			}
			String[] docs = { jobs[0].getBizDocEnvelope().getInternalId(), jobs[1].getBizDocEnvelope().getInternalId() };
			// With the in folder moved away the upload cannot land there, so the first scheduled
			// run fails for both tasks.
			Files.move(root.resolve("in"), root.resolve("away"));
			QueuingUtils.scheduleDelivery(q, QueuingUtils.SCHEDULE);
			// Task 0 has no retry left, so it fails and its document ends DONE W/ ERRORS; task 1
			// returns to QUEUED with one retry used.
			await(() -> has("DeliveryJob", "JobID = '" + jobs[0].getJobId() + "' AND JobStatus = 'FAILED'"));
			assertTrue(has("BizDoc", "DocID = '" + docs[0] + "' AND RoutingStatus = 'DONE W/ ERRORS'"));
			await(() -> has("DeliveryJob", "JobID = '" + jobs[1].getJobId() + "' AND JobStatus = 'QUEUED' AND Retries = 1"));

			// With the folder back, rescheduling the same queue two seconds ahead runs its
			// one-time task again and delivers task 1.
			Files.move(root.resolve("away"), root.resolve("in"));
			QueuingUtils.scheduleDelivery(inTwoSeconds(q), QueuingUtils.RESCHEDULE);
			await(() -> has("DeliveryJob", "JobID = '" + jobs[1].getJobId() + "' AND JobStatus = 'DONE'"
					+ " AND TransportStatusMessage = '226 Transfer complete.'"));
			assertTrue(has("BizDoc", "DocID = '" + docs[1] + "' AND RoutingStatus = 'DONE'"));
			assertEquals("<batch n='1'/>", read(root.resolve("in"), docs[1]));
			await(() -> List.of(docs[1]).equals(delivered)); // published once the task is updated
			// REMOVE takes the queue's one-time task out of the scheduler.
			QueuingUtils.scheduleDelivery(q, QueuingUtils.REMOVE);
			assertFalse(QueuingUtils.scheduled(q.getQueueName()));
		} finally {
			System.clearProperty(EdaConstants.PROP_EVENTS_DELIVERY_TASKS);
			ProfileStore.deleteDestination(dest, TNTest.partner());
			server.stop();
		}
	}

	/** ActiveTransfer: in the same host, then on the server of the alias that the setting set at run time names. */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // no alias blocks the task for good
	void activeTransferWritesTheDocumentUnderItsFolder() throws Exception {
		// The host's ActiveTransfer folder comes from mft.server.folder, and the destination's
		// alias vfs1 with path /docs ends up under vfs1/docs.
		Path folder = Paths.get(System.getProperty("mft.server.folder"));
		String dest = TNTest.destination("activeTransfer", 0, "/docs", "vfs1");
		Path aliases = Server.getHomeDir().toPath().resolve("config/remote.cnf");
		// remote.cnf is saved first and written back in finally, because the second delivery
		// appends an alias to it.
		String before = Files.readString(aliases);
		try {
			String doc = deliver("ActiveTransfer", "<at n='1'/>");
			assertEquals("<at n='1'/>", read(folder.resolve("vfs1/docs"), doc));

			// The mft alias points at this host's own HTTP listener with its login, so the remote
			// delivery writes into the same folder.
			Files.writeString(aliases, before + "\nmft.host=127.0.0.1\nmft.port=" + HttpListener.getPort()
					+ "\nmft.user=Administrator\nmft.pass=manage\n");
			// Naming mft in this setting at run time sends the next ActiveTransfer delivery
			// through that alias.
			Service.doInvoke("wm.tn.admin", "setProperties", IDataFactory.create(new Object[][] { { DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY, "mft" } }));
			doc = deliver("ActiveTransfer", "<at n='2'/>");
			assertEquals("<at n='2'/>", read(folder.resolve("vfs1/docs"), doc));
		} finally {
			// An empty value resets the setting for later tests.
			Service.doInvoke("wm.tn.admin", "setProperties", IDataFactory.create(new Object[][] { { DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY, "" } }));
			Files.writeString(aliases, before);
			ProfileStore.deleteDestination(dest, TNTest.partner());
		}
	}
}
