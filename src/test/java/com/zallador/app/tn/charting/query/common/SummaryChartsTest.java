/*
 * Checks the dashboard chart processors against fixed summary rows and the store's purge and
 * rebuild. Before each test rows() clears March 2020 from the four summary tables and inserts rows
 * that the processors read back through input(). The defaults of input() ask for the top five of a
 * daily GMT window on 2020-03-04. Each row holds a half-hour index of its day, so 20 is 10:00, 1
 * is 00:30 and 47 is 23:30.
 */
package com.zallador.app.tn.charting.query.common;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.IDataUtilExtension;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The dashboard charts read back from the summary tables, for each facet and window; purge and rebuild. */
class SummaryChartsTest {

	/**
	 * Both ids are 24 characters, the same length as the fixed Late FA attribute id used below.
	 */
	private static final String TYPE = "ChartsTestType----------", ATTR = "ChartsTestAttr----------";
	private static final String[] TABLES = { "TRANSACTIONSUMMARYDATA", "CUSTOMATTRIBUTEVOLUMEVALUE", "TRANSACTIONSUCCESSFAILEDDATA", "TRANSACTIONLATEFADATA" };
	private static String self, partner;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		self = TNTest.self();
		partner = TNTest.partner();
	}

	/** Rows of March 2020 (GMT): 2020-03-04 10:00, 2020-03-05 00:30 and 2020-03-06 23:30. */
	@BeforeEach
	void rows() throws Exception {
		// Clearing March first keeps rows of earlier runs or tests out of the asserted counts.
		for (String table : TABLES)
			TNTest.execute("DELETE FROM " + table + " WHERE TRANSACTIONDATE BETWEEN '2020-03-01' AND '2020-03-31'");
		String sp = "'" + self + "', '" + partner + "'";
		// By position the values are sender, receiver, document type, half-hour index, date and
		// count. So self sent 3 at 10:00 on 03-04 and 4 at 00:30 on 03-05, and partner sent 2 at
		// 23:30 on 03-06.
		TNTest.execute("INSERT INTO TRANSACTIONSUMMARYDATA VALUES (" + sp + ", '" + TYPE + "', 20, '2020-03-04', 3), (" + sp + ", '" + TYPE
				+ "', 1, '2020-03-05', 4), ('" + partner + "', '" + self + "', '" + TYPE + "', 47, '2020-03-06', 2)");
		TNTest.execute("INSERT INTO CUSTOMATTRIBUTEVOLUMEVALUE VALUES (" + sp + ", '" + ATTR + "', 20, '2020-03-04', 2, 30)");
		// Status 1 holds 3 documents and status 3 holds 1; the ChartsTestSF prefix lets the purge
		// test find their map rows.
		TNTest.execute("INSERT INTO TRANSACTIONSUCCESSFAILEDDATA VALUES ('ChartsTestSF1', " + sp + ", 1, 20, '2020-03-04', 3), ('ChartsTestSF2', "
				+ sp + ", 3, 20, '2020-03-04', 1)");
		TNTest.execute("INSERT INTO TRANSACTIONLATEFADATA VALUES (" + sp + ", '2020-03-04', 20, 2)");
	}

	/**
	 * A later key, value pair replaces the default with the same key, which is how tests change
	 * the date, window, time zone or facet.
	 */
	private static IData input(Object... kv) {
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "date", "2020-03-04");
		ValuesEmulator.put(in, "window", "daily");
		ValuesEmulator.put(in, "tz", "Etc/GMT");
		ValuesEmulator.put(in, "tier", "top");
		ValuesEmulator.put(in, "count", "5");
		for (int i = 0; i < kv.length; i += 2)
			ValuesEmulator.put(in, (String) kv[i], kv[i + 1]);
		return in;
	}

	private static Object tx(String path, Object... kv) throws ServiceException {
		return IDataUtilExtension.nestedGet(TxSummaryChartsAPIProcessor.getInstance().process(input(kv)), path);
	}

	@Test
	void eachChartReadsItsSummaryTable() throws Exception {
		assertEquals(3, tx("data/Sender/" + self + "/count", "facet", "Sender"));
		assertEquals(3, tx("data/Receiver/" + partner + "/count", "facet", "Receiver"));
		assertNotNull(tx("data/DocumentType/" + TYPE, "facet", "DocumentType"));
		// Hour 10 takes half-hours 20 and 21, which hold only the count 3.
		assertEquals(3, tx("data/HourOfTheDay/10/count", "facet", "HourOfTheDay"));

		IData vv = VVSummaryChartsAPIProcessor.getInstance().process(input("facet", "DateTime", "attrid", ATTR));
		assertEquals("30.00", IDataUtilExtension.nestedGet(vv, "data/DateTime/10/TOTV"));
		vv = VVSummaryChartsAPIProcessor.getInstance().process(input("facet", "Partners", "attrid", ATTR, "sortby", "txnv", "direction", "both"));
		assertEquals("2", IDataUtilExtension.nestedGet(vv, "data/Partners/" + partner + "/TXNV"));

		IData sf = SFSummaryChartsAPIProcessor.getInstance().process(input());
		// 75 is the 3 documents of the status 1 row out of the 3 + 1 of the day, in percent.
		assertEquals((byte) 75, IDataUtilExtension.nestedGet(sf, "data/ProcessingStatus/total/SUCCESS"));

		IData lfa = LateFASummaryChartsAPIProcessor.getInstance().process(input("facet", "DateTime", "partnerid", partner));
		assertEquals(2, IDataUtilExtension.nestedGet(lfa, "data/DateTime/10/count"));
		lfa = LateFASummaryChartsAPIProcessor.getInstance().process(input("facet", "Partners"));
		assertEquals("Partner One", IDataUtilExtension.nestedGet(lfa, "data/Partners/" + partner + "/name"));
	}

	@Test
	void windowsAndTimeZonesSelectTheirHalfHours() throws Exception {
		// A New York week around 03-04 takes in both self rows, 3 + 4.
		assertEquals(7, tx("data/Sender/" + self + "/count", "facet", "Sender", "window", "weekly", "tz", "America/New_York"));
		assertEquals(2, tx("data/Sender/" + partner + "/count", "facet", "Sender", "window", "monthly"));
		// 2020-03-04 at GMT-5 runs to 2020-03-05 04:59 GMT; its hour 19 is 00:00-00:59 GMT of the next day
		assertEquals(7, tx("data/Sender/" + self + "/count", "facet", "Sender", "tz", "Etc/GMT+5"));
		// Hour 19 at GMT-5 is half-hours 0 and 1 of 03-05 in GMT, which hold only the count 4.
		assertEquals(4, tx("data/Sender/" + self + "/count", "facet", "Sender", "tz", "Etc/GMT+5", "hourofday", "19"));
		// client UTC+14, server UTC-12: the client's hour 0 is 22:00-22:59 at the server
		HalfHoursOfAnHourTZ hh = new HalfHoursOfAnHourTZ(0, "Etc/GMT-14", "Etc/GMT+12");
		// The server's 22:00 is half-hour 22 × 2 = 44, and 22:30 is 45.
		assertEquals(44, hh.getHalfOne());
		assertEquals(45, hh.getHalfTwo());
		// a window without rows
		assertEquals(0, ValuesEmulator.size((IData) tx("data/Sender", "facet", "Sender", "date", "2020-04-01")));
		assertNull(IDataUtilExtension.nestedGet(SFSummaryChartsAPIProcessor.getInstance().process(input("date", "2020-04-01")),
				"data/ProcessingStatus/total"));
	}

	@Test
	void badChartInputIsRefused() {
		assertEquals(SystemLog2.clientFormat(2, 19000, "Year"),
				assertThrows(ServiceException.class, () -> tx("data", "facet", "Year")).getMessage());
		// Each pair replaces one default of input() with a value the processors refuse, and each
		// fails with the same 19004 message.
		for (Object[] bad : new Object[][] { { "count", "30" }, { "window", "yearly" }, { "tz", "Mars/Olympus" }, { "tier", "middle" }, { "date", "not-a-date" } })
			assertEquals(SystemLog2.clientFormat(2, 19004),
					assertThrows(ServiceException.class, () -> tx("data", "facet", "Sender", bad[0], bad[1])).getMessage());
	}

	@Test
	void chartDataIsPurgedAndRebuiltFromTheDocuments() throws Exception {
		IDBStore store = ChartsManager.getInstance().getStore();
		// keep what is younger than 2020-03-05 at this time of day
		assertTrue(store.purge(Days.daysBetween(new LocalDate(2020, 3, 5), new LocalDate()).getDays()));
		for (String table : TABLES)
			assertEquals(0, TNTest.count("SELECT COUNT(*) FROM " + table + " WHERE TRANSACTIONDATE = '2020-03-04'"));
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM SUCCESSFAILEDCHARTDOCIDMAP WHERE SUMMARYID LIKE 'ChartsTestSF%'"));
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM TRANSACTIONSUMMARYDATA WHERE TRANSACTIONDATE = '2020-03-06'"));

		XMLDocType type = new XMLDocType();
		type.setName("ChartsRebuildType");
		BizDocTypeStore.insert(type, "true");
		// Another test may have added Late FA already, so it is inserted only when missing, under
		// a fixed id.
		if (BizDocAttributeStore.getByName("Late FA", false) == null)
			BizDocAttributeStore.insert(new BizDocAttribute("EDILateFA---------------", "Late FA", "", BizDocAttribute.TYPE_STRING, false, true));
		BizDocAttributeStore.insert(new BizDocAttribute(null, "ChartsAmount", "", BizDocAttribute.TYPE_NUMBER, false, true));
		BizDocEnvelope env = type.newEnvelope();
		env.setSenderId(self);
		env.setReceiverId(partner);
		env.setStringValue("ChartsAmount", "7");
		env.setStringValue("Late FA", "Y");
		BizDocStore.insertDocument(env, false);
		BizDocStore.changeStatus(env, "DONE W/ ERRORS", null);
		// Keeping 2 days also drops the 03-06 row, and the tables are then refilled from stored
		// documents. That includes the DONE W/ ERRORS document just made with amount 7.
		assertTrue(store.purgeAndPopulate(2));
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM TRANSACTIONSUMMARYDATA WHERE TRANSACTIONDATE = '2020-03-06'"));
		// The query selects TOTALCOUNT itself, so 1 is the new type's count, not a number of rows.
		assertEquals(1, TNTest.count("SELECT TOTALCOUNT FROM TRANSACTIONSUMMARYDATA WHERE DOCTYPEID = '" + type.getId() + "'"));
		assertEquals(7, TNTest.count("SELECT TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = '"
				+ BizDocAttributeStore.getByName("ChartsAmount", false).getId() + "'"));
		// The rebuilt map row ties the document to a summary row with status 3, the one DONE W/
		// ERRORS gets.
		assertEquals(3, TNTest.count("SELECT s.PROCESSINGSTATUS FROM SUCCESSFAILEDCHARTDOCIDMAP m JOIN TRANSACTIONSUCCESSFAILEDDATA s ON s.ID = m.SUMMARYID WHERE m.DOCID = '"
				+ env.getInternalId() + "'"));
		assertTrue(TNTest.count("SELECT COUNT(*) FROM TRANSACTIONLATEFADATA WHERE RECEIVERID = '" + partner + "'") > 0);
	}
}
