/*
 * Logs an error tied to a stored document and its type, plus a warning tied only to the document.
 * The entries are then read back through an event query by type, the document's error list and the
 * per-transaction listing, and removed through the same query. A second test checks that entries
 * above the log level, or written with database logging off, are dropped. One type is defined in
 * start and shared by both tests.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventOperationsTest {

	private static XMLDocType type;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		// The type must be created after TNTest.start, since the fixture inserts it into the
		// store.
		type = DocFixtures.type("EVO Notice", "EVONotice");
	}

	@Test
	void logQueryAndDeleteByDocumentType() throws Exception {
		BizDocEnvelope doc = type.newEnvelope();
		doc.setSenderId(TNTest.partner());
		assertTrue(BizDocStore.insertDocument(doc, false));
		ActivityLogEntry e = ActivityLogEntry.createError("EVO", "EVO brief", "EVO full");
		e.setRelatedDocId(doc.getInternalId());
		e.setRelatedDocTypeID(type.getId());
		// log returns the number of rows written.
		assertEquals(1, EventOperations.log(e));
		// This warning carries the document id and partner but no type id, which is why the type
		// query below counts only the error.
		SystemLog2.dbLog(ActivityLogEntry.TYPE_WARNING, "EVO warning", "EVO detail", doc.getInternalId(), TNTest.partner());

		EventQuery q = new EventQuery();
		q.setRelatedDocTypeID(new String[] { type.getId() });
		IData r = BizDocStore.queryEvents(q, 0, -1, 0, -1);
		assertEquals("1", ValuesEmulator.getString(r, "resultCount"));
		IData row = (IData) ((List<?>) ValuesEmulator.get(r, "results")).get(0);
		assertEquals("EVO brief", ValuesEmulator.getString(row, "BriefMessage"));
		// The error made by createError is reported with EntryType "0".
		assertEquals("0", ValuesEmulator.getString(row, "EntryType"));

		ActivityLogEntry[] logged = BizDocStore.getDocument(doc.getInternalId(), false).getErrors();
		// The warning is last in the document's errors. The transaction listing is read at the
		// same index and carries the partner's corporation name.
		assertEquals("EVO warning", logged[logged.length - 1].getBriefMessage());
		assertEquals("Partner One", EventOperations.getActivityLogsForTransaction(doc.getInternalId())
				.get(logged.length - 1).get("partnerCorpName"));

		// Deleting by the type query removes just the one error, and the count confirms that none
		// with this type remain.
		assertEquals(1, BizDocStore.deleteEvents(q));
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM ActivityLog WHERE RelatedDocTypeID = '" + type.getId() + "'"));
	}

	@Test
	void entriesAboveTheLogLevelOrWithLoggingOffAreNotWritten() throws Exception {
		// With the level at 0, a warning returns 0 while an error is still written.
		System.setProperty(SystemLog2.PROP_DBLOG_LEVEL, "0");
		try {
			assertEquals(0, EventOperations.log(ActivityLogEntry.createWarning("EVO", "EVO skipped", null)));
			assertEquals(1, EventOperations.log(ActivityLogEntry.createError("EVO", "EVO kept", null)));
		} finally {
			System.clearProperty(SystemLog2.PROP_DBLOG_LEVEL);
		}
		// With database logging off, even an error returns 0; logging is switched back on in
		// finally.
		EventOperations.setDbLogging(false);
		try {
			assertEquals(0, EventOperations.log(ActivityLogEntry.createError("EVO", "EVO off", null)));
		} finally {
			EventOperations.setDbLogging(true);
		}
		// Of the three messages only "EVO kept" reaches the table; it is tied to no document, so
		// it is deleted by hand.
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM ActivityLog WHERE BriefMessage IN ('EVO skipped', 'EVO kept', 'EVO off')"));
		TNTest.execute("DELETE FROM ActivityLog WHERE BriefMessage = 'EVO kept'");
	}
}
