package com.wm.app.tn.mime;

import iaik.smime.EncryptedContent;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;

/**
 * Content handler for application/(x-)pkcs7-mime (see SMime.init): reads
 * enveloped data as encrypted content and signed or certs-only data as signed
 * content, and writes the S/MIME content objects.
 */
public class encrypted_content_wm implements DataContentHandler
{
	private static final ActivationDataFlavor FLAVOR = new ActivationDataFlavor(
			EncryptedContent.class, "application/pkcs7-mime", "S/MIME content");

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {FLAVOR};
	}

	public Object getTransferData(DataFlavor df, DataSource ds)
			throws IOException {
		return FLAVOR.equals(df) ? getContent(ds) : null;
	}

	/**
	 * By the smime-type: enveloped-data is EncryptedContent, else signed
	 * content (an iaik.security.smime.SignedContent in the old x-pkcs7 type);
	 * without smime-type, data that is not signed is taken as enveloped.
	 */
	public Object getContent(DataSource ds) throws IOException {
		try {
			ContentType ct = new ContentType(ds.getContentType());
			String smimeType = ct.getParameter("smime-type");
			if (!"enveloped-data".equalsIgnoreCase(smimeType)) {
				try {
					if (ct.getSubType().toLowerCase().startsWith("x-"))
						return new iaik.security.smime.SignedContent(ds);
					return new SignedContent_WM(ds);
				} catch (IOException notSigned) {
					if (smimeType != null)
						throw notSigned;
				}
			}
			return new EncryptedContent(ds);
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void writeTo(Object obj, String mimeType, OutputStream os)
			throws IOException {
		signed_content_wm.write(obj, os);
	}
}
