// Stand-in for the Integration Server's com.wm.soap.encoding.ISO8601DateTimeCoder: dates to and from ISO 8601 text.
package com.wm.soap.encoding;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class ISO8601DateTimeCoder {

	/** The date as UTC ISO 8601 text, e.g. 2024-05-01T10:15:30.000Z. */
	public String encode(Date d) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(d.toInstant().atOffset(ZoneOffset.UTC));
	}
}
