package com.wm.app.tn.mime;

import iaik.smime.SignedContent;

import java.io.IOException;

import javax.activation.DataSource;
import javax.mail.MessagingException;

/**
 * SignedContent_WM is TN's S/MIME signed content: made to be signed
 * (explicit, implicit or certs-only), or read by the content handlers from
 * received data.
 */
public class SignedContent_WM extends SignedContent
{
	/** implicit: the signed data carries the content (smimeType e.g. "signed-data", "certs-only"); else multipart/signed. */
	public SignedContent_WM(boolean implicit, String smimeType) {
		super(implicit, smimeType);
	}

	public SignedContent_WM(DataSource ds) throws IOException,
			MessagingException {
		super(ds);
	}
}
