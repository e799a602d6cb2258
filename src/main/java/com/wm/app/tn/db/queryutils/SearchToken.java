package com.wm.app.tn.db.queryutils;

/**
 * Reads one kind of token of a free-text search string.
 */
public interface SearchToken {

	/** True if a token of this kind starts at the reader's position. */
	boolean canConsume(StringWithIndex reader);

	/** Reads the token at the reader's position and returns its text. */
	String consume(StringWithIndex reader);
}
