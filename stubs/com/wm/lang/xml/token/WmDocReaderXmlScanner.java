// Stand-in for the Integration Server's com.wm.lang.xml.token.WmDocReaderXmlScanner: fed the start of an XML
// document one character at a time, it reports the encoding its XML declaration names.
package com.wm.lang.xml.token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WmDocReaderXmlScanner {

	private static final Pattern ENCODING = Pattern.compile("<\\?xml\\s[^>]*?encoding\\s*=\\s*([\"'])([A-Za-z][A-Za-z0-9._-]*)\\1");

	private final StringBuilder seen = new StringBuilder();
	private boolean done;

	/** Takes the next character; returns the declared encoding once it is complete, else null. */
	public String process(char c) {
		if (done) {
			return null;
		}
		seen.append(c);
		if (c == '"' || c == '\'') {
			Matcher m = ENCODING.matcher(seen);
			if (m.find()) {
				done = true;
				return m.group(2);
			}
		}
		// the declaration (or whatever stands first instead) has ended without naming an encoding
		if (c == '>' || seen.length() > 1024) {
			done = true;
		}
		return null;
	}
}
