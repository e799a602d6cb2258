// Stand-in for IAIK's iaik.pkcs.pkcs7.EnvelopedDataStream: reads a PKCS#7/CMS EnvelopedData from a stream
// (BouncyCastle's streaming parsers): its recipients, then the encrypted content, decrypted as it is read.
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSParsingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetStringParser;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1SetParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.cms.EncryptedContentInfoParser;
import org.bouncycastle.asn1.cms.EnvelopedDataParser;

public class EnvelopedDataStream {

	private final List<RecipientInfo> recipients = new ArrayList<RecipientInfo>();

	private final EncryptedContentInfoStream encryptedContentInfo;

	public EnvelopedDataStream(InputStream in) throws PKCSParsingException, IOException {
		try {
			EnvelopedDataParser parser = new EnvelopedDataParser((ASN1SequenceParser) new ASN1StreamParser(in).readObject());
			ASN1SetParser infos = parser.getRecipientInfos();
			for (ASN1Encodable ri = infos.readObject(); ri != null; ri = infos.readObject())
				recipients.add(new RecipientInfo(this, org.bouncycastle.asn1.cms.RecipientInfo.getInstance(ri.toASN1Primitive())));
			EncryptedContentInfoParser eci = parser.getEncryptedContentInfo();
			ASN1OctetStringParser data = (ASN1OctetStringParser) eci.getEncryptedContent(BERTags.OCTET_STRING);
			if (data == null)
				throw new PKCSParsingException("EnvelopedData carries no encrypted content");
			encryptedContentInfo = new EncryptedContentInfoStream(AlgorithmID.of(eci.getContentEncryptionAlgorithm()),
					data.getOctetStream());
		} catch (ClassCastException | IllegalArgumentException | IllegalStateException e) {
			throw new PKCSParsingException("Not a PKCS#7 EnvelopedData: " + e.getMessage(), e);
		}
	}

	/** The recipient info addressed to the certificate (by issuer and serial number or subject key id), or null. */
	public RecipientInfo getRecipientInfo(iaik.x509.X509Certificate cert) {
		for (RecipientInfo ri : recipients)
			if (ri.isFor(cert))
				return ri;
		return null;
	}

	public EncryptedContentInfoStream getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/** The decrypted content, once the cipher of the encrypted content info is set up. */
	public InputStream getInputStream() {
		return encryptedContentInfo.getInputStream();
	}
}
