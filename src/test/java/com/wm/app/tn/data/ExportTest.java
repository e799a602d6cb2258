/*
 * Tests exporting assets and importing them back. tnexport runs in a child JVM on the test server
 * home and writes binary, XML and ACDL zips. Export.handleExportData writes an XML export that
 * ImportUtility reads and turns into Base64 binaries per asset kind. install decodes those
 * binaries with IDataBinCoder and feeds them to AssetManager.installData, whose importMessages
 * give each asset's status by name. Each test deletes what it created in finally. The partner
 * tests mark the fixture partner deleted for a while so that a second partner fits under the
 * partner limit.
 */
package com.wm.app.tn.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.portal.ExportImport;
import com.wm.app.tn.portal.ImportUtility;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.security.CertData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** tnexport (command line and API) and the import of what it writes. */
class ExportTest {

	/**
	 * JUnit gives each test a fresh directory. tnexport runs with it as its working directory, so
	 * a relative zip dir such as "out" ends up inside it.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void tnexportWritesBinXmlAcdlZipsAndPrintsUsageOnBadOption() throws Exception {
		QueueOperations.insert(queue("ExpCliQueue"));
		ProfileFieldMetaData field = new ProfileFieldMetaData();
		field.setFieldName("ExpCliField");
		field.setGroupID((short) 4); // Custom
		field.setExtended(true);
		field.setDatatype("STRING");
		// An extended field of the test's own gives -flddefs something to find; finally removes it
		// from the dictionary.
		ProfileDictionary.getProfileDictionary(false).addExtendedFieldDefinition(field);
		try {
			// Exports only queues and field definitions, in binary form, into out/kinds.zip under
			// the temp directory.
			String out = tnexport("-bin", "kinds", "-zipdir", "out", "-queues", "-flddefs");
			assertTrue(out.contains("Creating the zip file"), out);
			ImportUtility kinds = read(new File(dir.toFile(), "out/kinds.zip"));
			assertTrue(ids(kinds.getQueues()).contains("ExpCliQueue"));
			assertTrue(ids(kinds.getFieldDefs()).contains(field.getFieldID())); // the dictionary is read offline too
			String cert = certificate(); // a partner's certificate goes out too
			tnexport("-xml", "all", "-zipdir", "out", "-all");
			File all = new File(dir.toFile(), "out/all.zip");
			assertEquals("all.xml", new ZipFile(all).entries().nextElement().getName());
			assertTrue(ids(read(all).getQueues()).contains("ExpCliQueue"));
			// createBinaryForAll yields Base64 of IDataBinCoder bytes. The decoded security list
			// must start with the certificate just stored.
			IData back = new IDataBinCoder().decodeFromBytes(Base64.getDecoder().decode(read(all).createBinaryForAll()));
			assertEquals(cert, ((CertData) ((List<?>) ValuesEmulator.get(back, DataConstants.IMP_DATA_KEY_SECURITY)).get(0)).getCertificateID());

			// The same export driven by an options file instead of flags: ACDL output, file name
			// sol, zip directory set to the temp dir, and one queue chosen by ID.
			Files.writeString(dir.resolve("opts.xml"), "<tnexport><option name=\"acdl\">true</option>"
					+ "<option name=\"exportFileName\">sol</option><option name=\"zipFileDir\">" + dir + "</option>"
					+ "<asset type=\"queue\"><ids><value>ExpCliQueue</value></ids></asset></tnexport>");
			tnexport("-f", dir.resolve("opts.xml").toString());
			try (ZipFile acdl = new ZipFile(new File(dir.toFile(), "sol.zip"))) {
				String text = new String(acdl.getInputStream(acdl.getEntry("sol.acdl")).readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(text.contains("displayName=\"ExpCliQueue\""), text);
			}

			// The helper asserts exit code 0 even here. The bad option shows only in the usage
			// text, and no x.zip is written.
			assertTrue(tnexport("-bin", "x", "-bogus").contains("Usage: tnexport"));
			assertFalse(new File(dir.toFile(), "x.zip").exists());
		} finally {
			QueueOperations.delete("ExpCliQueue");
			// certificate() stores the certificate under the fixture partner, so deleting by
			// OwnerID removes it.
			TNTest.execute("DELETE FROM CertificateData WHERE OwnerID = '" + TNTest.partner() + "'");
			ProfileDictionary.getProfileDictionary(false).deleteFieldDefinitionFromId(field);
		}
	}

	@Test
	void exportedZipImportsBackByKindWithTheSameAssets() throws Exception {
		String partner = TNTest.partner();
		QueueOperations.insert(queue("ExpQueue"));
		String group = LookupStore.addProfileGroup("ExpGroup");
		XMLDocType type = docType("ExpType");
		RoutingRule rule = new RoutingRule();
		rule.setName("ExpRule");
		rule.set("SenderIDs", new String[] { partner });
		rule.set("MessageTypes", new String[] { type.getId() });
		RoutingRuleStore.add(rule, null);
		ScheduledArchivalService svc = new ScheduledArchivalService();
		svc.setName("ExpArch");
		svc.setActionType("archive");
		svc.setState("inactive");
		svc.setDocTypeID(type.getId());
		ScheduledArchivalOperations.insert(svc);

		// Four filters pick one asset each by type and ID, and the export is written in XML as exp
		// under the temp dir. A null errorMessages entry shows that nothing failed.
		IData out = Export.handleExportData(new IData[] { filter("queue", "ExpQueue"), filter("profilegroup", group),
				filter("processingrule", rule.getID()), filter("archiveschedule", "ExpArch") }, false, "xml", "exp",
				dir.toString(), false);
		assertNull(ValuesEmulator.get(out, "errorMessages"));
		ImportUtility u = new ImportUtility();
		// The file is read into memory before the assets are deleted, so the installs below
		// restore them from the export alone.
		u.readFromFile(new FileInputStream(ValuesEmulator.getString(out, "exportFilePath")));

		// gone, and the document type comes back under another ID
		QueueOperations.delete("ExpQueue");
		LookupStore.deleteProfileGroup(group);
		RoutingRuleStore.delete(new String[] { rule.getID() }, null);
		ScheduledArchivalOperations.delete("ExpArch");
		BizDocTypeStore.delete(type.getId(), true);
		// The recreated type gets a new ID. The checks below expect the rule's message type and
		// the service's doc type to be remapped to it.
		String newType = docType("ExpType").getId();
		try {
			// Each kind is built and installed as its own binary without force, and the statuses
			// are merged into one map keyed by asset name.
			Map<String, Integer> got = install(u.createBinaryForGroupsAndTypes(null, null, null, null, new String[] { group }), false);
			got.putAll(install(u.createBinaryForProfiles(null, new String[] { "ExpQueue" }), false));
			got.putAll(install(u.createBinaryForRules(new String[] { rule.getID() }), false));
			got.putAll(install(u.createBinaryForPermissions(null, null, new String[] { "ExpArch" }), false));
			assertEquals(DataConstants.IMPORT_MSG_INSERT, got.get("ExpGroup"));
			assertEquals(DataConstants.IMPORT_MSG_INSERT, got.get("ExpQueue"));
			assertEquals(DataConstants.IMPORT_MSG_INSERT, got.get("ExpRule"));
			assertEquals(DataConstants.IMPORT_MSG_INSERT, got.get("ExpArch"));
			// The profile group comes back under its original ID, unlike the document type.
			assertEquals(group, LookupStore.getProfileGroupId("ExpGroup"));
			assertEquals("enabled", QueueOperations.selectByName("ExpQueue").getState());
			RoutingRule back = RoutingRuleStore.getRuleByName("ExpRule");
			assertArrayEquals(new String[] { partner }, back.getSender());
			assertArrayEquals(new String[] { newType }, back.getMessageType());
			assertEquals(newType, ScheduledArchivalOperations.selectByName("ExpArch").getDocTypeID());

			// again: kept without force, updated with it
			assertEquals(DataConstants.IMPORT_MSG_WARNING, install(u.createBinaryForRules(new String[] { rule.getID() }), false).get("ExpRule"));
			assertEquals(DataConstants.IMPORT_MSG_UPDATE, install(u.createBinaryForRules(new String[] { rule.getID() }), true).get("ExpRule"));
		} finally {
			QueueOperations.delete("ExpQueue");
			LookupStore.deleteProfileGroup(LookupStore.getProfileGroupId("ExpGroup"));
			// The imported rule's ID is looked up by its name for deletion.
			RoutingRuleStore.delete(new String[] { ExportImport.getRuleByName("ExpRule").getID() }, null);
			ScheduledArchivalOperations.delete("ExpArch");
			BizDocTypeStore.delete(newType, true);
		}
	}

	@Test
	void importRefusesConflictsAndMissingReferences() throws Exception {
		// Builds an import payload by hand that holds three refusals: an ID type code already in
		// use, a rule whose sender partner does not exist, and a deleted partner brought back over
		// the partner limit.
		IData data = IDataFactory.create();
		IData idTypes = IDataFactory.create();
		ValuesEmulator.put(idTypes, "ExpTakenCode", Integer.valueOf(1)); // DUNS has code 1
		ValuesEmulator.put(data, DataConstants.IMP_DATA_KEY_EXTIDTYP, idTypes);
		RoutingRule rule = new RoutingRule();
		rule.setName("ExpOrphanRule");
		rule.set("SenderIDs", new String[] { "ExpNoSuchPartner" });
		RoutingRuleList rules = new RoutingRuleList();
		rules.add(rule);
		ValuesEmulator.put(data, DataConstants.IMP_DATA_KEY_PROCRULE, rules);
		// a deleted partner, brought back while the one partner the licence allows lives
		String partner = TNTest.partner(), gone = null;
		TNTest.execute("UPDATE Partner SET Deleted = 1 WHERE PartnerID = '" + partner + "'");
		try {
			gone = ProfileStore.addProfile(profile(null, "ExpGone", "500000005"));
			ProfileStore.deleteProfile(gone, true);
			TNTest.execute("UPDATE Partner SET Deleted = 0 WHERE PartnerID = '" + partner + "'");
			ValuesEmulator.put(data, DataConstants.IMP_DATA_KEY_PARTNER, new Profile[] { profile(gone, "ExpGone", "500000005") });

			Map<String, String> text = new HashMap<String, String>();
			// Every message must be an error, and the texts are keyed by asset name for the checks
			// below.
			for (ImportMessage m : messages(AssetManager.installData(data, true, true, "APPEND_TO_LIST", false, null))) {
				assertEquals(DataConstants.IMPORT_MSG_ERROR, m.getStatus(), m.toString());
				text.put(m.getName(), m.getMessage());
			}
			// Each message names what blocked it: the code, the missing sender, or a
			// client-formatted text for the partner.
			assertTrue(text.get("ExpTakenCode").contains("1"), text.toString());
			assertTrue(text.get("ExpOrphanRule").contains("ExpNoSuchPartner"), text.toString());
			assertTrue(text.get("ExpGone").contains(SystemLog2.clientFormat(3, 4117)), text.toString());
			// A refused import leaves nothing behind: the ID type is not created and the partner
			// stays deleted.
			assertNull(LookupStore.getExternalIDTypes().get("ExpTakenCode"));
			assertTrue(ProfileStore.getProfileSummary(gone, true).isDeleted());
		} finally {
			// Restores the fixture partner and removes the added partner's ID rows and then its
			// Partner row.
			TNTest.execute("UPDATE Partner SET Deleted = 0 WHERE PartnerID = '" + partner + "'");
			TNTest.execute("DELETE FROM PartnerID WHERE InternalID = '" + gone + "'");
			TNTest.execute("DELETE FROM Partner WHERE PartnerID = '" + gone + "'");
		}
	}

	@Test
	void importRefusesAFileThatIsNotAnExport() {
		// Bytes that are not an export make readFromFile throw with exactly this message.
		Exception e = assertThrows(Exception.class, () -> new ImportUtility().readFromFile(new ByteArrayInputStream("ExpPlain".getBytes())));
		assertEquals("Not a valid file. Provide the proper one.", e.getMessage());
	}

	/** A safe-deleted partner keeps its IDs: its export brings it back, under the partner limit. */
	@Test
	void safeDeletedPartnerImportsBackWithinThePartnerLimit() throws Exception {
		String partner = TNTest.partner(), gone = null;
		TNTest.execute("UPDATE Partner SET Deleted = 1 WHERE PartnerID = '" + partner + "'");
		try {
			gone = ProfileStore.addProfile(profile(null, "ExpSafe", "600000006"));
			ProfileStore.deleteProfile(gone, false);
			IData data = IDataFactory.create(new Object[][] { { DataConstants.IMP_DATA_KEY_PARTNER, new Profile[] { profile(gone, "ExpSafe", "600000006") } } });
			TNTest.execute("UPDATE Partner SET Deleted = 0 WHERE PartnerID = '" + partner + "'");
			// The first install runs while the fixture partner is live and is refused. Once that
			// partner is marked deleted again, the same data installs as an update and the partner
			// row comes back undeleted.
			ImportMessage m = messages(AssetManager.installData(data, true, true, "APPEND_TO_LIST", false, null)).get(0);
			assertTrue(m.getMessage().contains(SystemLog2.clientFormat(3, 4117)), m.toString()); // the one partner lives
			TNTest.execute("UPDATE Partner SET Deleted = 1 WHERE PartnerID = '" + partner + "'");
			m = messages(AssetManager.installData(data, true, true, "APPEND_TO_LIST", false, null)).get(0);
			assertEquals(DataConstants.IMPORT_MSG_UPDATE, m.getStatus(), m.toString());
			assertEquals(1, TNTest.count("SELECT COUNT(*) FROM Partner WHERE PartnerID = '" + gone + "' AND Deleted = 0"));
		} finally {
			TNTest.execute("UPDATE Partner SET Deleted = 0 WHERE PartnerID = '" + partner + "'");
			TNTest.execute("DELETE FROM PartnerID WHERE InternalID = '" + gone + "'");
			TNTest.execute("DELETE FROM Partner WHERE PartnerID = '" + gone + "'");
		}
	}

