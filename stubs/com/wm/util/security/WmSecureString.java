// Stand-in for the Integration Server's com.wm.util.security.WmSecureString: a secret kept as characters rather than a String.
package com.wm.util.security;

public class WmSecureString {

	private final char[] chars;

	public WmSecureString(String s) {
		chars = s.toCharArray();
	}

	public String toString() {
		return new String(chars);
	}
}
