package com.wm.app.tn.db.queryutils;

/**
 * A word: everything up to the next white space or double quote.
 */
public class DefaultSearchToken implements SearchToken {

	public boolean canConsume(StringWithIndex reader) {
		return !reader.isDone();
	}

	public String consume(StringWithIndex reader) {
		StringBuilder sb = new StringBuilder();
		while (!reader.isDone() && !Character.isWhitespace(reader.peek()) && reader.peek() != '"')
			sb.append(reader.next());
		return sb.toString();
	}
}
