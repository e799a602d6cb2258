// Stand-in for the Integration Server's com.wm.util.XOPObject: the content of an XOP/MTOM attachment in a pipeline.
package com.wm.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class XOPObject {

	private final byte[] content;

	public XOPObject(byte[] content) {
		this.content = content;
	}

	/** A new stream over the attachment's bytes. */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}
}
