/*
 * Walks a document attribute through its life: lookup by ID, name and search text, disabling and
 * re-enabling, turning off persistence, and renaming. Lookups return the same instances
 * DocFixtures created. A disabled attribute is found only when the include-deleted flag is true.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BizDocAttributeStoreTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void defineFindDisableAndStopPersisting() throws Exception {
		BizDocAttribute due = DocFixtures.attribute("BDA Due Date", BizDocAttribute.TYPE_DATETIME);
		BizDocAttribute note = DocFixtures.attribute("BDA Note", BizDocAttribute.TYPE_STRING);
		assertSame(due, BizDocAttributeStore.get(due.getId()));
		assertSame(note, BizDocAttributeStore.getByName("BDA Note", false));
		// The search ignores case and matches part of the name, so "bda due" returns only the
		// due-date attribute.
		assertArrayEquals(new String[] { due.getId() }, BizDocAttributeStore.queryAttributes("bda due"));
		// a backslash is a plain character: it neither breaks the SQL nor lets a quote out of the string
		assertEquals(0, BizDocAttributeStore.queryAttributes("o\\'brien").length);
		assertEquals(0, BizDocAttributeStore.queryAttributes("\"\\') ) ) OR 1=1 #\"").length);

		assertTrue(BizDocAttributeStore.disable(due.getId()));
		assertNull(BizDocAttributeStore.get(due.getId()));
		assertNull(BizDocAttributeStore.getByName("BDA Due Date", false));
		assertSame(due, BizDocAttributeStore.getByName("BDA Due Date", true));
		assertTrue(BizDocAttributeStore.get(due.getId(), true).isDeleted());
		assertFalse(Collections.list(BizDocAttributeStore.list(false)).contains(due));
		assertTrue(Collections.list(BizDocAttributeStore.list(true)).contains(due));
		assertTrue(BizDocAttributeStore.enable(due.getId()));
		// Re-enabling is checked in the table itself: the row must be back with Deleted = 0.
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM bizdocattributedef WHERE AttributeID = '" + due.getId() + "' AND Deleted = 0"));

		// With persistence off, the note value set on the document is not stored. The datetime
		// value is read back as a Timestamp.
		assertTrue(BizDocAttributeStore.setPersist(note.getId(), false));
		XMLDocType t = DocFixtures.type("BDA Memo", "BDAMemo", due, note);
		BizDocEnvelope doc = t.newEnvelope();
		doc.setStringValue("BDA Due Date", "2024-05-06 07:08:09");
		doc.setStringValue("BDA Note", "not kept");
		assertTrue(BizDocStore.insertDocument(doc, false));
		BizDocEnvelope got = BizDocStore.getDocument(doc.getInternalId(), false);
		assertEquals(java.sql.Timestamp.valueOf("2024-05-06 07:08:09"), got.getDateValue("BDA Due Date"));
		assertNull(got.getStringValue("BDA Note"));

		// An unknown ID gives null from get and false from enable.
		assertNull(BizDocAttributeStore.get("BDANOSUCHATTR00000000000"));
		assertFalse(BizDocAttributeStore.enable("BDANOSUCHATTR00000000000"));

		// After update, the name lookup answers only to the new name.
		note.setName("BDA Remark");
		assertTrue(BizDocAttributeStore.update(note));
		assertNull(BizDocAttributeStore.getByName("BDA Note", false));
		assertSame(note, BizDocAttributeStore.getByName("BDA Remark", false));
	}
}
