// Stand-in for IAIK's iaik.smime.EncryptedContent: S/MIME enveloped data (application/pkcs7-mime enveloped-data). Made
// for sending from a content (or from signed content) and encrypted with BouncyCastle's CMS for its recipients as it
// is written; or read from received data.
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.provider.IAIK;
import iaik.security.smime.SMimeParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class EncryptedContent {

	private final SignedContent.Entity entity = new SignedContent.Entity();

	private final List<Object[]> recipients = new ArrayList<Object[]>(); // {certificate, key encryption AlgorithmID}

	private AlgorithmID algorithm = AlgorithmID.des_EDE3_CBC;

	private int keyLength = -1;

	private boolean smimeType;

	private byte[] der; // received

	private String receivedType;

	/** Content to encrypt; set it with setContent. */
	public EncryptedContent() {
	}

	/** Encrypts the signed content (as a MIME entity with its headers). */
	public EncryptedContent(SignedContent signed) throws MessagingException {
		entity.setContent(signed, signed.getContentType());
		signed.setHeaders(entity);
	}

	/** Received enveloped data (DER); it is written again as it came. */
	public EncryptedContent(DataSource ds) throws IOException {
		der = ds.getInputStream().readAllBytes();
		receivedType = ds.getContentType();
	}

	/** Adds smime-type=enveloped-data to the content type. */
	public void setSMimeType() {
		smimeType = true;
	}

	public void setContent(Multipart mp) throws MessagingException {
		entity.setContent(mp);
	}

	public void setContent(Object content, String type) throws MessagingException {
		entity.setContent(content, type);
	}

	public void setContentContentTransferEncoding(String encoding) throws MessagingException {
		entity.setEncoding(encoding);
	}

	/** Headers for the encrypted entity (they replace its headers of the same names). */
	public void setContentContentHeaders(Header[] headers) throws MessagingException {
		entity.setHeaders(headers);
	}

	public void addRecipient(iaik.x509.X509Certificate cert, AlgorithmID keyEncryptionAlg) {
		recipients.add(new Object[] {cert, keyEncryptionAlg});
	}

	/** The content encryption algorithm (3DES unless set); the key length counts for RC2 only. */
	public void setEncryptionAlgorithm(AlgorithmID alg, int keyLength) {
		this.algorithm = alg;
		this.keyLength = alg.equals(AlgorithmID.rc2_CBC) ? keyLength : -1;
	}

	public String getContentType() {
		if (receivedType != null)
			return receivedType;
		return SMimeParameters.getContentTypePrefix() + "mime; " + (smimeType ? "smime-type=enveloped-data; " : "")
				+ "name=smime.p7m";
	}

	/** Sets the headers the part that holds this content needs besides its Content-Type. */
	public void setHeaders(Part part) throws MessagingException {
		part.setHeader("Content-Disposition", "attachment; filename=\"smime.p7m\"");
		part.setHeader("Content-Transfer-Encoding", "base64");
	}

	/** Writes received data as it came; new content is encrypted (DER/BER) as it is written. */
	public void writeTo(OutputStream os) throws IOException, MessagingException {
		if (der != null) {
			os.write(der);
			return;
		}
		try {
			CMSEnvelopedDataStreamGenerator gen = new CMSEnvelopedDataStreamGenerator();
			for (Object[] r : recipients)
				gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator((iaik.x509.X509Certificate) r[0],
						((AlgorithmID) r[1]).toAlgorithmIdentifier()).setProvider(IAIK.getProvider()));
			JceCMSContentEncryptorBuilder enc = keyLength < 0 ? new JceCMSContentEncryptorBuilder(algorithm.getAlgorithm())
					: new JceCMSContentEncryptorBuilder(algorithm.getAlgorithm(), keyLength);
			OutputStream out = gen.open(os, enc.setProvider(IAIK.getProvider()).build());
			entity.writeEntity(out);
			out.close();
		} catch (CMSException | GeneralSecurityException e) {
			throw new MessagingException("Cannot encrypt: " + e.getMessage(), e);
		}
	}
}
