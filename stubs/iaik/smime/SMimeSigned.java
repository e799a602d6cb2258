// Stand-in for IAIK's iaik.smime.SMimeSigned: reads S/MIME signed data and verifies its signature (BouncyCastle's CMS):
// implicit (the PKCS#7 data carries the content) or explicit (the content is digested as it is read, the detached
// signature decoded afterwards).
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.provider.IAIK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.io.Streams;

public class SMimeSigned {

	private CMSSignedDataParser parser; // implicit

	private InputStream content;

	private final Map<ASN1ObjectIdentifier, MessageDigest> digests = new HashMap<ASN1ObjectIdentifier, MessageDigest>();

	private SignerInformationStore signers;

	private Store<X509CertificateHolder> certs;

	/** Implicitly signed data: the PKCS#7 SignedData that carries the content. */
	public SMimeSigned(InputStream in) throws IOException {
		try {
			parser = new CMSSignedDataParser(IAIK.getDigestCalculators(), in);
			CMSTypedStream signed = parser.getSignedContent();
			content = signed == null ? new ByteArrayInputStream(new byte[0]) : signed.getContentStream();
		} catch (CMSException | OperatorCreationException e) {
			throw new IOException("Not PKCS#7 signed data: " + e.getMessage(), e);
		}
	}

	/** Explicitly signed data: the signed content, digested with the algorithms as it is read. */
	public SMimeSigned(InputStream data, AlgorithmID[] digestAlgs) throws NoSuchAlgorithmException {
		content = data;
		for (AlgorithmID alg : digestAlgs) {
			MessageDigest md = IAIK.getMessageDigest(alg.getName());
			digests.put(alg.getAlgorithm(), md);
			content = new DigestInputStream(content, md);
		}
	}

	/** The signed content; read it to the end before verifying. */
	public InputStream getInputStream() {
		return content;
	}

	/** Reads the detached signature (DER) of explicitly signed data, after the content was read. */
	public void decode(InputStream signature) throws IOException {
		Map<ASN1ObjectIdentifier, byte[]> hashes = new HashMap<ASN1ObjectIdentifier, byte[]>();
		for (Map.Entry<ASN1ObjectIdentifier, MessageDigest> e : digests.entrySet())
			hashes.put(e.getKey(), e.getValue().digest());
		try {
			CMSSignedData sd = new CMSSignedData(hashes, signature.readAllBytes());
			signers = sd.getSignerInfos();
			certs = sd.getCertificates();
		} catch (CMSException e) {
			throw new IOException("Not a PKCS#7 signature: " + e.getMessage(), e);
		}
	}

	private void load() throws IOException, CMSException {
		if (signers == null && parser != null) {
			Streams.drain(content);
			signers = parser.getSignerInfos();
			certs = parser.getCertificates();
		}
		if (signers == null)
			throw new IOException("The signature was not decoded");
	}

	/** The certificates the signed data carries, or null when it carries none. */
	public iaik.x509.X509Certificate[] getX509Certificates() {
		try {
			load();
			List<iaik.x509.X509Certificate> list = new ArrayList<iaik.x509.X509Certificate>();
			for (X509CertificateHolder h : certs.getMatches(null))
				list.add(new iaik.x509.X509Certificate(h.getEncoded()));
			return list.isEmpty() ? null : list.toArray(new iaik.x509.X509Certificate[0]);
		} catch (IOException | CMSException | CertificateException e) {
			throw new IllegalStateException("Cannot read the certificates: " + e.getMessage(), e);
		}
	}

	/** Verifies the first signer with its certificate from the signed data, and returns that certificate. */
	public iaik.x509.X509Certificate verify() throws SignatureException {
		SignerInformation si = signer();
		Collection<X509CertificateHolder> match = certs.getMatches(si.getSID());
		if (match.isEmpty())
			throw new SignatureException("The signer's certificate is not included");
		try {
			iaik.x509.X509Certificate cert = new iaik.x509.X509Certificate(match.iterator().next().getEncoded());
			check(si, new JcaSimpleSignerInfoVerifierBuilder().setProvider(IAIK.getProvider()).build(cert));
			return cert;
		} catch (IOException | CertificateException | OperatorCreationException e) {
			throw new SignatureException("Cannot verify: " + e.getMessage(), e);
		}
	}

	/** Verifies the first signer with the public key. */
	public void verify(PublicKey key) throws SignatureException {
		try {
			check(signer(), new JcaSimpleSignerInfoVerifierBuilder().setProvider(IAIK.getProvider()).build(key));
		} catch (OperatorCreationException e) {
			throw new SignatureException("Cannot verify: " + e.getMessage(), e);
		}
	}

	private SignerInformation signer() throws SignatureException {
		try {
			load();
		} catch (IOException | CMSException e) {
			throw new SignatureException("Cannot read the signature: " + e.getMessage(), e);
		}
		Iterator<SignerInformation> it = signers.getSigners().iterator();
		if (!it.hasNext())
			throw new SignatureException("The data has no signer");
		return it.next();
	}

	private static void check(SignerInformation si, SignerInformationVerifier verifier) throws SignatureException {
		try {
			if (!si.verify(verifier))
				throw new SignatureException("The signature does not verify");
		} catch (CMSException e) {
			throw new SignatureException("The signature does not verify: " + e.getMessage(), e);
		}
	}
}
