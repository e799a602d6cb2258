/*
 * Checks GenericSearchParser. tokenize splits on runs of spaces, keeps a double-quoted phrase as
 * one token and answers null for blank input. getGenericSearchSQL builds one AND group per token,
 * each an OR of case-insensitive LIKEs over every column, with single quotes doubled.
 */
package com.wm.app.tn.db.queryutils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GenericSearchParserTest {

	@Test
	void quotedPhrasesStayWholeAndEveryTokenMustMatchSomeField() {
		assertArrayEquals(new String[] { "purchase", "order 42", "o'hara" },
				GenericSearchParser.tokenize("  purchase \"order 42\"  o'hara "));
		assertNull(GenericSearchParser.tokenize("   "));

		assertEquals("( ( upper(a) LIKE upper('%x%') OR upper(b) LIKE upper('%x%') )"
				+ " AND ( upper(a) LIKE upper('%it''s%') OR upper(b) LIKE upper('%it''s%') ) )",
				GenericSearchParser.getGenericSearchSQL("x \"it's\"", new String[] { "a", "b" }));
	}
}
