/*
 * Tests BizDocStore on a document type created once with a number attribute and a string-list
 * attribute. It covers storing and reading back, content parts, status changes, relations, polling
 * and acceptance, uniqueness checks, attribute overwrite, payload encryption, large parts held in
 * a reservation, and paged queries. Tests that set tn.payload.encrypt clear it in finally so it
 * does not reach other tests.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.CorruptXMLException;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BizDocStoreTest {

	private static XMLDocType type;
	private static BizDocAttribute amount, items;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		amount = DocFixtures.attribute("BDS Amount", BizDocAttribute.TYPE_NUMBER);
		items = DocFixtures.attribute("BDS Items", BizDocAttribute.TYPE_STRING_LIST);
		type = DocFixtures.type("BDS Order", "BDSOrder", amount, items);
	}

	/**
	 * Stores a document from self to the fixture partner with one xmldata part and the given
	 * native ID, and fails at once if the insert returns false.
	 */
	private static BizDocEnvelope store(String nativeId, String content) throws Exception {
		BizDocEnvelope doc = type.newEnvelope();
		doc.setSenderId(TNTest.self());
		doc.setReceiverId(TNTest.partner());
		doc.setDocumentId(nativeId);
		doc.addContentPart("xmldata", "text/xml", content.getBytes(), 0);
		assertTrue(BizDocStore.insertDocument(doc, false));
		return doc;
	}

	@Test
	void storeRetrieveChangeRelateAndPoll() throws Exception {
		BizDocEnvelope doc = type.newEnvelope();
		doc.setSenderId(TNTest.self());
		doc.setReceiverId(TNTest.partner());
		doc.addContentPart("xmldata", "text/xml", "<BDSOrder/>".getBytes(), 0);
		doc.setStringValue(amount.getName(), "12.5");
		doc.setStringListValue(items.getName(), new String[] { "a", "b" });
		assertTrue(BizDocStore.insertDocument(doc, false));
		String id = doc.getInternalId();
		assertTrue(BizDocStore.documentExists(id));

		BizDocEnvelope got = BizDocStore.getDocument(id, true);
		assertEquals(TNTest.partner(), got.getReceiverId());
		assertEquals("<BDSOrder/>", new String(got.getContentPart("xmldata").getBytes()));
		// The amount set as the string "12.5" reads back as a number, and the string list keeps
		// its order.
		assertEquals(12.5, got.getNumberValue(amount.getName()));
		assertArrayEquals(new String[] { "a", "b" }, got.getStringListValue(items.getName()));

		assertTrue(BizDocStore.insertContentPart(id, new BizDocContentPart("note", "text/plain", "one".getBytes(), 1)));
		// Replacing by part name overwrites the earlier content, so retrieval yields "two".
		assertTrue(BizDocStore.replaceContentPart(id, new BizDocContentPart("note", "text/plain", "two".getBytes(), 1)));
		assertEquals("two", new String(BizDocStore.retrieveContentPart(id, "note").getBytes()));

		// The new user status must then appear among the known user statuses.
		assertTrue(BizDocStore.changeStatus(got, "BDS CHECKED", "BDS Approved"));
		assertTrue(Arrays.asList(BizDocStore.getUserStatus()).contains("BDS Approved"));

		BizDocEnvelope reply = store(null, "<BDSOrder/>");
		assertTrue(BizDocStore.relateDocuments(got, reply, "Reply"));
		// The Relations array has one entry here, pointing to the reply.
		IData rel = ((IData[]) ValuesEmulator.get(BizDocStore.getRelatedDocuments(id, null), "Relations"))[0];
		assertEquals(reply.getInternalId(), ValuesEmulator.getString(rel, "ToDocID"));

		// Queueing for polling makes the document visible to its receiver, and accepting it sets
		// the system status to ACCEPTED.
		assertTrue(BizDocStore.queueForPolling(got));
		assertTrue(Arrays.asList(BizDocStore.pollDocuments(TNTest.partner())).contains(id));
		assertTrue(BizDocStore.acceptDocument(TNTest.partner(), id, false));
		assertEquals("ACCEPTED", BizDocStore.getDocument(id, false).getSystemStatus());
	}

	@Test
	void severalDocumentsAndQueryRowsCarryTheirOwnAttributes() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			BizDocEnvelope doc = type.newEnvelope();
			doc.addContentPart("xmldata", "text/xml", "<BDSOrder/>".getBytes(), 0);
			doc.setStringValue(amount.getName(), i + ".5");
			doc.setStringListValue(items.getName(), new String[] { "x" + i, "y" + i });
			assertTrue(BizDocStore.insertDocument(doc, false));
			ids.add(doc.getInternalId());
		}
		// Documents read in one batch must not share attribute values: each list matches the index
		// its document was created at.
		for (BizDocEnvelope d : BizDocStore.getDocuments(ids.toArray(new String[2]), false, true, false)) {
			int i = ids.indexOf(d.getInternalId());
			assertArrayEquals(new String[] { "x" + i, "y" + i }, d.getStringListValue(items.getName()));
		}
		int found = 0;
		// Query rows carry the attributes as columns: the number as text and the list joined with
		// commas, e.g. "x0,y0".
		for (Object o : (List<?>) ValuesEmulator.get(BizDocStore.queryDocuments(new SimpleDocQuery(), true, 0, -1, 0, -1), "results")) {
			IData row = (IData) o;
			int i = ids.indexOf(ValuesEmulator.getString(row, "DocID"));
			if (i >= 0) {
				found++;
				assertEquals(i + ".5", ValuesEmulator.getString(row, amount.getName()));
				assertEquals("x" + i + ",y" + i, ValuesEmulator.getString(row, items.getName()));
			}
		}
		assertEquals(2, found);
	}

	@Test
	void missingDocumentsAcceptanceUniquenessAndOverwrite() throws Exception {
		assertNull(BizDocStore.getDocument("BDSNOSUCHDOC000000000000", true));
		assertFalse(BizDocStore.documentExists("BDSNOSUCHDOC000000000000"));

		BizDocEnvelope doc = store("BDS-U1", "<BDSOrder/>");
		String id = doc.getInternalId();
		// Acceptance is refused before the document is queued and for anyone but its receiver.
		// Accepting with the error flag gives ACCEPTED W/ ERRORS.
		assertFalse(BizDocStore.acceptDocument(TNTest.partner(), id, false), "not pollable yet");
		BizDocStore.queueForPolling(doc);
		assertFalse(BizDocStore.acceptDocument(TNTest.self(), id, false), "not its receiver");
		assertTrue(BizDocStore.acceptDocument(TNTest.partner(), id, true));
		assertEquals("ACCEPTED W/ ERRORS", BizDocStore.getDocument(id, false).getSystemStatus());

		// checkUnique returns 1 when another document matches under the rule, and 0 when the only
		// match is the document itself. With U_DSR and receiver self there is no match, because
		// the stored receiver is the partner.
		assertEquals(1, BizDocStore.checkUnique(BizDocStore.U_DS, "other", "BDS-U1", TNTest.self(), null));
		assertEquals(0, BizDocStore.checkUnique(BizDocStore.U_DS, id, "BDS-U1", TNTest.self(), null));
		assertEquals(0, BizDocStore.checkUnique(BizDocStore.U_DSR, "other", "BDS-U1", TNTest.self(), TNTest.self()));
		assertEquals(1, BizDocStore.checkUnique(BizDocStore.U_DST, "other", "BDS-U1", TNTest.self(), type.getId()));

		// Without overwrite, a second value is not stored and the call returns 0. With overwrite
		// it is replaced, so 2.0 reads back.
		doc.setStringValue(amount.getName(), "1");
		assertEquals(1, BizDocStore.addAttributes(doc, new String[] { amount.getName() }, false));
		doc.setStringValue(amount.getName(), "2");
		assertEquals(0, BizDocStore.addAttributes(doc, new String[] { amount.getName() }, false));
		assertEquals(1, BizDocStore.addAttributes(doc, new String[] { amount.getName() }, true));
		assertEquals(2.0, BizDocStore.getDocument(id, false).getNumberValue(amount.getName()));
	}

	@Test
	void encryptedPayloadIsUnreadableInTheTableAndReadBack() throws Exception {
		// With encryption on, neither plaintext may appear in the Content column. The
		// whole-document, single-part, part-filtered and batch reads must all return the plain
		// bytes.
		System.setProperty("tn.payload.encrypt", "true");
		try {
			BizDocEnvelope doc = store(null, "<BDSOrder>secret</BDSOrder>");
			String id = doc.getInternalId();
			assertTrue(BizDocStore.insertContentPart(id, new BizDocContentPart("note", "text/plain", "hidden".getBytes(), 1)));
			assertEquals(0, TNTest.count("SELECT COUNT(*) FROM BizDocContent WHERE DocID = '" + id
					+ "' AND (Content LIKE '%secret%' OR Content LIKE '%hidden%')"));
			assertEquals("<BDSOrder>secret</BDSOrder>", new String(BizDocStore.getDocument(id, true).getContentBytes()));
			assertEquals("hidden", new String(BizDocStore.retrieveContentPart(id, "note").getBytes()));
			// A part filter naming only "note" loads just that one part.
			BizDocEnvelope onlyNote = BizDocStore.getDocument(id, true, new String[] { "note" }, null);
			assertEquals(1, onlyNote.getContentParts().length);
			assertEquals("hidden", new String(onlyNote.getContentPart("note").getBytes()));
			BizDocEnvelope[] docs = BizDocStore.getDocuments(new String[] { id }, true, true, false);
			assertEquals("hidden", new String(docs[0].getContentPart("note").getBytes()));
		} finally {
			System.clearProperty("tn.payload.encrypt");
		}
	}

	@Test
	void largePartsGoThroughTheTSpace() throws Exception {
		// The content is written through a reservation from the current agent, and the part is
		// added with TSpace storage instead of bytes.
		Reservation r = ReservationAgent.current().createReservation(20);
		try (OutputStream out = r.getOutputStream()) {
			out.write("<BDSOrder>large</BDSOrder>".getBytes());
		}
		BizDocEnvelope doc = type.newEnvelope();
		doc.addContentPart("xmldata", "text/xml", 0, -1, BizDocContentPart.STORAGE_TSPACE, r);
		assertTrue(BizDocStore.insertDocument(doc, false));
		// The document is flagged large and its part is read as a stream.
		// retrieveContentPartFromDB must return the same bytes.
		assertTrue(BizDocStore.getDocument(doc.getInternalId(), false).isLargeDocument());
		BizDocContentPart part = BizDocStore.retrieveContentPart(doc.getInternalId(), "xmldata");
		assertTrue(part.isLargePart());
		assertEquals("<BDSOrder>large</BDSOrder>", new String(part.getInputStream().readAllBytes()));
		Reservation stored = BizDocStore.retrieveContentPartFromDB(doc.getInternalId(), "xmldata");
		assertEquals("<BDSOrder>large</BDSOrder>", new String(stored.getInputStream().readAllBytes()));
	}

	@Test
	void encryptedLargePartIsReadBackFromTheDatabaseInPlain() throws Exception {
		System.setProperty("tn.payload.encrypt", "true");
		try {
			Reservation r = ReservationAgent.current().createReservation(20);
			try (OutputStream out = r.getOutputStream()) {
				out.write("<BDSOrder>large secret</BDSOrder>".getBytes());
			}
			BizDocEnvelope doc = type.newEnvelope();
			doc.addContentPart("xmldata", "text/xml", 0, -1, BizDocContentPart.STORAGE_TSPACE, r);
			assertTrue(BizDocStore.insertDocument(doc, false));
			// Even with encryption on, the large part read from the database is plain text.
			Reservation stored = BDSingleDocOperations.retrievePartFromDB(doc.getInternalId(), "xmldata");
			assertEquals("<BDSOrder>large secret</BDSOrder>", new String(stored.getInputStream().readAllBytes()));
		} finally {
			System.clearProperty("tn.payload.encrypt");
		}
	}

	@Test
	void largeMalformedXmlKeepsItsContentInTheErrorEnvelope() throws Exception {
		Reservation r = ReservationAgent.current().createReservation(20);
		try (OutputStream out = r.getOutputStream()) {
			out.write("<BDSOrder>unclosed".getBytes());
		}
		IData in = IDataFactory.create(new Object[][] { { "$reservation", r } });
		// Recognizing unclosed XML from a reservation throws an exception whose envelope still
		// holds the xmldata part.
		CorruptXMLException e = assertThrows(CorruptXMLException.class, () -> type.recognize(in));
		assertNotNull(e.getEnvelope().getContentPart("xmldata"));
	}

	@Test
	void queryDocumentsByPageAndPastTheLastPage() throws Exception {
		store(null, "<BDSOrder/>");
		store(null, "<BDSOrder/>");
		// The whole table is counted directly, so resultCount can be compared no matter what other
		// tests left behind.
		int rows = TNTest.count("SELECT COUNT(*) FROM BizDoc");
		IData all = BizDocStore.queryDocuments(new SimpleDocQuery(), false, 0, -1, 0, -1);
		assertEquals(Integer.toString(rows), ValuesEmulator.getString(all, "resultCount"));

		IData paged = BizDocStore.queryDocuments(new SimpleDocQuery(), false, 2, -1, 0, rows + 2);
		assertEquals(Integer.toString(rows), ValuesEmulator.getString(paged, "resultCount"));
		String repo = ValuesEmulator.getString(paged, "repoPath");
		// Page 1 holds 2 rows, so the page count rounds up: 7 rows give (7 + 1) / 2 = 4 pages,
		// with 1 row on the last.
		int pages = (rows + 1) / 2;
		IData page = QueryResult.getPage(repo, 1);
		assertEquals(2, ((List<?>) ValuesEmulator.get(page, "page")).size());
		assertEquals(Integer.toString(pages), ValuesEmulator.getString(page, "totalPages"));
		assertNotNull(ValuesEmulator.get(QueryResult.getPage(repo, pages), "page"));
		// Asking for the page after the last gives a result with no page entry.
		assertNull(ValuesEmulator.get(QueryResult.getPage(repo, pages + 1), "page"));
	}
}
