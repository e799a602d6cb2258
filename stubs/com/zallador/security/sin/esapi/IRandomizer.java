// Stand-in for the security library's com.zallador.security.sin.esapi.IRandomizer (an ESAPI
// service the server registers in OSGi): random values for passwords and tokens.
package com.zallador.security.sin.esapi;

import java.util.Set;

public interface IRandomizer {

	/** A random string of that length drawn from the given characters. */
	String getRandomString(int length, Set<Character> characters);
}
