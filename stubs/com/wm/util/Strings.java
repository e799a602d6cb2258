// Stand-in for the Integration Server's com.wm.util.Strings: string helpers.
package com.wm.util;

public class Strings {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
