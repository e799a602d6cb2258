// Stand-in for IAIK's iaik.security.smime.SignedContent (its older S/MIME package): received signed or certs-only data
// in the old application/x-pkcs7-* content types; read by the iaik.smime stand-in.
package iaik.security.smime;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.activation.DataSource;
import javax.mail.MessagingException;

public class SignedContent {

	private final iaik.smime.SignedContent content;

	public SignedContent(DataSource ds) throws IOException, MessagingException {
		content = new iaik.smime.SignedContent(ds);
	}

	/** The certificates the data carries. */
	public Certificate[] getCertificates() {
		return content.getCertificates();
	}

	/** Writes the data as it came. */
	public void writeTo(OutputStream os) throws IOException, MessagingException {
		content.writeTo(os);
	}
}
