package com.wm.app.tn.db.queryutils;

/**
 * A phrase in double quotes, searched as one token (the quotes dropped); an
 * unclosed quote runs to the end of the string.
 */
public class QuotedSearchToken implements SearchToken {

	public boolean canConsume(StringWithIndex reader) {
		return !reader.isDone() && reader.peek() == '"';
	}

	public String consume(StringWithIndex reader) {
		StringBuilder sb = new StringBuilder();
		reader.next();
		while (!reader.isDone()) {
			char c = reader.next();
			if (c == '"')
				break;
			sb.append(c);
		}
		return sb.toString();
	}
}
