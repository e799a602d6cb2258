package com.wm.app.tn.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

/**
 * MimeData is the handle on a mime entity that the mime and S/MIME services
 * pass in the pipeline: the part, whether it was parsed from a stream (else it
 * was built and must be written out before it can be processed), and the
 * digest made while its data was decrypted.
 */
public class MimeData
{
	MimePart _thisPart;

	private final boolean _parsed;

	private Digestable _altDigest;

	public MimeData(MimePart part, boolean parsed) {
		_thisPart = part;
		_parsed = parsed;
	}

	/** Parses a mime entity (headers and content) from the stream. */
	public MimeData(InputStream in) throws MessagingException {
		this(new MimeBodyPart_WM(in), true);
	}

	public boolean isParsed() {
		return _parsed;
	}

	/** Writes the entity (headers and content) to the stream. */
	public void writeTo(OutputStream out) throws IOException, MessagingException {
		_thisPart.writeTo(out);
	}

	/** The content of the entity, its transfer encoding decoded. */
	public InputStream getInputStream() throws IOException, MessagingException {
		return _thisPart.getInputStream();
	}

	/** Size of the content in bytes, -1 if unknown. */
	public int getSize() throws MessagingException {
		return _thisPart.getSize();
	}

	/** The digest taken of the data while it was produced (e.g. decrypted). */
	public void setAltDigest(Digestable digest) {
		_altDigest = digest;
	}

	public Digestable getAltDigest() {
		return _altDigest;
	}
}