	/**
	 * Builds a partner profile with the given partner ID (null for a new partner), name, Active
	 * status and one external ID of the default ID type.
	 */
	private static Profile profile(String id, String name, String duns) throws Exception {
		Profile p = new Profile();
		p.setCorporation(new Corporation());
		p.getCorporation().setPartnerID(id);
		p.getCorporation().setCorporationName(name);
		p.getCorporation().setStatus("Active");
		ID extID = new ID();
		extID.setExternalID(duns);
		extID.setIDType(ProfileStore.getDefaultIDType());
		p.setExternalIDs(new Vector<ID>(List.of(extID)));
		return p;
	}

	/** Runs tnexport in its own JVM (it starts TN offline) on the test's server home; returns its output. */
	private String tnexport(String... args) throws Exception {
		// The child JVM is pointed at the same server home, defaulting to "server". It takes the
		// Surefire test classpath when set, so it loads the same classes as the test.
		String home = new File(System.getProperty("tn.server.home", "server")).getAbsolutePath();
		List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dtn.server.home=" + home, Export.class.getName(), home));
		cmd.addAll(List.of(args));
		// stderr is merged into stdout and read in full before waitFor, so the child cannot block
		// on a full pipe. A nonzero exit fails the test and shows the output.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), output);
		return output;
	}

