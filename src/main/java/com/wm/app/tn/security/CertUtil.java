package com.wm.app.tn.security;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.security.cert.wmChainVerifier;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Certificate helpers of the certificate store: reading certificate sets from
 * Integration Server keystores (pub.security.keystore:getKeyAndChain) and
 * checking certificate chains and private keys. The check methods return an
 * error text, or null when all is well.
 */
public class CertUtil {

	/** True when both a keystore alias and a key alias are given. */
	public static boolean isKeyStoreDefined(String keyStoreAlias, String keyAlias) {
		return keyStoreAlias != null && keyStoreAlias.trim().length() > 0 && keyAlias != null
				&& keyAlias.trim().length() > 0;
	}

	/** The DER certificate chain of the key in the keystore. */
	public static byte[][] getCertChainBytesFromKeyStore(String keyStoreAlias, String keyAlias) throws EXMLException {
		return (byte[][]) ValuesEmulator.get(getCertificateDataFromKeystore(keyStoreAlias, keyAlias), "chainBytes");
	}

	/** The certificate chain ("chainBytes", DER) and private key ("keyBytes", PKCS#8) of the key in the keystore. */
	public static IData getCertificateDataFromKeystore(String keyStoreAlias, String keyAlias) throws EXMLException {
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "keyStoreAlias", keyStoreAlias);
		ValuesEmulator.put(in, "keyAlias", keyAlias);
		try {
			IData out = Service.doInvoke("pub.security.keystore", "getKeyAndChain", in);
			Object[] chain = (Object[]) ValuesEmulator.get(out, "certChain");
			byte[][] chainBytes = new byte[chain == null ? 0 : chain.length][];
			for (int i = 0; i < chainBytes.length; i++)
				chainBytes[i] = chain[i] instanceof Certificate ? ((Certificate) chain[i]).getEncoded() : (byte[]) chain[i];
			PrivateKey key = (PrivateKey) ValuesEmulator.get(out, "privateKey");
			IData d = IDataFactory.create();
			ValuesEmulator.put(d, "chainBytes", chainBytes);
			ValuesEmulator.put(d, "keyBytes", key == null ? null : key.getEncoded());
			return d;
		} catch (Exception e) {
			throw new EXMLException(SystemLog2.clientFormat(6, 1094, "pub.security.keystore:getKeyAndChain"), e);
		}
	}

	/**
	 * Checks that the chain is complete: each certificate is within its validity
	 * period and signed by the next one, and the last one is self-signed.
	 */
	public static String validateChainBytes(byte[][] chainBytes) {
		if (chainBytes == null || chainBytes.length == 0)
			return SystemLog2.clientFormat(6, 1022);
		X509Certificate[] chain;
		try {
			chain = toCertificates(chainBytes);
		} catch (IndexedException e) {
			return SystemLog2.clientFormat(6, 1005, Integer.toString(e.index));
		}
		X509Certificate last = chain[chain.length - 1];
		if (!isSelfSigned(last))
			return SystemLog2.clientFormat(6, chain.length == 1 ? 1023 : 1025);
		try {
			for (int i = 0; i < chain.length; i++) {
				chain[i].checkValidity();
				chain[i].verify(chain[Math.min(i + 1, chain.length - 1)].getPublicKey());
			}
		} catch (Exception e) {
			return SystemLog2.clientFormat(6, 1025);
		}
		return null;
	}

	/**
	 * Checks that the chain can be trusted for the usage: a sign/verify set
	 * ("sign") for our own (Enterprise) profile must be trusted by the
	 * Integration Server (wmChainVerifier); otherwise its root is its own
	 * self-signed last certificate or is issued by a trusted certificate
	 * authority of the Java runtime.
	 */
	public static String verifyTrusted(String usage, String partnerID, byte[][] chainBytes) {
		if (chainBytes == null || chainBytes.length == 0)
			return SystemLog2.clientFormat(6, 1022);
		try {
			X509Certificate[] chain = toCertificates(chainBytes);
			if ("sign".equals(usage)) {
				String myID = ProfileStore.getMyID();
				if (myID == null)
					return SystemLog2.clientFormat(6, 1027);
				if (myID.equals(partnerID)) {
					wmChainVerifier verifier = wmChainVerifier.getDefault();
					try {
						verifier.verifyChain(chain);
					} catch (CertificateException e) {
						return SystemLog2.clientFormat(6, 1028);
					}
					if (!verifier.isTrustedChain(chain))
						return SystemLog2.clientFormat(6, 1029);
				}
			}
			if (isSelfSigned(chain[chain.length - 1]))
				return null;
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((java.security.KeyStore) null);
			X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
			tm.checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
			return null;
		} catch (Exception e) {
			return SystemLog2.clientFormat(6, 1024, SystemLog2.getMessage(e));
		}
	}

	/** Checks that the bytes are a PKCS#8 private key (RSA, EC or DSA); no key is fine. */
	public static String validatePrivateKey(byte[] keyBytes) {
		if (keyBytes == null || keyBytes.length == 0)
			return null;
		for (String alg : new String[] { "RSA", "EC", "DSA" }) {
			try {
				KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
				return null;
			} catch (Exception e) {
				// try the next algorithm
			}
		}
		return SystemLog2.clientFormat(6, 1038);
	}

	private static boolean isSelfSigned(X509Certificate cert) {
		if (!cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
			return false;
		try {
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static X509Certificate[] toCertificates(byte[][] chainBytes) throws IndexedException {
		X509Certificate[] chain = new X509Certificate[chainBytes.length];
		for (int i = 0; i < chainBytes.length; i++) {
			try {
				chain[i] = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(chainBytes[i]));
			} catch (Exception e) {
				throw new IndexedException(i);
			}
		}
		return chain;
	}

	/** A certificate of the chain that cannot be read. */
	private static class IndexedException extends Exception {
		private static final long serialVersionUID = 1L;
		final int index;

		IndexedException(int index) {
			this.index = index;
		}
	}
}
