// Stand-in for the Integration Server's com.wm.net.mime.DataContentHandler_WM: the IS's MIME content handler (named in
// TN's mailcap, SMime.init). Content comes as a stream, multipart/* as a MimeMultipart; written back as it came.
package com.wm.net.mime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

public class DataContentHandler_WM implements DataContentHandler {

	private static final ActivationDataFlavor FLAVOR = new ActivationDataFlavor(InputStream.class,
			"application/octet-stream", "MIME content");

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {FLAVOR};
	}

	public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
		return FLAVOR.equals(df) ? getContent(ds) : null;
	}

	/** multipart/*: a MimeMultipart over the source; else the source's stream. */
	public Object getContent(DataSource ds) throws IOException {
		try {
			if (new ContentType(ds.getContentType()).match("multipart/*"))
				return new MimeMultipart(ds);
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
		return ds.getInputStream();
	}

	/** Writes a stream (to its end) or a Multipart. */
	public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
		try {
			if (obj instanceof InputStream) {
				try (InputStream in = (InputStream) obj) {
					in.transferTo(os);
				}
			} else if (obj instanceof Multipart) {
				((Multipart) obj).writeTo(os);
			} else {
				throw new IOException("Cannot write " + (obj == null ? "null" : obj.getClass().getName()) + " as "
						+ mimeType);
			}
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
