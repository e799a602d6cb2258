/*
 * Exercises the document-type store against the test server that TNTest.start brings up: a type
 * defined through DocFixtures is found by id, name, query text and attribute, recognizes incoming
 * XML, and is then disabled, enabled, updated and deleted. The second test checks the refusals: an
 * insert without the audit-mode flag, a name that matches an existing one after trimming, and
 * calls with an id no type has. Both tests share one database, so every name they create starts
 * with "BDT", and a row written by hand is removed in a finally block.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocTypeReg;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.manage.ServerManager;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.app.tn.util.RestrictedFeatureException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BizDocTypeStoreTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void defineRecognizeChangeAndDeleteAType() throws Exception {
		// The attribute is inserted first because DocFixtures.type reads its id into the type's
		// Attributes list. Its query becomes /BDTPO/BDTTotal, which is the name with the blank
		// removed.
		BizDocAttribute total = DocFixtures.attribute("BDT Total", BizDocAttribute.TYPE_STRING);
		XMLDocType t = DocFixtures.type("BDT Purchase Order", "BDTPO", total);
		// assertSame shows that get hands back the very instance that was inserted, not a reloaded
		// copy.
		assertSame(t, BizDocTypeStore.get(t.getId()));
		assertEquals(t.getId(), BizDocTypeStore.getByName("BDT Purchase Order", false, false).getId());
		// The query mixes a bare word and a quoted phrase, both in lower case, and both occur in
		// "BDT Purchase Order"; exactly one id is expected back.
		assertArrayEquals(new String[] { t.getId() }, BizDocTypeStore.queryTypes("purchase \"bdt p\""));
		assertArrayEquals(new String[] { t.getId() }, BizDocAttributeStore.listTypesForAttribute(total.getId()));

		BizDocTypeReg reg = BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), false);
		// The root tag matches the RootTag BDTPO, so the id attribute fills DocumentID through
		// /BDTPO/@id and the BDTTotal element fills "BDT Total".
		IData in = IDataFactory.create(new Object[][] { { "xmldata", "<BDTPO id=\"PO-7\"><BDTTotal>99</BDTTotal></BDTPO>" } });
		BizDocEnvelope doc = reg.recognizeAndCreate(in);
		assertSame(t, doc.getDocType());
		assertEquals("PO-7", doc.getDocumentId());
		assertEquals("99", doc.getStringValue("BDT Total"));
		doc.setSenderId(TNTest.partner());
		assertTrue(BizDocStore.insertDocument(doc, false));
		// A root tag that no type claims still yields an envelope that can be stored; reading it
		// back gives the type named "Unknown".
		BizDocEnvelope unknown = reg.recognizeAndCreate(IDataFactory.create(new Object[][] { { "xmldata", "<BDTNobody/>" } }));
		assertTrue(BizDocStore.insertDocument(unknown, false));
		assertEquals("Unknown", BizDocStore.getDocument(unknown.getInternalId(), false).getDocType().getName());

		// While disabled, the type is missing from get and from list(false); enable restores it
		// under the same id.
		assertTrue(BizDocTypeStore.disable(t.getId()));
		assertNull(BizDocTypeStore.get(t.getId()));
		assertFalse(Arrays.asList(BizDocTypeStore.list(false)).contains(t.getId()));
		assertTrue(BizDocTypeStore.enable(t.getId()));
		// The binary encode and decode round trip yields a separate object with the same id. The
		// assertSame on the next recognition therefore proves that update replaced the registered
		// instance.
		XMLDocType changed = (XMLDocType) IDataCodingUtil.binDecode(IDataCodingUtil.binEncode(t)); // a copy, as an edit brings it
		changed.setDescription("BDT changed");
		assertTrue(BizDocTypeStore.update(changed));
		assertSame(changed, reg.recognizeAndCreate(in).getDocType());
		// Exactly one undeleted definition row carries the new description, so the update rewrote
		// the row rather than adding a second one.
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM BizDocTypeDef WHERE TypeDescription = 'BDT changed' AND Deleted = 0"));

		// The purchase order inserted above is what makes documentsExist true here.
		assertTrue(BizDocTypeStore.documentsExist(t.getId()));
		// Delete with both flags reports one type, and the type's documents go with it, as the
		// final documentExists check shows. Neither the store, even with its second argument true,
		// nor the registry finds the type afterwards.
		assertEquals(1, BizDocTypeStore.delete(t.getId(), true, true));
		assertNull(BizDocTypeStore.get(t.getId(), true));
		assertNull(reg.getType(t.getId()));
		assertFalse(BizDocStore.documentExists(doc.getInternalId()));
	}

	@Test
	void licenceDuplicateNamesAndUnknownTypes() throws Exception {
		XMLDocType t = new XMLDocType();
		t.setName("BDT Restricted");
		// Passing null where DocFixtures passes "true" is refused with the 3/1027 message, and the
		// count shows that no row was written.
		RestrictedFeatureException r = assertThrows(RestrictedFeatureException.class, () -> BizDocTypeStore.insert(t, null));
		assertEquals(SystemLog2.clientFormat(3, 1027), r.getMessage());
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM BizDocTypeDef WHERE TypeName = 'BDT Restricted'"));

		DocFixtures.type("BDT Invoice", "BDTInvoice");
		XMLDocType dup = new XMLDocType();
		// The surrounding blanks are trimmed before the name is compared, so the insert is refused
		// with a message naming the trimmed name, and only one row stays.
		dup.setName(" BDT Invoice ");
		DatastoreException d = assertThrows(DatastoreException.class, () -> BizDocTypeStore.insert(dup, "true"));
		assertTrue(d.getMessage().contains(SystemLog2.clientFormat(0, 2112, "BDT Invoice")), d.getMessage());
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM BizDocTypeDef WHERE TypeName = 'BDT Invoice'"));

		// An unknown id gives null, false and 0 rather than an exception.
		assertNull(BizDocTypeStore.get("BDTNOSUCHTYPE00000000000"));
		assertFalse(BizDocTypeStore.disable("BDTNOSUCHTYPE00000000000"));
		assertEquals(0, BizDocTypeStore.delete("BDTNOSUCHTYPE00000000000", false));
		// A BizDoc row pointing at a missing type is written straight with SQL; reading it throws
		// DatastoreException instead of falling back to "Unknown". The finally block removes the
		// row so that later tests never meet it.
		String orphan = Counter.next();
		TNTest.execute("INSERT INTO BizDoc (DocID, DocTimestamp, DocTypeID) VALUES ('" + orphan + "', NOW(), 'BDTNOSUCHTYPE00000000000')");
		try {
			assertThrows(DatastoreException.class, () -> BizDocStore.getDocument(orphan, false));
		} finally {
			TNTest.execute("DELETE FROM BizDoc WHERE DocID = '" + orphan + "'");
		}
	}
}
