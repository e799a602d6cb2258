package com.wm.app.tn.db.queryutils;

/**
 * A run of white space between the words of a search string.
 */
public class WhiteSpaceSearchToken implements SearchToken {

	public boolean canConsume(StringWithIndex reader) {
		return !reader.isDone() && Character.isWhitespace(reader.peek());
	}

	public String consume(StringWithIndex reader) {
		StringBuilder sb = new StringBuilder();
		while (canConsume(reader))
			sb.append(reader.next());
		return sb.toString();
	}
}
