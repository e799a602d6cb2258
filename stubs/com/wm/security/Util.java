// Stand-in for the Integration Server's com.wm.security.Util: loads certificates and RSA private
// keys and builds certificate chains (java.security and BouncyCastle).
package com.wm.security;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;

public class Util {

	/**
	 * An X.509 certificate from DER or PEM bytes, as an iaik.x509.X509Certificate (the type TN's
	 * S/MIME code stores and casts it to).
	 */
	public static X509Certificate loadCertificate(byte[] data) throws CertificateException {
		if (data == null)
			throw new CertificateException("No certificate bytes");
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(data));
		return new iaik.x509.X509Certificate(cert.getEncoded());
	}

	/** An RSA private key from PKCS#8 or PKCS#1 bytes, DER or PEM. */
	public static PrivateKey loadRSAPrivateKey(byte[] data) throws InvalidKeyException {
		try {
			PrivateKeyInfo info;
			String text = new String(data, StandardCharsets.US_ASCII);
			if (text.contains("-----BEGIN")) {
				Object o = new PEMParser(new StringReader(text)).readObject();
				info = o instanceof PEMKeyPair ? ((PEMKeyPair) o).getPrivateKeyInfo() : (PrivateKeyInfo) o;
			} else {
				try {
					info = PrivateKeyInfo.getInstance(data);
				} catch (IllegalArgumentException notPkcs8) {
					info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
							RSAPrivateKey.getInstance(data));
				}
			}
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));
		} catch (Exception e) {
			throw new InvalidKeyException("Not an RSA private key: " + e.getMessage(), e);
		}
	}

	/**
	 * The chain from cert up to a self-signed certificate or as far as the pool reaches: each
	 * next certificate is the one of the pool that issued (and signed) the previous.
	 */
	public static X509Certificate[] buildCertificateChain(X509Certificate cert, X509Certificate[] pool) {
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		chain.add(cert);
		X509Certificate cur = cert;
		while (!isSignedBy(cur, cur) && pool != null) {
			X509Certificate next = null;
			for (X509Certificate c : pool) {
				if (c != null && !chain.contains(c) && isSignedBy(cur, c)) {
					next = c;
					break;
				}
			}
			if (next == null)
				break;
			chain.add(next);
			cur = next;
		}
		return chain.toArray(new X509Certificate[0]);
	}

	/** True when issuer's subject is cert's issuer and its key verifies cert's signature. */
	public static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
		if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
			return false;
		PublicKey key = issuer.getPublicKey();
		try {
			cert.verify(key);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
