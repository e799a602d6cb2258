package com.wm.app.tn.doc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for stored document content.
 */
public class BizDocContentUtil {

	/**
	 * The key with which a document's content is encrypted in the database
	 * (tn.payload.encrypt): the hex SHA-256 digest of the document's internal ID.
	 */
	public static String hashDocId(String docId) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(docId.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder(d.length * 2);
			for (int i = 0; i < d.length; i++) {
				b.append(String.format("%02x", d[i] & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
