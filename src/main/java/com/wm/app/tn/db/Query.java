package com.wm.app.tn.db;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of TN's stylized queries, which QueryResult runs through toSql(); also
 * evaluates the attribute conditions of processing rules.
 */
public abstract class Query {

	/** Operators as written in conditions, by their unique form. */
	private static final Map<String, String> OPERATORS = new HashMap<String, String>();

	/** Result columns that hold timestamps. */
	private static final Set<String> TIMESTAMP_COLUMNS = new HashSet<String>(Arrays.asList("DocTimestamp",
			"LastModified", "LastModifiedTime", "EntryTimestamp", "TimeCreated", "TimeUpdated"));

	static {
		String[][] ops = { { "=", "=", "==", "EQUALS" }, { "<>", "<>", "!=", "NOT EQUALS" },
				{ "CONTAINS", "CONTAINS" }, { ">", ">", "GREATER THAN" }, { "<", "<", "LESS THAN" },
				{ ">=", ">=", "GREATER THAN OR EQUALS TO" }, { "<=", "<=", "LESS THAN OR EQUALS TO" },
				{ "BEFORE", "BEFORE" }, { "AFTER", "AFTER" }, { "INCLUDES", "INCLUDES" },
				{ "IS NULL", "IS NULL", "NULL" }, { "IS NOT NULL", "IS NOT NULL", "NOT NULL" } };
		for (String[] op : ops)
			for (int i = 1; i < op.length; i++)
				OPERATORS.put(op[i], op[0]);
	}

	/** The SELECT statement of this query. */
	public abstract String toSql();

	/**
	 * The unique form of an operator (=, <>, CONTAINS, >, <, >=, <=, BEFORE,
	 * AFTER, INCLUDES, IS NULL, IS NOT NULL); other text comes back trimmed
	 * and upper-cased.
	 */
	public static String getUnique(String op) {
		if (op == null)
			return null;
		String key = op.trim().toUpperCase().replaceAll("\\s+", " ");
		String unique = OPERATORS.get(key);
		return unique == null ? key : unique;
	}

	/** True if the result column holds a timestamp. */
	public static boolean isTimestampColumn(String column) {
		return TIMESTAMP_COLUMNS.contains(column);
	}

	/**
	 * Evaluates "value op target" for a single-valued attribute: numbers
	 * compare as numbers, dates (BEFORE, AFTER) as timestamps, the rest as
	 * strings.
	 */
	public static boolean evaluate(String value, String op, String target, boolean numeric) {
		op = getUnique(op);
		if ("IS NULL".equals(op))
			return value == null;
		if ("IS NOT NULL".equals(op))
			return value != null;
		if (value == null || target == null)
			return false;
		if ("CONTAINS".equals(op))
			return value.indexOf(target) >= 0;
		int cmp;
		if ("BEFORE".equals(op) || "AFTER".equals(op))
			cmp = Timestamp.valueOf(value.trim()).compareTo(Timestamp.valueOf(target.trim()));
		else if (numeric)
			cmp = Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(target.trim()));
		else
			cmp = value.compareTo(target);
		if ("=".equals(op))
			return cmp == 0;
		if ("<>".equals(op))
			return cmp != 0;
		if (">".equals(op) || "AFTER".equals(op))
			return cmp > 0;
		if ("<".equals(op) || "BEFORE".equals(op))
			return cmp < 0;
		if (">=".equals(op))
			return cmp >= 0;
		if ("<=".equals(op))
			return cmp <= 0;
		return false;
	}

	/**
	 * Evaluates a condition on a list attribute (String[], Double[] or
	 * Timestamp[]): IS NULL / IS NOT NULL test for an empty list, INCLUDES for
	 * an element equal to the target (numerically for number lists).
	 */
	public static boolean evaluateListConditions(Object value, String op, String target, String type) {
		op = getUnique(op);
		Object[] list = (Object[]) value;
		boolean empty = list == null || list.length == 0;
		if ("IS NULL".equals(op))
			return empty;
		if ("IS NOT NULL".equals(op))
			return !empty;
		if (!"INCLUDES".equals(op) || empty || target == null)
			return false;
		boolean numbers = "NUMBER LIST".equals(type);
		for (Object element : list) {
			if (element == null)
				continue;
			if (numbers ? Double.parseDouble(element.toString()) == Double.parseDouble(target.trim())
					: element.toString().equals(target))
				return true;
		}
		return false;
	}
}
