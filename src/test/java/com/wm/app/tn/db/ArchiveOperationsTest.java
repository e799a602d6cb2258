/*
 * Tests moving old documents into the ARCHIVE_ tables and deleting them, both directly by a
 * timestamp threshold and through a scheduled archival service. BeforeAll creates one document
 * type that tags every test document. AfterAll uses that type to purge the test rows from the
 * three archive tables and then drops the type. The doc helper backdates each document by
 * rewriting DocTimestamp.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Archiving and deleting old documents, at once and by scheduled archival services. */
class ArchiveOperationsTest {

	private static XMLDocType type;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		type = new XMLDocType();
		type.setName("ArchTestType");
		BizDocTypeStore.insert(type, "true");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The content and event rows go first, because each subquery picks DocIDs from
		// ARCHIVE_BizDoc. Events match on RelatedDocID, the other tables on DocID.
		for (String t : new String[] { "ARCHIVE_BizDocContent", "ARCHIVE_ActivityLog", "ARCHIVE_BizDoc" })
			TNTest.execute("DELETE FROM " + t + " WHERE " + (t.endsWith("Log") ? "RelatedDocID" : "DocID")
					+ " IN (SELECT DocID FROM ARCHIVE_BizDoc WHERE DocTypeID = '" + type.getId() + "')");
		BizDocTypeStore.delete(type.getId(), true);
	}

	@Test
	void archiveThenDeleteWhatIsOlderThanTheThreshold() throws Exception {
		String old1 = doc(400), old2 = doc(401), recent = doc(0);
		// The L suffix keeps 365 × 86400000 = 31,536,000,000 ms from overflowing int. Documents
		// aged 400 and 401 days fall before this threshold and the one aged 0 does not, hence 2.
		Timestamp thresh = new Timestamp(System.currentTimeMillis() - 365 * 86400000L);
		assertEquals(2, BizDocStore.archiveDocuments(thresh));
		String mine = " WHERE DocID IN ('" + old1 + "', '" + old2 + "', '" + recent + "')";
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM BizDoc" + mine));
		assertEquals(2, TNTest.count("SELECT COUNT(*) FROM ARCHIVE_BizDoc" + mine));
		assertEquals(2, TNTest.count("SELECT COUNT(*) FROM ARCHIVE_BizDocContent" + mine));
		String oldEvents = " WHERE RelatedDocID IN ('" + old1 + "', '" + old2 + "')";
		// Archiving moves the documents' events too: none remain in ActivityLog, and the archive
		// holds at least the one per document that doc logged.
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM ActivityLog" + oldEvents));
		assertTrue(TNTest.count("SELECT COUNT(*) FROM ARCHIVE_ActivityLog" + oldEvents) >= 2);
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM BizDocContent" + mine));

		// Backdating the remaining document puts it past the threshold, so exactly one production
		// document is deleted. The check covers both tables and its events.
		TNTest.execute("UPDATE BizDoc SET DocTimestamp = NOW() - INTERVAL 400 DAY WHERE DocID = '" + recent + "'");
		assertEquals(1, BizDocStore.deleteDocuments(thresh)); // from production, then from the archive
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM BizDoc" + mine) + TNTest.count("SELECT COUNT(*) FROM ARCHIVE_BizDoc" + mine)
				+ TNTest.count("SELECT COUNT(*) FROM ActivityLog WHERE RelatedDocID = '" + recent + "'"));
	}

	@Test
	void scheduledServiceRunsOnceAMinuteUntilSuspendedAndRefusesABadSchedule() throws Exception {
		String old = doc(3);
		DeliverySchedule every = new DeliverySchedule();
		ValuesEmulator.put(every.getIData(), "type", DeliverySchedule.TYPE_REPEAT);
		ValuesEmulator.put(every.getIData(), "interval", "1");
		ScheduledArchivalService svc = new ScheduledArchivalService();
		svc.setName("ArchTestSvc");
		svc.setActionType("archive");
		svc.setState("inactive");
		// AfterDays 2 makes the 3-day-old document due on the first run.
		svc.setAfterDays(2);
		svc.setDocTypeID(type.getId());
		svc.setSchedule(every);
		ScheduledArchivalOperations.insert(svc);
		String runs = "SELECT COUNT(*) FROM ActivityLog WHERE BriefMessage LIKE 'Starting BizDoc archive%ArchTestSvc.'";
		try {
			// The service was stored inactive. Enabling it must return no error and schedule it.
			assertNull(ScheduledArchivalOperations.validateandUpdateArchService(svc, "enabled"));
			assertTrue(ScheduledArchivingUtils.scheduled("ArchTestSvc"));
			// Polls at most 50 times every 100 ms, about five seconds, for the first run to
			// archive the document.
			for (int i = 0; i < 50 && TNTest.count("SELECT COUNT(*) FROM ARCHIVE_BizDoc WHERE DocID = '" + old + "'") == 0; i++)
				Thread.sleep(100);
			assertEquals(0, TNTest.count("SELECT COUNT(*) FROM BizDoc WHERE DocID = '" + old + "'"));
			Thread.sleep(1000);
			assertEquals(1, TNTest.count(runs)); // the next run is a minute away

			ScheduledArchivalService stored = ScheduledArchivalOperations.selectByName("ArchTestSvc");
			assertNull(ScheduledArchivalOperations.validateandUpdateArchService(stored, "suspended"));
			stored = ScheduledArchivalOperations.selectByName("ArchTestSvc");
			assertEquals("suspended", stored.getState());
			// An interval of "0" must make enabling return an error and leave the stored state
			// suspended.
			ValuesEmulator.put(stored.getSchedule().getIData(), "interval", "0");
			assertNotNull(ScheduledArchivalOperations.validateandUpdateArchService(stored, "enabled"));
			assertEquals("suspended", ScheduledArchivalOperations.selectByName("ArchTestSvc").getState());
		} finally {
			// The service is unscheduled before its row and its start entries are removed, even if
			// an assertion failed.
			ScheduledArchivingUtils.scheduleArchivalSvc(svc, ScheduledArchivingUtils.REMOVE);
			ScheduledArchivalOperations.delete("ArchTestSvc");
			TNTest.execute("DELETE FROM ActivityLog WHERE BriefMessage LIKE '%ArchTestSvc%'");
		}
	}

	@Test
	void aDeleteWithoutOptionsDeletesTheDocumentsAgainAfterOneThatChoseSomeTables() throws Exception {
		String old = doc(400);
		Timestamp thresh = new Timestamp(System.currentTimeMillis() - 365 * 86400000L);
		IData onlyEvents = IDataFactory.create();
		ValuesEmulator.put(onlyEvents, "ActivityLog", "true");
		// A DELETE whose table options name only ActivityLog leaves the document in BizDoc. A
		// plain deleteDocuments afterwards must still remove it.
		ArchiveOperations.process("DELETE", thresh, type.getId(), null, null, null, null, onlyEvents, null, null, null, null, "Production", null, null);
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM BizDoc WHERE DocID = '" + old + "'"));
		BizDocStore.deleteDocuments(thresh);
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM BizDoc WHERE DocID = '" + old + "'"));
	}

	/** A document of the test type, days old, with a content part and an event. */
	private static String doc(int days) throws Exception {
		BizDocEnvelope d = new BizDocEnvelope(type, Counter.next());
		d.setSenderId(TNTest.partner());
		d.setReceiverId(TNTest.self());
		BizDocStore.insertDocument(d, false);
		BizDocStore.insertContentPart(d.getInternalId(), new BizDocContentPart("xmldata", "text/xml", "<a/>".getBytes(), 0));
		ActivityLogEntry e = new ActivityLogEntry(0, "General", "ArchTest", "ArchTest");
		e.setRelatedDocId(d.getInternalId());
		EventOperations.log(e);
		// DocTimestamp is rewritten after the inserts to the given number of days before the
		// database's current time.
		TNTest.execute("UPDATE BizDoc SET DocTimestamp = NOW() - INTERVAL " + days + " DAY WHERE DocID = '" + d.getInternalId() + "'");
		return d.getInternalId();
	}
}
