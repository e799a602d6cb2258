// Stand-in for the Integration Server's com.wm.net.mime.SMimeCanonicalizer: brings MIME text to the canonical form
// S/MIME signs, every line ending as CRLF.
package com.wm.net.mime;

import java.io.ByteArrayOutputStream;

public class SMimeCanonicalizer {

	/** The bytes with each bare CR or LF turned into CRLF. */
	public byte[] canonicalize(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + data.length / 40);
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			if (b == '\r') {
				if (i + 1 < data.length && data[i + 1] == '\n') {
					i++;
				}
				out.write('\r');
				out.write('\n');
			} else if (b == '\n') {
				out.write('\r');
				out.write('\n');
			} else {
				out.write(b);
			}
		}
		return out.toByteArray();
	}
}
