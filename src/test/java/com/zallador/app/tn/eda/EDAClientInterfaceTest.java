/*
 * Checks that document events fill the chart tables. A shared document type and two attributes are
 * created once, and each test switches transaction events on through a system property and off
 * again afterwards. sfRow() reports a document's success/failed row as its status digit followed
 * by S when the row has a sender or - when it has none. It reports none when no map row exists. A
 * status change alone gives 1-, while a published completion event gives 1S.
 */
package com.zallador.app.tn.eda;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.zallador.app.tn.eda.processors.ERFProcessorRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** TN's events (published in-process to the event processors) and the chart rows they fill. */
class EDAClientInterfaceTest {

	/**
	 * Created once in start() and used for every document the tests insert.
	 */
	private static XMLDocType type;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		type = new XMLDocType();
		type.setName("EventsTestType");
		BizDocTypeStore.insert(type, "true");
		BizDocAttributeStore.insert(new BizDocAttribute(null, "EventsAmount", "", BizDocAttribute.TYPE_NUMBER, false, true));
		// Another test may have added Late FA already, so it is inserted only when missing.
		if (BizDocAttributeStore.getByName("Late FA", false) == null)
			BizDocAttributeStore.insert(new BizDocAttribute("EDILateFA---------------", "Late FA", "", BizDocAttribute.TYPE_STRING, false, true));
	}

	@BeforeEach
	void eventsOn() {
		System.setProperty(EdaConstants.PROP_EVENTS_TRANSACTIONS, "true");
	}

	@AfterEach
	void eventsOff() {
		System.clearProperty(EdaConstants.PROP_EVENTS_TRANSACTIONS);
	}

	/**
	 * Stores a new document of the shared type from self to partner with amount 12.5, leaving its
	 * status to the test.
	 */
	private static BizDocEnvelope document() throws Exception {
		BizDocEnvelope env = type.newEnvelope();
		env.setSenderId(TNTest.self());
		env.setReceiverId(TNTest.partner());
		env.setStringValue("EventsAmount", "12.5");
		BizDocStore.insertDocument(env, false);
		return env;
	}

	/** The processing status of the success/failed row counting the document, with sender "S" or null "-". */
	private static String sfRow(BizDocEnvelope env) throws Exception {
		String row = "FROM SUCCESSFAILEDCHARTDOCIDMAP m JOIN TRANSACTIONSUCCESSFAILEDDATA s ON s.ID = m.SUMMARYID WHERE m.DOCID = '" + env.getInternalId() + "'";
		return TNTest.count("SELECT COUNT(*) FROM SUCCESSFAILEDCHARTDOCIDMAP WHERE DOCID = '" + env.getInternalId() + "'") == 0 ? "none"
				: TNTest.count("SELECT s.PROCESSINGSTATUS " + row) + (TNTest.count("SELECT COUNT(*) " + row + " AND s.SENDERID IS NOT NULL") == 1 ? "S" : "-");
	}

	private static int total(String table, String where) throws Exception {
		return TNTest.count("SELECT SUM(TOTALCOUNT) FROM " + table + " WHERE " + where);
	}

	@Test
	void aProcessedDocumentFillsTheCharts() throws Exception {
		BizDocEnvelope env = document();
		BizDocStore.changeStatus(env, "DONE", null);
		assertEquals("1-", sfRow(env));
		EDAClientInterface.publish(AbstractEventFactory.createFactory(EventTypes.DocumentProcessingCompleteEventType), env);
		assertEquals("1S", sfRow(env));
		assertEquals(1, total("TRANSACTIONSUMMARYDATA", "DOCTYPEID = '" + type.getId() + "'"));
		assertEquals(12, TNTest.count("SELECT SUM(TOTALVALUE) FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = '"
				+ BizDocAttributeStore.getByName("EventsAmount", false).getId() + "'"));

		// each document marked Late FA counts once against its partners
		String lateFA = "SENDERID = '" + TNTest.self() + "' AND RECEIVERID = '" + TNTest.partner() + "'";
		// Other tests add Late FA rows for the same pair, so the result is compared with the total
		// taken before.
		int before = total("TRANSACTIONLATEFADATA", lateFA);
		for (int i = 0; i < 12; i++) {
			// The first pass reuses env, so 12 documents in all are marked.
			BizDocEnvelope doc = i == 0 ? env : document();
			doc.setStringValue("Late FA", "Y");
			BizDocStore.addAttributes(doc, new String[] { "Late FA" }, false);
		}
		assertEquals(before + 12, total("TRANSACTIONLATEFADATA", lateFA));
	}

	@Test
	void aStatusChangeMovesTheDocumentToItsRow() throws Exception {
		BizDocEnvelope env = document();
		// The status is set on the envelope only, not through the store, so the 1S row comes from
		// the published event.
		env.setSystemStatus("DONE");
		EDAClientInterface.publish(AbstractEventFactory.createFactory(EventTypes.DocumentProcessingCompleteEventType), env);
		assertEquals("1S", sfRow(env));
		BizDocStore.changeStatus(env, "DONE W/ ERRORS", null);
		// DONE W/ ERRORS moves the document to the status 3 row, and ABORTED leaves it there.
		assertEquals("3S", sfRow(env));
		BizDocStore.changeStatus(env, "ABORTED", null);
		assertEquals("3S", sfRow(env));
	}

	@Test
	void switchedOffEventsFillNothing() throws Throwable {
		System.clearProperty(EdaConstants.PROP_EVENTS_TRANSACTIONS);
		BizDocEnvelope env = document();
		BizDocStore.changeStatus(env, "DONE", null);
		assertEquals("none", sfRow(env));

		System.setProperty(EdaConstants.PROP_EVENTS_TRANSACTIONS, "true");
		// With events on but no processors registered nothing is written; registering again in
		// finally keeps later tests working.
		ERFProcessorRegistrar.unregisterEventProcessors();
		try {
			BizDocStore.changeStatus(env, "DONE", null);
			assertEquals("none", sfRow(env));
		} finally {
			ERFProcessorRegistrar.registerEventProcessors();
		}
		// A charting data source of none also stops the rows.
		System.setProperty("tn.charting.datasource", "none");
		try {
			BizDocStore.changeStatus(env, "DONE", null);
			assertEquals("none", sfRow(env));
		} finally {
			System.clearProperty("tn.charting.datasource");
		}
		// With every switch restored, the status change alone yields the 1- row.
		BizDocStore.changeStatus(env, "DONE", null);
		assertEquals("1-", sfRow(env));
	}
}
