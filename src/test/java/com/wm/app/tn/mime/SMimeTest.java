/*
 * Sends content through the SMime services, one after another, using RSA key pairs and self-signed
 * certificates generated at class setup. Each service takes a pipeline IData and writes its result
 * back into it, mostly as a MimeData under mimeData. The helpers write that result out to bytes,
 * so the next service reads what would actually be sent. The tests cover signing, encryption with
 * each algorithm, both together, certs-only messages, and failures from tampering, the wrong
 * recipient and an unreadable key.
 */
package com.wm.app.tn.mime;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SMimeTest {

	private static final String TEXT = "Hello S/MIME\r\nsecond line\r\n";
	/**
	 * SRC is a minimal MIME entity: one header, a blank line, then TEXT as the body that content()
	 * compares against.
	 */
	private static final byte[] SRC = ("Content-Type: text/plain\r\n\r\n" + TEXT).getBytes(StandardCharsets.US_ASCII);
	private static final String TRUST = "watt.security.cert.wmChainVerifier.trustByDefault";

	/** {private key (PKCS#8), certificate (DER)} of two parties, made here. */
	private static byte[][] alice, bob;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		alice = party("SMimeTest Alice");
		bob = party("SMimeTest Bob");
	}

	/**
	 * Generates a 2048-bit RSA pair and a self-signed certificate, with the same name as issuer
	 * and subject. The certificate is valid from one minute ago until one day ahead, and its
	 * serial number is the current time in milliseconds.
	 */
	private static byte[][] party(String cn) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		X500Name name = new X500Name("CN=" + cn);
		long now = System.currentTimeMillis();
		byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 86400000L), name, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		return new byte[][] { kp.getPrivate().getEncoded(), cert };
	}

	/**
	 * Alternating key/value builder: the keys must be Strings and the argument count must be even.
	 */
	private static IData pipe(Object... kv) {
		IData p = IDataFactory.create();
		for (int i = 0; i < kv.length; i += 2)
			ValuesEmulator.put(p, (String) kv[i], kv[i + 1]);
		return p;
	}

	/**
	 * Both the create and the process services leave their result under mimeData.
	 */
	private static MimeData part(IData p) {
		return (MimeData) ValuesEmulator.get(p, "mimeData");
	}

	/** The mimeData a create service left, written out as it would be sent. */
	private static byte[] sent(IData p) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		part(p).writeTo(out);
		return out.toByteArray();
	}

	/**
	 * Reads only the body of the mimeData, without headers, so the result can equal TEXT.
	 */
	private static String content(IData p) throws Exception {
		return new String(part(p).getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
	}

	/**
	 * Signs SRC, passed as raw bytes, with Alice's key. explicit is passed as the string "true" or
	 * "false".
	 */
	private static IData sign(String explicit) throws Exception {
		IData p = pipe("mimeSrc", SRC, "privKey", alice[0], "signerCert", alice[1], "explicit", explicit);
		SMime.createSignedData(p);
		return p;
	}

	/** processSignedData, the self-signed signer trusted. */
	private static IData verify(Object src) throws Exception {
		IData p = pipe("mimeSrc", src);
		// The property is cleared in finally, so it does not stay set if processSignedData throws.
		System.setProperty(TRUST, "true");
		try {
			SMime.processSignedData(p);
		} finally {
			System.clearProperty(TRUST);
		}
		return p;
	}

	/**
	 * The certificate and private key must belong to a recipient the data was encrypted for.
	 */
	private static IData decrypt(byte[] data, byte[] key, byte[] cert) throws Exception {
		IData p = pipe("mimeSrc", new ByteArrayInputStream(data), "recipientCert", cert, "privKey", key);
		SMime.processEncryptedData(p);
		return p;
	}

	private static void assertVerified(IData p) throws Exception {
		assertEquals("true", ValuesEmulator.get(p, "verify"));
		assertNull(ValuesEmulator.get(p, "errorCode"));
		// The signer certificate comes back as an X509Certificate, so it is compared through its
		// DER encoding.
		assertArrayEquals(alice[1], ((X509Certificate) ValuesEmulator.get(p, "signerCert")).getEncoded());
		assertEquals(TEXT, content(p));
	}

	@Test
	void signThenVerify() throws Exception {
		for (String explicit : new String[] { "true", "false" }) {
			byte[] signed = sent(sign(explicit));
			assertVerified(verify(new ByteArrayInputStream(signed)));
		}
	}

	@Test
	void encryptThenDecryptWithEachAlgorithm() throws Exception {
		// Each row pairs by index with an expected OID. Rows 0 and 2 expect the same OID, so
		// giving no algorithm behaves like TripleDES. A bare AES matches AES 128.
		String[][] algs = { {}, { "DES" }, { "TripleDES" }, { "RC2", "40" }, { "RC2", "64" }, { "RC2", "128" },
				{ "AES", "128" }, { "AES", "192" }, { "AES", "256" }, { "AES" } };
		String[] oids = { "1.2.840.113549.3.7", "1.3.14.3.2.7", "1.2.840.113549.3.7", "1.2.840.113549.3.2",
				"1.2.840.113549.3.2", "1.2.840.113549.3.2", "2.16.840.1.101.3.4.1.2", "2.16.840.1.101.3.4.1.22",
				"2.16.840.1.101.3.4.1.42", "2.16.840.1.101.3.4.1.2" };
		for (int i = 0; i < algs.length; i++) {
			IData p = pipe("mimeSrc", new MimeData(new ByteArrayInputStream(SRC)), "recipientCerts",
					new Object[] { bob[1] });
			if (algs[i].length > 0)
				ValuesEmulator.put(p, "encryptionAlg", algs[i][0]);
			if (algs[i].length > 1)
				ValuesEmulator.put(p, "keyLength", algs[i][1]);
			SMime.createEncryptedData(p);
			String alg = String.join("/", algs[i]);
			// Bouncy Castle reads the OID straight from the CMS structure, independently of how
			// SMime parses it.
			assertEquals(oids[i],
					new CMSEnvelopedData(part(p).getInputStream()).getEncryptionAlgOID(), alg);
			IData d = decrypt(sent(p), bob[0], bob[1]);
			assertEquals(TEXT, content(d), alg);
		}
	}

	@Test
	void signAndEncryptThenDecryptAndVerify() throws Exception {
		for (String explicit : new String[] { "true", "false" }) {
			IData p = pipe("mimeSrc", new MimeData(new ByteArrayInputStream(SRC)), "privKey", alice[0], "signerCert",
					alice[1], "explicit", explicit, "recipientCerts", new Object[] { bob[1] });
			SMime.createSignedAndEncryptedData(p);
			IData d = decrypt(sent(p), bob[0], bob[1]);
			// Decrypting sets signed to "true" and leaves the still-signed entity in mimeData,
			// which verify then receives as an object rather than as a stream.
			assertEquals("true", ValuesEmulator.get(d, "signed"));
			assertVerified(verify(ValuesEmulator.get(d, "mimeData")));
		}
	}

	@Test
	void certsOnlyThenExtract() throws Exception {
		// The certificates come back in input order: Alice first, then Bob.
		IData p = pipe("certificates", new Object[] { alice[1], bob[1] });
		SMime.createCertsOnlyData(p);
		IData x = pipe("mimeData", new ByteArrayInputStream(sent(p)));
		SMime.processCertsOnlyData(x);
		Object[] certs = (Object[]) ValuesEmulator.get(x, "certificates");
		assertEquals(2, certs.length);
		assertArrayEquals(alice[1], (byte[]) certs[0]);
		assertArrayEquals(bob[1], (byte[]) certs[1]);
	}

	@Test
	void tamperedSignedDataFailsVerification() throws Exception {
		// Changing one body character after signing leaves the message parseable. Verification
		// then reports failure through verify "false" and errorCode "4" instead of throwing.
		String signed = new String(sent(sign("true")), StandardCharsets.US_ASCII);
		IData v = verify(new ByteArrayInputStream(signed.replace("second line", "secund line").getBytes(
				StandardCharsets.US_ASCII)));
		assertEquals("false", ValuesEmulator.get(v, "verify"));
		assertEquals("4", ValuesEmulator.get(v, "errorCode"));
	}

	@Test
	void otherRecipientAndBadKeysFail() throws Exception {
		IData p = pipe("mimeSrc", new MimeData(new ByteArrayInputStream(SRC)), "recipientCerts", new Object[] { bob[1] });
		SMime.createEncryptedData(p);
		byte[] enc = sent(p);
		// Alice's own pair cannot open data made for Bob, and the message contains 3259. Alice's
		// key with Bob's certificate fails with a message starting with 3247. Bytes that are not a
		// key make signing fail with 3216.
		ServiceException e = assertThrows(ServiceException.class, () -> decrypt(enc, alice[0], alice[1]));
		assertTrue(e.getMessage().contains(SystemLog2.clientFormat(1, 3259)), e.getMessage());
		e = assertThrows(ServiceException.class, () -> decrypt(enc, alice[0], bob[1]));
		assertTrue(e.getMessage().startsWith(SystemLog2.clientFormat(1, 3247)), e.getMessage());
		e = assertThrows(ServiceException.class, () -> SMime.createSignedData(pipe("mimeSrc", SRC, "privKey",
				"not a key".getBytes(StandardCharsets.US_ASCII), "signerCert", alice[1])));
		assertTrue(e.getMessage().startsWith(SystemLog2.clientFormat(1, 3216)), e.getMessage());
	}
}
