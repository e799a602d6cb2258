package com.wm.app.tn.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Objects;

/**
 * String and number helpers used where text may be shown to users: numbers
 * are formatted in the default locale; string tests accept nulls.
 */
public class I18NUtil {

	/** The parts joined, nulls left out. */
	public static String concat(String... parts) {
		StringBuilder b = new StringBuilder();
		for (String p : parts) {
			if (p != null)
				b.append(p);
		}
		return b.toString();
	}

	/** True when both are null or equal. */
	public static boolean isEqual(String a, String b) {
		return Objects.equals(a, b);
	}

	public static boolean isEqualIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Compares the strings (null first): 0 when both are null or equal. */
	public static int equals(String a, String b) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		return a.compareTo(b);
	}

	public static int indexOf(String s, String sub) {
		return s.indexOf(sub);
	}

	public static String subString(String s, int begin, int end) {
		return s.substring(begin, end);
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && s.startsWith(prefix);
	}

	public static boolean endsWith(String s, String suffix) {
		return s != null && s.endsWith(suffix);
	}

	public static boolean contains(String s, String sub) {
		return s != null && s.contains(sub);
	}

	/** The integer in the locale's form (or plain digits). */
	public static int parseInt(String s) throws ParseException {
		return parse(NumberFormat.getIntegerInstance(), s).intValue();
	}

	/** The number in the locale's form, or in Java's (e.g. "1.5E10", as databases give it). */
	public static double parseDouble(String s) throws ParseException {
		return parse(NumberFormat.getInstance(), s).doubleValue();
	}

	private static Number parse(NumberFormat f, String s) throws ParseException {
		String t = s.trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = f.parse(t, pos);
		if (n != null && pos.getIndex() == t.length())
			return n;
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException e) {
			throw new ParseException(s, Math.max(pos.getErrorIndex(), 0));
		}
	}

	/** The number with the locale's grouping. */
	public static String formatNumber(long n) {
		return NumberFormat.getIntegerInstance().format(n);
	}

	/** The number in the DecimalFormat pattern, or, when the pattern is null, with all its digits and the locale's decimal separator. */
	public static String formatNumber(double d, String pattern) {
		if (pattern != null)
			return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance()).format(d);
		NumberFormat f = NumberFormat.getInstance();
		f.setGroupingUsed(false);
		f.setMaximumFractionDigits(340);
		return f.format(d);
	}
}
