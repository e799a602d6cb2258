package com.wm.app.tn.util;

/**
 * Media types of connection requests (see Connection).
 */
public enum MimeType {
	JSON("application/json");

	private final String value;

	MimeType(String value) {
		this.value = value;
	}

	/** The header value, e.g. "application/json". */
	public String getValue() {
		return value;
	}
}
