/*
 * Checks that DeliveryUtils.createServiceData fills the auth inputs of a web service delivery from
 * certificate sets stored through SecurityOps. store() makes a one-day self-signed certificate
 * from a shared RSA key pair and stores it as a set for an owner, a partner and a usage.
 * destination() adds a SecureWS destination whose custom data carries the delivery parameters.
 * With true, createServiceData picks our SSL and sign sets and the partner's decrypt certificate;
 * with false, our default decrypt set and the partner's sign certificate.
 */
package com.wm.app.tn.delivery;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.security.CertData;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** Job 39: a secure delivery finds its keys and the partner's certificates through wm.tn.security. */
class SecureDeliveryTest {

	/**
	 * Shared by every certificate store() makes, so the expected private key is the same bytes for
	 * each set.
	 */
	private static KeyPair keys;

	/** Stores a set of one self-signed certificate (and our key when withKey) and answers its chain. */
	private static byte[][] store(String owner, String partner, String usage, boolean withKey) throws Exception {
		// The same name is both subject and issuer, which makes the certificate self-signed.
		X500Name n = new X500Name("CN=" + usage + " " + owner + " " + partner);
		long now = System.currentTimeMillis();
		// The serial is the current time, and the certificate is valid from one day before now to
		// one day after; the chain holds only this certificate.
		byte[][] chain = { new JcaX509v3CertificateBuilder(n, BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L), n,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded() };
		Connection conn = Datastore.getConnection();
		try {
			// The private key is stored only for our own sets; the partner's sets hold the
			// certificate alone.
			SecurityOps.insertCertificateData(conn, new CertData(null, owner, partner, usage, chain, withKey ? keys.getPrivate().getEncoded() : null), false);
		} finally {
			Datastore.releaseConnection(conn);
		}
		return chain;
	}

	/** Adds the partner's web service destination "SecureWS" (primary or secondary) with these delivery parameters set. */
	private static String destination(boolean primary, String... params) throws Exception {
		IData delivery = IDataFactory.create();
		// Each named parameter is set to the string true inside the DeliveryParams entry of the
		// encoded custom data.
		for (String p : params)
			ValuesEmulator.put(delivery, p, "true");
		Destination d = new Destination();
		d.setProtocol("SecureWS");
		d.setPrimary(primary);
		d.setCustomData(IDataCodingUtil.binEncode(IDataFactory.create(new Object[][] { { "DeliveryParams", delivery } })));
		return (String) ProfileStore.addDestinations(new Vector<Destination>(List.of(d)), TNTest.partner()).get(0);
	}

	private static Object value(IData in, String path) {
		return DeliveryUtils.getIDataValue(in, path);
	}

	@Test
	void secureDeliveryFindsItsKeysThroughTNSecurityServices() throws Exception {
		TNTest.start();
		String self = TNTest.self(), partner = TNTest.partner();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		keys = g.generateKeyPair();
		byte[] key = keys.getPrivate().getEncoded();
		String first = destination(true, "Secure", "Sign", "Encrypt"), second = destination(false, "Decrypt", "Verify");
		System.setProperty("watt.security.cert.wmChainVerifier.trustByDefault", "true"); // the host trusts the partner's sign set
		try {
			byte[][] ssl = store(self, partner, "ssl", true), sign = store(self, partner, "sign", true);
			byte[][] decrypt = store(self, null, "decrypt", true); // our default set: for every partner
			byte[][] partnerSign = store(partner, self, "sign", false), partnerDecrypt = store(partner, self, "decrypt", false);
			BizDocEnvelope doc = GuaranteedDeliveryTest.document("<order id='7'/>");

			// Only the first certificate of a partner set is handed over as partnerCert, while our
			// sets come with their whole chain and key.
			IData in = DeliveryUtils.createServiceData(doc, true, "webservice", "SecureWS", null, null);
			assertArrayEquals(key, (byte[]) value(in, "auth/transport/serverCerts/privateKey"));
			assertArrayEquals(ssl, (byte[][]) value(in, "auth/transport/serverCerts/certChain"));
			assertArrayEquals(key, (byte[]) value(in, "auth/message/serverCerts/privateKey"));
			assertArrayEquals(sign, (byte[][]) value(in, "auth/message/serverCerts/certChain"));
			assertArrayEquals(partnerDecrypt[0], (byte[]) value(in, "auth/message/partnerCert"));

			in = DeliveryUtils.createServiceData(doc, false, "webservice", "SecureWS", null, null);
			assertArrayEquals(key, (byte[]) value(in, "auth/message/serverCerts/privateKey"));
			assertArrayEquals(decrypt, (byte[][]) value(in, "auth/message/serverCerts/certChain"));
			assertArrayEquals(partnerSign[0], (byte[]) value(in, "auth/message/partnerCert"));
		} finally {
			System.clearProperty("watt.security.cert.wmChainVerifier.trustByDefault");
			// Deleting by both owner IDs removes the partner's sets as well as ours.
			TNTest.execute("DELETE FROM CertificateData WHERE OwnerID IN ('" + self + "', '" + partner + "')");
			ProfileStore.deleteDestination(first, partner);
			ProfileStore.deleteDestination(second, partner);
		}
	}
}
