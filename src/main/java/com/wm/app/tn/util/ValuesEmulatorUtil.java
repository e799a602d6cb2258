package com.wm.app.tn.util;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/**
 * Typed access to IData values that may be held as strings or numbers.
 * Numbers are put as strings, the form TN's pipelines carry them in.
 */
public class ValuesEmulatorUtil {

	public static Object get(IData data, String key) {
		return ValuesEmulator.get(data, key);
	}

	/** The value as text, or null when absent. */
	public static String getString(IData data, String key) {
		Object v = get(data, key);
		return v == null ? null : v.toString();
	}

	/** The value as a long; 0 when absent or not a number. */
	public static long getLong(IData data, String key) {
		Object v = get(data, key);
		if (v instanceof Number)
			return ((Number) v).longValue();
		try {
			return v == null ? 0L : Long.parseLong(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public static void put(IData data, String key, int value) {
		ValuesEmulator.put(data, key, Integer.toString(value));
	}

	public static void putLong(IData data, String key, long value) {
		ValuesEmulator.put(data, key, Long.toString(value));
	}
}
