/*
 * Checks slash-separated nested paths with [n] list indexes, that smartClone gives a deep copy
 * independent of the original, and that a JSON round trip keeps nested lists.
 */
package com.wm.app.tn.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import org.junit.jupiter.api.Test;

class IDataUtilExtensionTest {

	@Test
	void nestedDocumentSurvivesCloneAndJson() throws Exception {
		IData doc = IDataUtilExtension.nestedCreate(new Object[][] {
				{ "order/id", "42" }, { "order/lines[0]/sku", "A-1" }, { "order/lines[1]/sku", "B-7" } });

		assertEquals("42", IDataUtilExtension.nestedGet(doc, "order/id"));
		assertEquals("B-7", IDataUtilExtension.nestedGet(doc, "order/lines[1]/sku"));
		// An index past the end of the list reads as null.
		assertNull(IDataUtilExtension.nestedGet(doc, "order/lines[2]/sku"));

		IData clone = IDataUtilExtension.smartClone(doc);
		assertTrue(IDataUtilExtension.equals(doc, clone));
		// Changing the clone must leave the original at "42", so the copy shares no nested
		// document.
		IDataUtilExtension.nestedPut(clone, "order/id", "43");
		assertFalse(IDataUtilExtension.equals(doc, clone));
		assertEquals("42", IDataUtilExtension.nestedGet(doc, "order/id"));

		IData back = IDataUtilExtension.extractDocumentFromJSONBytes(IDataUtilExtension.convertDocumentToJSONBytes(doc));
		assertEquals("B-7", IDataUtilExtension.nestedGet(back, "order/lines[1]/sku"));
	}
}
