package com.wm.app.tn.db;

import java.security.SecureRandom;

/**
 * Hands out the 24-character unique IDs that TN stores in its CHAR(24) key
 * columns: 16 hex digits of a strictly increasing clock value (milliseconds
 * shifted by 16 bits, plus a sequence) followed by 8 hex digits naming this JVM.
 */
public final class Counter {

	private static final String NODE = String.format("%08x", new SecureRandom().nextInt());

	private static long last = 0;

	/**
	 * Returns a new unique ID.
	 */
	public static synchronized String next() {
		last = Math.max(System.currentTimeMillis() << 16, last + 1);
		return String.format("%016x", last) + NODE;
	}
}
