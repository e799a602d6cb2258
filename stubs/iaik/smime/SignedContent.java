// Stand-in for IAIK's iaik.smime.SignedContent: S/MIME signed content, a javax.mail multipart so that a message can
// carry it. Made for sending - explicit (multipart/signed), implicit (application/pkcs7-mime signed-data) or
// certs-only - and signed with BouncyCastle's CMS as it is written; or read from received data.
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.provider.IAIK;
import iaik.security.smime.SMimeParameters;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimePartDataSource;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.TeeOutputStream;

public class SignedContent extends javax.mail.internet.MimeMultipart {

	private final boolean implicit;

	private final String smimeType;

	private final boolean received;

	private byte[] der; // received application/pkcs7-mime or -signature

	private iaik.x509.X509Certificate[] receivedCerts;

	final Entity entity = new Entity();

	private final List<X509Certificate> certs = new ArrayList<X509Certificate>();

	private final List<Signer> signers = new ArrayList<Signer>();

	/**
	 * Content to sign: implicit puts it inside the PKCS#7 data (application/pkcs7-mime with the smime-type, e.g.
	 * "signed-data"; without signers it is "certs-only" data); explicit writes multipart/signed.
	 */
	public SignedContent(boolean implicit, String smimeType) {
		this.implicit = implicit;
		this.smimeType = smimeType;
		this.received = false;
	}

	/** Received signed content: multipart/signed, or application/pkcs7-mime or -signature (DER). */
	public SignedContent(DataSource ds) throws IOException, MessagingException {
		super(ds);
		received = true;
		ContentType ct = new ContentType(ds.getContentType());
		implicit = !ct.match("multipart/signed");
		smimeType = ct.getParameter("smime-type");
		InputStream in = implicit ? ds.getInputStream() : getBodyPart(1).getInputStream();
		byte[] sig = in.readAllBytes();
		if (implicit)
			der = sig;
		try {
			List<iaik.x509.X509Certificate> list = new ArrayList<iaik.x509.X509Certificate>();
			for (X509CertificateHolder h : new CMSSignedData(sig).getCertificates().getMatches(null))
				list.add(new iaik.x509.X509Certificate(h.getEncoded()));
			receivedCerts = list.toArray(new iaik.x509.X509Certificate[0]);
		} catch (CMSException | GeneralSecurityException e) {
			throw new IOException("Not PKCS#7 signed data: " + e.getMessage(), e);
		}
	}

	/** Only multipart/signed has parts to parse. */
	protected synchronized void parse() throws MessagingException {
		if (!implicit)
			super.parse();
	}

	public void setContent(Multipart mp) throws MessagingException {
		entity.setContent(mp);
	}

	public void setContent(Object content, String type) throws MessagingException {
		entity.setContent(content, type);
	}

	public void setDataHandler(DataHandler dh) throws MessagingException {
		entity.setData(dh);
	}

	public void setContentContentTransferEncoding(String encoding) throws MessagingException {
		entity.setEncoding(encoding);
	}

	/** Headers for the signed entity (they replace its headers of the same names). */
	public void setContentContentHeaders(Header[] headers) throws MessagingException {
		entity.setHeaders(headers);
	}

	/** Certificates to send along (the signers' are added when written). */
	public void setCertificates(X509Certificate[] certificates) {
		certs.clear();
		if (certificates != null)
			for (X509Certificate c : certificates)
				certs.add(c);
	}

	/** The certificates sent along, or those the received data carries. */
	public X509Certificate[] getCertificates() {
		return received ? receivedCerts : certs.toArray(new X509Certificate[0]);
	}

	/** Adds a signer with SHA-256 as digest algorithm and the key's own signature algorithm. */
	public void addSigner(PrivateKey key, iaik.x509.X509Certificate cert) throws NoSuchAlgorithmException {
		addSigner(key, cert, AlgorithmID.sha256, null);
	}

	/** signatureAlg null: the key's algorithm (RSA, DSA, EC). */
	public void addSigner(PrivateKey key, iaik.x509.X509Certificate cert, AlgorithmID digestAlg, AlgorithmID signatureAlg)
			throws NoSuchAlgorithmException {
		MessageDigest.getInstance(digestAlg.getName(), IAIK.getProvider());
		String enc = signatureAlg != null ? signatureAlg.getName() : key.getAlgorithm();
		signers.add(new Signer(key, cert, digestAlg, digestAlg.getName().replace("-", "") + "with"
				+ ("EC".equals(enc) ? "ECDSA" : enc)));
	}

	public String getContentType() {
		if (received)
			return contentType;
		String p7 = SMimeParameters.getContentTypePrefix();
		if (implicit)
			return p7 + "mime; " + (smimeType == null ? "" : "smime-type=" + smimeType + "; ") + "name=" + fileName();
		String micalg = signers.isEmpty() ? "" : "; micalg=" + signers.get(0).digest.getName().toLowerCase();
		return "multipart/signed; protocol=\"" + p7 + "signature\"" + micalg + "; boundary=\"" + boundary() + "\"";
	}

