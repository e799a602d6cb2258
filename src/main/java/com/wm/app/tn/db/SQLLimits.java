package com.wm.app.tn.db;

import com.wm.app.tn.err.SystemLog2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Column lengths of TN's tables, read from dblimits.cnf: a Java properties
 * file with one "Table.Column=length" line a column.
 */
public final class SQLLimits {

	private static volatile Map<String, Integer> limits = new HashMap<String, Integer>();

	/**
	 * Reads the limits file, replacing the limits held.
	 */
	public static void init(File limitsFile) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(limitsFile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String key : props.stringPropertyNames()) {
			String value = props.getProperty(key).trim();
			try {
				map.put(key, Integer.valueOf(value));
			} catch (NumberFormatException e) {
				throw new IOException(limitsFile + ": " + key + "=" + value, e);
			}
			SystemLog2.log(9, 0, 2095, new String[] { key, value });
		}
		limits = map;
	}

	/**
	 * Length of the column "Table.Column"; Integer.MAX_VALUE if the file gives none.
	 */
	public static int getLimit(String column) {
		Integer limit = limits.get(column);
		return limit == null ? Integer.MAX_VALUE : limit.intValue();
	}

	/**
	 * Cuts the value to the length of the column "Table.Column".
	 */
	public static String chop(String column, String value) {
		int limit = getLimit(column);
		if (value == null || value.length() <= limit)
			return value;
		SystemLog2.log(5, 0, 2054, new String[] { column, Integer.toString(value.length()), Integer.toString(limit) });
		return value.substring(0, limit);
	}
}
