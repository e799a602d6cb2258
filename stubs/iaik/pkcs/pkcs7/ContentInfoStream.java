// Stand-in for IAIK's iaik.pkcs.pkcs7.ContentInfoStream: reads the head of a (BER or DER) PKCS#7 ContentInfo from a
// stream (up to its content type) and leaves the stream at the start of the content.
package iaik.pkcs.pkcs7;

import iaik.pkcs.PKCSParsingException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ContentInfoStream {

	private final InputStream content;

	public ContentInfoStream(InputStream in) throws PKCSParsingException, IOException {
		readHead(in, 0x30); // ContentInfo ::= SEQUENCE
		if (!(new ASN1InputStream(in).readObject() instanceof ASN1ObjectIdentifier))
			throw new PKCSParsingException("ContentInfo does not start with a content type");
		readHead(in, 0xA0); // content [0] EXPLICIT
		content = in;
	}

	/** Reads a tag and its length octets (definite or indefinite). */
	private static void readHead(InputStream in, int tag) throws IOException, PKCSParsingException {
		int t = in.read();
		int len = in.read();
		if (t < 0 || len < 0)
			throw new EOFException("ContentInfo ends early");
		if (t != tag)
			throw new PKCSParsingException("Not a PKCS#7 ContentInfo: tag " + Integer.toHexString(t));
		if (len > 0x80)
			in.skipNBytes(len - 0x80);
	}

	/** The encoding of the content (e.g. an EnvelopedData), read on demand. */
	public InputStream getContentInputStream() {
		return content;
	}
}
