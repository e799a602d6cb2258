// Stand-in for the Integration Server's com.wm.util.Base64: Base64 over java.util.Base64 (MIME line breaks by default).
package com.wm.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	/** Encodes with MIME line breaks (76 characters, CRLF). */
	public static byte[] encode(byte[] data) {
		return encode(data, true);
	}

	public static byte[] encode(byte[] data, boolean lineBreaks) {
		return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
	}

	/** Decodes, ignoring line breaks and other characters outside the alphabet. */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/** The Base64 (one line) of the string's UTF-8 bytes. */
	public static String encodeUTF8(String s) {
		return s == null ? null : java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The string whose UTF-8 bytes the Base64 text holds. */
	public static String decodeUTF8(String s) {
		return s == null ? null : new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
