/*
 * Content handler that turns multipart/signed and PKCS#7 signature data into signed-content
 * objects and writes S/MIME objects back out. getTransferData and getContent both choose the class
 * from the content type: the x-pkcs7 variants get the older iaik.security.smime.SignedContent, and
 * everything else gets SignedContent_WM. The static write is shared with encrypted_content_wm, so
 * both handlers write the same set of object types.
 */
package com.wm.app.tn.mime;

import iaik.smime.EncryptedContent;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;

/**
 * Content handler for multipart/signed and application/(x-)pkcs7-signature
 * (see SMime.init): reads them as signed content, and writes the S/MIME
 * content objects.
 */
public class signed_content_wm implements DataContentHandler
{
	private static final ActivationDataFlavor FLAVOR = new ActivationDataFlavor(
			SignedContent_WM.class, "multipart/signed", "S/MIME signed content");

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {FLAVOR};
	}

	public Object getTransferData(DataFlavor df, DataSource ds)
			throws IOException {
		return FLAVOR.equals(df) ? getContent(ds) : null;
	}

	/** Signed content; in the old x-pkcs7 types an iaik.security.smime.SignedContent. */
	public Object getContent(DataSource ds) throws IOException {
		try {
			ContentType ct = new ContentType(ds.getContentType());
			// For multipart/signed, the protocol parameter decides, e.g.
			// protocol="application/x-pkcs7-signature" picks the old class; for other types, the
			// base type itself is checked. A multipart/signed without a protocol gives null and
			// falls through to SignedContent_WM.
			String type = ct.match("multipart/signed") ? ct.getParameter("protocol") : ct.getBaseType();
			if (type != null && type.toLowerCase().contains("/x-pkcs7"))
				return new iaik.security.smime.SignedContent(ds);
			return new SignedContent_WM(ds);
		} catch (MessagingException e) {
			// Parse and S/MIME errors are rethrown as IOException, the only checked exception
			// these DataContentHandler methods declare.
			throw new IOException(e.getMessage(), e);
		}
	}

	public void writeTo(Object obj, String mimeType, OutputStream os)
			throws IOException {
		write(obj, os);
	}

	/** Writes the multiparts (signed content among them), encrypted content and old signed content. */
	static void write(Object obj, OutputStream os) throws IOException {
		try {
			// Any other object, null included, ends in an IOException that names its class.
			if (obj instanceof Multipart)
				((Multipart) obj).writeTo(os);
			else if (obj instanceof EncryptedContent)
				((EncryptedContent) obj).writeTo(os);
			else if (obj instanceof iaik.security.smime.SignedContent)
				((iaik.security.smime.SignedContent) obj).writeTo(os);
			else
				throw new IOException("Cannot write " + (obj == null ? "null" : obj.getClass().getName())
						+ " as S/MIME content");
		} catch (MessagingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
