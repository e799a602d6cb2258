package com.wm.app.tn.portal;

import com.wm.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of binary data for the portal (one line, no line breaks).
 */
public class Base64Util {

	public static String getBase64String(byte[] data) {
		return data == null ? null : new String(Base64.encode(data, false), StandardCharsets.US_ASCII);
	}
}
