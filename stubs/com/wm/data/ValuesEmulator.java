// Stand-in for the Integration Server's com.wm.data.ValuesEmulator: key-based access to an IData, as the old Values class offered.
package com.wm.data;

public class ValuesEmulator {

	/** The value of the first entry with this key, or null. */
	public static Object get(IData data, String key) {
		IDataCursor c = data.getCursor();
		Object v = c.first(key) ? c.getValue() : null;
		c.destroy();
		return v;
	}

	public static String getString(IData data, String key) {
		Object v = get(data, key);
		return v == null ? null : v.toString();
	}

	/** The string value, or null when absent or empty. */
	public static String getNonEmptyString(IData data, String key) {
		String s = getString(data, key);
		return s == null || s.length() == 0 ? null : s;
	}

	public static String[] getStringArray(IData data, String key) {
		Object v = get(data, key);
		if (v instanceof String) {
			return new String[] { (String) v };
		}
		return (String[]) v;
	}

	/** True for Boolean.TRUE, a true MBoolean or the string "true" (any case). */
	public static boolean getBoolean(IData data, String key) {
		Object v = get(data, key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof MBoolean) {
			return ((MBoolean) v).getValue();
		}
		return v != null && "true".equalsIgnoreCase(v.toString().trim());
	}

	/** The value as an int; 0 when absent or not a number. */
	public static int getInt(IData data, String key) {
		IDataCursor c = data.getCursor();
		int i = IDataUtil.getInt(c, key, 0);
		c.destroy();
		return i;
	}

	/** Replaces the value of the first entry with this key, or appends the entry. */
	public static void put(IData data, String key, Object value) {
		IDataCursor c = data.getCursor();
		if (c.first(key)) {
			c.setValue(value);
		} else {
			while (c.next()) {
			}
			c.insertAfter(key, value);
		}
		c.destroy();
	}

	/** Removes the first entry with this key and returns its value (null when absent). */
	public static Object remove(IData data, String key) {
		IDataCursor c = data.getCursor();
		Object v = null;
		if (c.first(key)) {
			v = c.getValue();
			c.delete();
		}
		c.destroy();
		return v;
	}

	public static int size(IData data) {
		IDataCursor c = data.getCursor();
		int n = 0;
		while (c.next()) {
			n++;
		}
		c.destroy();
		return n;
	}
}
