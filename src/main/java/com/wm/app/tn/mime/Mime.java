package com.wm.app.tn.mime;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;

import iaik.smime.EncryptedContent;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimePart;

/**
 * Mime holds the checks the mime services run on MimeData.
 */
public final class Mime
{
	/**
	 * Puts "signed", "encrypted" and "certsOnly" ("true" or "false") in the
	 * pipeline for the S/MIME type of the data, so that a caller knows whether
	 * to process it further; and "messageDigest" (base64) when a digest was
	 * taken while the data was produced.
	 */
	public static void checkSMime(MimeData md, IData pipeline)
			throws MessagingException, IOException {
		MimePart part = md._thisPart;
		ContentType ct = new ContentType(part.getContentType());
		String smimeType = ct.getParameter("smime-type");
		boolean pkcs7 = ct.match("application/pkcs7-mime")
				|| ct.match("application/x-pkcs7-mime");
		boolean encrypted = false;
		boolean certsOnly = false;
		boolean signed = ct.match("multipart/signed");
		if (pkcs7) {
			if (smimeType == null)
				encrypted = part.getContent() instanceof EncryptedContent;
			else
				encrypted = smimeType.equalsIgnoreCase("enveloped-data");
			certsOnly = "certs-only".equalsIgnoreCase(smimeType);
			signed = !encrypted && !certsOnly;
		}
		ValuesEmulator.put(pipeline, "signed", String.valueOf(signed));
		ValuesEmulator.put(pipeline, "encrypted", String.valueOf(encrypted));
		ValuesEmulator.put(pipeline, "certsOnly", String.valueOf(certsOnly));

		Digestable digest = md.getAltDigest();
		byte[] bytes = digest == null ? null : digest.getDigest();
		if (bytes != null)
			ValuesEmulator.put(pipeline, "messageDigest", new String(Base64
					.encode(bytes, false), "UTF8"));
	}
}
