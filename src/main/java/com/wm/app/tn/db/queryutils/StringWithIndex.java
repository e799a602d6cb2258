package com.wm.app.tn.db.queryutils;

/**
 * A search string and the position up to which it has been read.
 */
public class StringWithIndex {

	private final String string;
	private int index = 0;

	public StringWithIndex(String string) {
		this.string = string;
	}

	/** True when every character has been read. */
	public boolean isDone() {
		return index >= string.length();
	}

	/** The character at the current position (not read). */
	public char peek() {
		return string.charAt(index);
	}

	/** Reads the character at the current position. */
	public char next() {
		return string.charAt(index++);
	}
}
