// Stand-in for the Integration Server's com.wm.security.cert.wmChainVerifier: checks certificate
// chains (validity dates, each certificate signed by the next) and whether a chain leads to a
// trusted CA: the certificates (DER or PEM files) in <server home>/config/trusted. A chain that
// leads to none is trusted only when the setting watt.security.cert.wmChainVerifier.trustByDefault
// is true.
package com.wm.security.cert;

import com.wm.app.b2b.server.Server;
import com.wm.security.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class wmChainVerifier {

	private static wmChainVerifier instance;

	private final List<X509Certificate> trusted = new ArrayList<X509Certificate>();

	/** The verifier over the server's trusted CA certificates (read once; an unreadable one is an error). */
	public static synchronized wmChainVerifier getDefault() {
		if (instance == null) {
			wmChainVerifier v = new wmChainVerifier();
			File[] files = new File(Server.getHomeDir(), "config/trusted").listFiles();
			if (files != null)
				for (File f : files) {
					try {
						if (f.isFile())
							v.trusted.add(Util.loadCertificate(Files.readAllBytes(f.toPath())));
					} catch (IOException | CertificateException e) {
						throw new IllegalStateException("Cannot load trusted certificate " + f, e);
					}
				}
			instance = v;
		}
		return instance;
	}

	/**
	 * Throws CertificateExpiredException (or NotYetValid) for a certificate out of its dates, and
	 * CertificateException when a certificate is not issued and signed by the next one.
	 */
	public void verifyChain(X509Certificate[] chain) throws CertificateException {
		for (int i = 0; i < chain.length; i++) {
			chain[i].checkValidity();
			if (i + 1 < chain.length && !Util.isSignedBy(chain[i], chain[i + 1]))
				throw new CertificateException("Certificate " + chain[i].getSubjectX500Principal()
						+ " is not signed by " + chain[i + 1].getSubjectX500Principal());
		}
	}

	/** True when a certificate of the chain is trusted or was issued by a trusted one. */
	public boolean isTrustedChain(X509Certificate[] chain) {
		for (X509Certificate c : chain)
			for (X509Certificate t : trusted)
				if (c.equals(t) || Util.isSignedBy(c, t))
					return true;
		return Boolean.getBoolean("watt.security.cert.wmChainVerifier.trustByDefault");
	}
}
