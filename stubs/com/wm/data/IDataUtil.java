// Stand-in for the Integration Server's com.wm.data.IDataUtil: static helpers over IData and IDataCursor.
package com.wm.data;

import java.io.IOException;

import com.wm.util.coder.IDataBinCoder;

public class IDataUtil {

	/** The value of the first entry with this key, or null. */
	private static Object get(IDataCursor c, String key) {
		return c.first(key) ? c.getValue() : null;
	}

	public static String getString(IDataCursor c, String key) {
		Object v = get(c, key);
		return v == null ? null : v.toString();
	}

	public static IData getIData(IDataCursor c, String key) {
		Object v = get(c, key);
		return v instanceof IData ? (IData) v : null;
	}

	public static String[] getStringArray(IDataCursor c, String key) {
		Object v = get(c, key);
		if (v instanceof String) {
			return new String[] { (String) v };
		}
		return (String[]) v;
	}

	/** The key's value as an int, or def when absent or not a number. */
	public static int getInt(IDataCursor c, String key, int def) {
		Object v = get(c, key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof MInteger) {
			return ((MInteger) v).getValue();
		}
		try {
			return v == null ? def : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Sets the value of the first entry with this key, or inserts the entry after the cursor's position. */
	public static void put(IDataCursor c, String key, Object value) {
		if (c.first(key)) {
			c.setValue(value);
		} else {
			c.insertAfter(key, value);
		}
	}

	/** A shallow copy: a new IData with the same entries (the values themselves are shared). */
	public static IData clone(IData src) {
		if (src == null) {
			return null;
		}
		ISMemDataImpl d = new ISMemDataImpl();
		IDataCursor c = src.getCursor();
		while (c.next()) {
			d.add(c.getKey(), c.getValue());
		}
		c.destroy();
		return d;
	}

	/** A deep copy: nested IData, arrays and other values copied through the binary coder. */
	public static IData deepClone(IData src) throws IOException {
		if (src == null) {
			return null;
		}
		IDataBinCoder coder = new IDataBinCoder();
		return coder.decodeFromBytes(coder.encodeToBytes(src));
	}

	/** Copies every entry of src into dst, replacing the values of keys dst already has. */
	public static void copy(IData src, IData dst) {
		IDataCursor s = src.getCursor();
		IDataCursor d = dst.getCursor();
		while (s.next()) {
			put(d, s.getKey(), s.getValue());
		}
		s.destroy();
		d.destroy();
	}

	/** Merges src into dst: keys of src replace or join those of dst. */
	public static void merge(IData src, IData dst) {
		if (src != null && dst != null) {
			copy(src, dst);
		}
	}
}
