// Stand-in for the security library's com.zallador.security.sin.esapi.IEncoderConstants: character
// sets of the ESAPI encoder.
package com.zallador.security.sin.esapi;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public interface IEncoderConstants {

	/** Letters, digits and the specials . - _ ! @ $ ^ * = ~ | + ? */
	Set<Character> ALNUM_SPECIALS = Collections.unmodifiableSet(chars(
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-_!@$^*=~|+?"));

	private static Set<Character> chars(String s) {
		Set<Character> set = new LinkedHashSet<Character>();
		for (char c : s.toCharArray())
			set.add(c);
		return set;
	}
}
