package com.wm.app.tn.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * MimeBodyPart_WM is a mime entity read from a stream (shared streams are not
 * copied); its multipart content comes as SMimeMultipart_WM, and it can digest
 * itself as it is written.
 */
public class MimeBodyPart_WM extends MimeBodyPart implements Digestable
{
	/** The headers that enter the digest of an entity besides its body (as for an AS2 MIC). */
	public static final String[] HEADERS_FOR_DIGEST = {"Content-Type",
			"Content-Transfer-Encoding", "Content-Disposition", "Content-ID",
			"Content-Description"};

	private MessageDigestOutputStream _digest;

	private Multipart _multipart;

	public MimeBodyPart_WM(InputStream in) throws MessagingException {
		super(in);
	}

	public MimeBodyPart_WM(InternetHeaders headers, byte[] content)
			throws MessagingException {
		super(headers, content);
	}

	public Object getContent() throws IOException, MessagingException {
		if (_multipart == null)
			_multipart = SMimeMultipart_WM.parse(this);
		return _multipart != null ? _multipart : super.getContent();
	}

	public void setDataHandler(DataHandler dh) throws MessagingException {
		_multipart = null;
		super.setDataHandler(dh);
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

	public void writeTo(OutputStream os) throws IOException, MessagingException {
		if (_digest != null) {
			_digest.reset(os);
			os = _digest;
		}
		super.writeTo(os);
	}
}
