package com.wm.app.tn.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The named SQL statements of dbops.sql, as read by SQLStatements.init. A
 * statement is found by its name or by the name wrapped as "<#name#>".
 */
public final class DBOpsHashMap {

	private static volatile Map<String, String> ops = new HashMap<String, String>();

	static void setAll(Map<String, String> statements) {
		ops = statements;
	}

	/**
	 * The SQL of the named statement, with its "?<#Name#>" placeholders; null
	 * if dbops.sql has no such statement.
	 */
	public static String get(String id) {
		return ops.get(name(id));
	}

	/** The statement name of an id, unwrapping "<#name#>". */
	static String name(String id) {
		if (id != null && id.startsWith("<#") && id.endsWith("#>") && id.length() >= 4)
			return id.substring(2, id.length() - 2);
		return id;
	}
}
