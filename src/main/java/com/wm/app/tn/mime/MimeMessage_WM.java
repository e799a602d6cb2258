package com.wm.app.tn.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * MimeMessage_WM is a mime message built or read from a stream (shared streams
 * are not copied); its multipart content comes as SMimeMultipart_WM, and it
 * can digest itself as it is written.
 */
public class MimeMessage_WM extends MimeMessage implements Digestable
{
	private MessageDigestOutputStream _digest;

	private Multipart _multipart;

	public MimeMessage_WM(Session session) {
		super(session);
	}

	public MimeMessage_WM(Session session, InputStream in)
			throws MessagingException {
		super(session, in);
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

	public void writeTo(OutputStream os, String[] ignoreList)
			throws IOException, MessagingException {
		if (_digest != null) {
			_digest.reset(os);
			os = _digest;
		}
		super.writeTo(os, ignoreList);
	}
}
