/*
 * Stores partner certificate sets through SecurityOps on a connection opened before and released
 * after each test, then finds them by profiles and usage, by certificate, by id and by keystore
 * alias. Certificates are self-signed with one RSA key pair made once, and valid over a window of
 * days around now, so the expiry cases need no fixed dates. The tests cover the search rows; the
 * trust, expiry and two-set rules; priorities after a delete; and a set whose key sits in a PKCS12
 * file listed in the server's keystore.cnf. The trust property holds for the whole class and is
 * lifted in one case only.
 */
package com.wm.app.tn.db;

import static com.wm.app.tn.err.SystemLog2.clientFormat;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.security.CertData;
import com.wm.data.ValuesEmulator;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SecurityOpsTest {

	/**
	 * One day in milliseconds; int days times this long gives a long, so large offsets do not
	 * overflow.
	 */
	private static final long DAY = 86400000L;
	/**
	 * While this is "true", a sign set for the local profile passes the trust check;
	 * certificateRules lifts it to see the refusal.
	 */
	private static final String TRUST = "watt.security.cert.wmChainVerifier.trustByDefault";
	private static KeyPair keys;
	private Connection conn;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		keys = g.generateKeyPair();
		System.setProperty(TRUST, "true"); // the host trusts the partners' sign/verify sets for our profile
	}

	@AfterAll
	static void end() {
		System.clearProperty(TRUST);
	}

	@BeforeEach
	void connect() throws Exception {
		conn = Datastore.getConnection();
	}

	@AfterEach
	void release() throws Exception {
		// All of the partner's certificate rows are cleared after each test so that counts and
		// priorities start fresh. The clearing runs before the connection is released.
		TNTest.execute("DELETE FROM CertificateData WHERE OwnerID = '" + TNTest.partner() + "'");
		Datastore.releaseConnection(conn);
	}

	/** A self-signed certificate valid from..to days from now. */
	private static X509Certificate cert(String cn, int from, int to) throws Exception {
		X500Name n = new X500Name("CN=" + cn);
		long now = System.currentTimeMillis();
		// The serial is the current time in ms and the issuer equals the subject. For example,
		// cert("Expired", -3, -1) is valid from three days ago until yesterday.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.valueOf(now),
				new Date(now + from * DAY), new Date(now + to * DAY), n, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	private String insert(X509Certificate c, boolean skipValidation) throws Exception {
		// Builds a one-certificate "sign" set with the private key bytes; skipValidation is passed
		// straight through. The returned id is the one later compared with CERTID.
		return SecurityOps.insertCertificateData(conn, new CertData(null, TNTest.partner(), TNTest.self(), "sign",
				new byte[][] { c.getEncoded() }, keys.getPrivate().getEncoded()), skipValidation);
	}

	@Test
	void storeAndSearchCertificates() throws Exception {
		String partner = TNTest.partner();
		X509Certificate c = cert("SecurityOpsTest", -1, 365);
		String id = insert(c, false);
		assertEquals(c, SecurityOps.getCertificateData(conn, partner, TNTest.self(), "sign").getNodeCert());
		assertEquals(partner, ProfileStore.getPartnerIDForCertificate(c));
		// The partner found by certificate is the owner, and adding the same certificate to the
		// partner reports true.
		assertTrue(ProfileStore.addPartnerCertificate(partner, c));

		// The partner and "sign" filters give one row, keyed by CERTID, subject and
		// fromPartner.CORPORATIONNAME.
		Collection<Map> found = SimpleSearchSupport.fetchtCertificateData(conn, null, partner, null, "sign", null, null);
		assertEquals(1, found.size());
		Map row = found.iterator().next();
		assertEquals(id, row.get("CERTID"));
		assertEquals("CN=SecurityOpsTest", row.get("subject"));
		assertEquals("Partner One", row.get("fromPartner.CORPORATIONNAME"));
		assertTrue(SimpleSearchSupport.fetchtCertificateData(conn, null, partner, null, "encrypt", null, null).isEmpty());
		// A date window from now to now matches nothing.
		assertTrue(SimpleSearchSupport.fetchtCertificateData(conn, null, partner, null, null, new Date(), new Date()).isEmpty());

		assertEquals(1, SecurityOps.deleteCertificateData(conn, id));
		assertNull(SecurityOps.getCertificateData(conn, partner, TNTest.self(), "sign"));
	}

	@Test
	void certificateRules() throws Exception {
		String partner = TNTest.partner(), self = TNTest.self();
		// a sign/verify set for our own profile that the host does not trust
		System.clearProperty(TRUST);
		EXMLException e = assertThrows(EXMLException.class, () -> insert(cert("Untrusted", -1, 30), false));
		assertEquals(clientFormat(6, 1026, "sign", clientFormat(6, 1029)), e.getMessage());
		System.setProperty(TRUST, "true");

		// With validation on, an expired certificate is refused with a message starting with the
		// 1026 prefix for "sign".
		e = assertThrows(EXMLException.class, () -> insert(cert("Expired", -3, -1), false));
		assertTrue(e.getMessage().startsWith(clientFormat(6, 1026, "sign", "")), e.getMessage());

		// two certificates at most; an unexpired secondary takes over from an expired primary
		String expired = insert(cert("Expired", -3, -1), true);
		String valid = insert(cert("Valid", -1, 30), false);
		e = assertThrows(EXMLException.class, () -> insert(cert("Third", -1, 30), false));
		assertEquals(clientFormat(6, 9006, partner, self, "sign"), e.getMessage());
		// The lookup returns the valid set although the expired one came first: the unexpired set
		// holds priority 0, and the expired one holds 1.
		assertEquals(valid, SecurityOps.getCertificateData(conn, partner, self, "sign").getCertificateID());
		assertEquals(0, SecurityOps.getCertificateDataByCertID(valid).getPriority());
		assertEquals(1, SecurityOps.getCertificateDataByCertID(expired).getPriority());

		// deleting the primary moves the other one up
		SecurityOps.deleteCertificateData(conn, valid);
		assertEquals(0, SecurityOps.getCertificateDataByCertID(expired).getPriority());
		e = assertThrows(EXMLException.class, () -> SecurityOps.deleteCertificateData(conn, valid));
		assertEquals(clientFormat(6, 1052), e.getMessage());
	}

	@Test
	void certificateSetHeldInAKeystore() throws Exception {
		X509Certificate c = cert("KeystoreSet", -1, 365);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading from null creates an empty keystore in memory; the entry under "tnkey" holds the
		// key with a one-certificate chain.
		ks.load(null, null);
		ks.setKeyEntry("tnkey", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { c });
		Path config = Server.getHomeDir().toPath().resolve("config");
		try (OutputStream out = Files.newOutputStream(config.resolve("tn-test.p12"))) {
			ks.store(out, "secret".toCharArray());
		}
		// Appends the alias TNTEST to config/keystore.cnf, pointing at the file just written.
		// APPEND without CREATE needs that file to exist already.
		Files.writeString(config.resolve("keystore.cnf"), "TNTEST.file=config/tn-test.p12\nTNTEST.password=secret\n",
				StandardOpenOption.APPEND);

		String partner = TNTest.partner();
		// This CertData names a keystore alias and a key alias instead of carrying bytes.
		String id = SecurityOps.insertCertificateData(conn, new CertData(null, partner, TNTest.self(), "ssl", "TNTEST", "tnkey"), false);
		CertData cd = SecurityOps.getCertificateData(conn, partner, TNTest.self(), "ssl");
		assertEquals(c, cd.getNodeCert());
		// The key read through the keystore comes back under "keyBytes", equal to the generated
		// key.
		assertArrayEquals(keys.getPrivate().getEncoded(), (byte[]) ValuesEmulator.get(cd.getCertIData(), "keyBytes"));
		// Only the first set listed for the alias is checked.
		assertEquals(id, SecurityOps.getAllCertificateDataByKeystoreAlias("TNTEST")[0].getCertificateID());
		Map row = (Map) SimpleSearchSupport.fetchtCertificateData(conn, null, partner, null, "ssl", null, null).iterator().next();
		assertEquals("CN=KeystoreSet", row.get("subject"));
	}
}
