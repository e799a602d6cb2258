package com.wm.app.tn.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimePartDataSource;

/**
 * SMimeMultipart_WM is a multipart read from a mime source; its parts are
 * MimeBodyPart_WMs (so nested multiparts are read the same way), and it can
 * digest itself as it is written.
 */
public class SMimeMultipart_WM extends MimeMultipart implements Digestable
{
	private MessageDigestOutputStream _digest;

	public SMimeMultipart_WM(DataSource ds) throws MessagingException {
		super(ds);
	}

	/**
	 * The multipart content of a part read from a stream, or null when the
	 * part is no such multipart (multipart/signed is left to its content
	 * handler).
	 */
	static Multipart parse(MimePart part) throws MessagingException {
		DataSource ds = part.getDataHandler().getDataSource();
		if (!(ds instanceof MimePartDataSource) || !part.isMimeType("multipart/*")
				|| part.isMimeType("multipart/signed"))
			return null;
		return new SMimeMultipart_WM(ds);
	}

	protected MimeBodyPart createMimeBodyPart(InputStream is)
			throws MessagingException {
		return new MimeBodyPart_WM(is);
	}

	protected MimeBodyPart createMimeBodyPart(InternetHeaders headers,
			byte[] content) throws MessagingException {
		return new MimeBodyPart_WM(headers, content);
	}

	public void setDigestInfo(String algorithm, boolean parseHeaders,
			String[] headers) throws NoSuchAlgorithmException {
		_digest = new MessageDigestOutputStream(null, algorithm,
				parseHeaders ? headers : null);
	}

	/** The digest of the last writeTo. */
	public byte[] getDigest() {
		return _digest == null ? null : _digest.getDigest();
	}

	/** The stream that digested the last writeTo, null when no digest is asked for. */
	public MessageDigestOutputStream getDigestWrapper() {
		return _digest;
	}

	public synchronized void writeTo(OutputStream os) throws IOException,
			MessagingException {
		if (_digest != null) {
			_digest.reset(os);
			os = _digest;
		}
		super.writeTo(os);
		os.flush();
	}
}