	/** Stores a self-signed certificate of the partner; returns its ID. */
	private static String certificate() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name n = new X500Name("CN=ExportTest");
		// Issuer and subject are the same name and the certificate is signed with its own RSA key.
		// It is valid from now for 86400000 ms, one day.
		X509Certificate c = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), n, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		Connection conn = Datastore.getConnection();
		try {
			// Stores the certificate chain and its private key for the fixture partner with usage
			// "sign", and returns the new certificate ID.
			return SecurityOps.insertCertificateData(conn, new CertData(null, TNTest.partner(), TNTest.self(), "sign",
					new byte[][] { c.getEncoded() }, keys.getPrivate().getEncoded()), true);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	private static ImportUtility read(File zip) throws Exception {
		ImportUtility u = new ImportUtility();
		u.readFromFile(new FileInputStream(zip));
		return u;
	}

	/**
	 * Collects the "id" of each asset; a null array gives an empty list.
	 */
	private static List<String> ids(IData[] assets) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; assets != null && i < assets.length; i++)
			ids.add(ValuesEmulator.getString(assets[i], "id"));
		return ids;
	}

	/** Installs the portal's Base64 import binary; returns the status of each asset by name. */
	private static Map<String, Integer> install(String binary, boolean force) throws Exception {
		IData data = new IDataBinCoder().decodeFromBytes(Base64.getDecoder().decode(binary));
		Map<String, Integer> got = new HashMap<String, Integer>();
		// Messages without a name are skipped, so only named assets appear in the map.
		for (ImportMessage m : messages(AssetManager.installData(data, true, force, "APPEND_TO_LIST", false, null)))
			if (m.getName() != null)
				got.put(m.getName(), m.getStatus());
		return got;
	}

	@SuppressWarnings("unchecked")
	private static List<ImportMessage> messages(IData out) {
		return (List<ImportMessage>) ValuesEmulator.get(out, "importMessages");
	}

	/**
	 * One export filter: an asset type with a single ID in the "ids" array.
	 */
	private static IData filter(String type, String id) {
		IData f = IDataFactory.create();
		ValuesEmulator.put(f, "assetType", type);
		ValuesEmulator.put(f, "ids", new String[] { id });
		return f;
	}

	private static DeliveryQueue queue(String name) {
		DeliveryQueue q = new DeliveryQueue();
		q.setQueueName(name);
		q.setQueueType(DeliveryQueue.TYPE_PUBLIC);
		q.setState("enabled");
		return q;
	}

	private static XMLDocType docType(String name) throws Exception {
		XMLDocType t = new XMLDocType();
		t.setName(name);
		BizDocTypeStore.insert(t, "true");
		return t;
	}
}