	private String boundary() {
		try {
			return new ContentType(contentType).getParameter("boundary"); // the one MimeMultipart made
		} catch (MessagingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String fileName() {
		return "certs-only".equalsIgnoreCase(smimeType) ? "smime.p7c" : "smime.p7m";
	}

	/** Sets the headers the part that holds this content needs besides its Content-Type. */
	public void setHeaders(Part part) throws MessagingException {
		if (implicit) {
			part.setHeader("Content-Disposition", "attachment; filename=\"" + fileName() + "\"");
			part.setHeader("Content-Transfer-Encoding", "base64");
		}
	}

	/** Writes received content as it came; new content is signed as it is written. */
	public void writeTo(OutputStream os) throws IOException, MessagingException {
		if (der != null) {
			os.write(der);
			return;
		}
		if (received) {
			super.writeTo(os);
			return;
		}
		try {
			Set<X509Certificate> all = new LinkedHashSet<X509Certificate>(certs);
			for (Signer s : signers)
				all.add(s.cert);
			if (signers.isEmpty()) {
				CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
				gen.addCertificates(new JcaCertStore(all));
				os.write(gen.generate(new CMSAbsentContent()).getEncoded());
				return;
			}
			CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();
			for (Signer s : signers)
				gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(IAIK.getDigestCalculators()).build(
						new JcaContentSignerBuilder(s.algorithm).setProvider(IAIK.getProvider()).build(s.key), s.cert));
			gen.addCertificates(new JcaCertStore(all));
			if (implicit) {
				OutputStream out = gen.open(os, true);
				entity.writeEntity(out);
				out.close();
				return;
			}
			String b = boundary();
			ByteArrayOutputStream sig = new ByteArrayOutputStream();
			OutputStream sigOut = gen.open(sig, false);
			os.write(("--" + b + "\r\n").getBytes(StandardCharsets.US_ASCII));
			entity.writeEntity(new TeeOutputStream(os, sigOut));
			sigOut.close();
			String p7 = SMimeParameters.getContentTypePrefix();
			os.write(("\r\n--" + b + "\r\nContent-Type: " + p7 + "signature; name=smime.p7s\r\n"
					+ "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7s\r\n\r\n"
					+ Base64.getMimeEncoder().encodeToString(sig.toByteArray()) + "\r\n--" + b + "--\r\n")
					.getBytes(StandardCharsets.US_ASCII));
		} catch (CMSException | OperatorCreationException | GeneralSecurityException e) {
			throw new MessagingException("Cannot sign: " + e.getMessage(), e);
		}
	}

	private static final class Signer {
		final PrivateKey key;
		final X509Certificate cert;
		final AlgorithmID digest;
		final String algorithm;

		Signer(PrivateKey key, X509Certificate cert, AlgorithmID digest, String algorithm) {
			this.key = key;
			this.cert = cert;
			this.digest = digest;
			this.algorithm = algorithm;
		}
	}

	/** The MIME entity that is signed or encrypted: its content, headers and canonical writing. */
	static final class Entity extends MimeBodyPart {

		/** Stream content is read once and kept, so that it can be scanned for its encoding and written again. */
		public void setContent(Object content, String type) throws MessagingException {
			if (!(content instanceof InputStream)) {
				super.setContent(content, type);
				return;
			}
			try {
				setDataHandler(new DataHandler(new ByteArrayDataSource((InputStream) content, type)));
			} catch (IOException e) {
				throw new MessagingException("Cannot read the content: " + e.getMessage(), e);
			}
		}

		/** A handler over a received part's source becomes a plain one: this part has no raw content of its own. */
		void setData(DataHandler dh) throws MessagingException {
			setDataHandler(dh.getDataSource() instanceof MimePartDataSource ? new DataHandler(dh.getDataSource()) : dh);
		}

		void setEncoding(String encoding) throws MessagingException {
			if (encoding == null)
				removeHeader("Content-Transfer-Encoding");
			else
				setHeader("Content-Transfer-Encoding", encoding);
		}

		void setHeaders(Header[] headers) throws MessagingException {
			for (Header h : headers)
				removeHeader(h.getName());
			for (Header h : headers)
				addHeader(h.getName(), h.getValue());
		}

		/** Writes the entity, text in canonical (CRLF) form when a canonicalizer is set. */
		void writeEntity(OutputStream os) throws IOException, MessagingException {
			DataSource ds = getDataHandler().getDataSource();
			if (ds instanceof MimePartDataSource) {
				if (getHeader("Content-Type") == null)
					setHeader("Content-Type", ds.getContentType());
				if (getHeader("Content-Transfer-Encoding") == null)
					setHeader("Content-Transfer-Encoding", MimeUtility.getEncoding(ds));
			} else {
				updateHeaders();
			}
			String enc = getEncoding();
			boolean canon = SMimeParameters.getCanonicalizer() != null && !"binary".equalsIgnoreCase(enc)
					&& (isMimeType("text/*") || !"8bit".equalsIgnoreCase(enc));
			if (!canon) {
				writeTo(os);
				os.flush();
				return;
			}
			Canonical out = new Canonical(os);
			writeTo(out);
			out.finish();
		}
	}

	/** Hands the written bytes to the canonicalizer a line at a time (a CR waits for a possible LF). */
	private static final class Canonical extends FilterOutputStream {

		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		Canonical(OutputStream out) {
			super(out);
		}

		public void write(int b) throws IOException {
			line.write(b);
			if (b == '\n')
				pass();
		}

		public void write(byte[] b, int off, int len) throws IOException {
			int start = off;
			for (int i = off; i < off + len; i++)
				if (b[i] == '\n') {
					line.write(b, start, i + 1 - start);
					pass();
					start = i + 1;
				}
			line.write(b, start, off + len - start);
		}

		public void flush() throws IOException {
			byte[] rest = line.toByteArray();
			if (rest.length == 0 || rest[rest.length - 1] != '\r')
				pass();
			out.flush();
		}

		void finish() throws IOException {
			pass();
			out.flush();
		}

		private void pass() throws IOException {
			out.write(SMimeParameters.getCanonicalizer().canonicalize(line.toByteArray()));
			line.reset();
		}
	}
}
