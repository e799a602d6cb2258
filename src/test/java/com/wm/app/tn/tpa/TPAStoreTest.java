/*
 * Exercises the trading-partner agreement store against the test database: storing, reading back,
 * caching, one agreement per sender, receiver and agreement ID, removal, and audit logging of an
 * update. Each test builds its agreements with the tpa helper, from the test's own profile to its
 * partner. Each test removes what it stored in a finally block, so later runs start clean.
 */
package com.wm.app.tn.tpa;

import static com.wm.app.tn.err.SystemLog2.clientFormat;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.DatastoreException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;

class TPAStoreTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/**
	 * Builds a proposed agreement from the test's own profile to its partner; a null agreementID
	 * gives the unnamed agreement for that pair.
	 */
	private static TPA tpa(String agreementID) throws Exception {
		TPA tpa = new TPA();
		tpa.setSenderID(TNTest.self());
		tpa.setReceiverID(TNTest.partner());
		tpa.setAgreementID(agreementID);
		tpa.setStatus(TPA.STATUS_PROPOSED);
		return tpa;
	}

	@Test
	void storeGetAndCache() throws Exception {
		String self = TNTest.self(), partner = TNTest.partner();
		TPAStore store = TPAStore.current();
		TPA tpa = tpa("TPAStoreTest");
		IData data = IDataFactory.create();
		ValuesEmulator.put(data, "maxSize", "100");
		tpa.setTPAData(data);
		String id = store.storeTPA(tpa);
		try {
			TPA got = store.getTPA(self, partner, "TPAStoreTest");
			assertEquals(id, got.getTPAID());
			assertEquals("100", ValuesEmulator.getString(got.getTPAData(), "maxSize"));
			assertEquals("Partner One", got.getReceiverDisplayName());
			// get returns the cached instance, so assertSame expects the very object getTPA just
			// returned.
			assertSame(got, store.get(self, partner, "TPAStoreTest"));

			// an update replaces the cached agreement
			tpa.setStatus(TPA.STATUS_AGREED);
			// Storing the same agreement again keeps its ID and drops the cache entry, so get
			// shows null until getTPA reads it back or fillCache reloads the cache.
			assertEquals(id, store.storeTPA(tpa));
			assertNull(store.get(self, partner, "TPAStoreTest"));
			assertEquals(TPA.STATUS_AGREED, store.getTPA(self, partner, "TPAStoreTest").getStatus());
			TPAStore.fillCache();
			assertEquals(TPA.STATUS_AGREED, store.get(self, partner, "TPAStoreTest").getStatus());
		} finally {
			// removeTPAByID returns how many agreements it removed; exactly one is expected here.
			assertEquals(1, store.removeTPAByID(new String[] { id }));
		}
		assertNull(store.getTPA(self, partner, "TPAStoreTest"));
	}

	@Test
	void oneAgreementPerSenderReceiverAndID() throws Exception {
		TPAStore store = TPAStore.current();
		String named = store.storeTPA(tpa("TPAStoreTest Unique"));
		String unnamed = store.storeTPA(tpa(null));
		try {
			// A second agreement with the same sender, receiver and ID is refused with message
			// 5030, and a second unnamed one is refused too.
			DatastoreException e = assertThrows(DatastoreException.class, () -> store.storeTPA(tpa("TPAStoreTest Unique")));
			assertEquals(clientFormat(2, 5030), e.getMessage());
			assertThrows(DatastoreException.class, () -> store.storeTPA(tpa(null)));
			assertEquals(unnamed, store.getTPA(TNTest.self(), TNTest.partner(), null).getTPAID());
			// Swapping sender and receiver finds nothing, so direction is part of the key.
			assertNull(store.getTPA(TNTest.partner(), TNTest.self(), "TPAStoreTest Unique"));
		} finally {
			// The ID that was never stored adds nothing to the count, hence 2 for three IDs.
			assertEquals(2, store.removeTPAByID(new String[] { named, unnamed, "TPAStoreTestNone" }));
		}
	}

	@Test
	void updateAuditWithALineLongerThanTheColumnIsLoggedInParts() throws Exception {
		TPA before = tpa("TPAStoreTest Audit"), after = tpa("TPAStoreTest Audit");
		before.setDescription("short");
		after.setDescription("x".repeat(6000));
		try {
			// A 6000-character description is longer than the audit column; the entry is expected
			// to be split over at least two ActivityLog rows within 20 seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> TPA.logTPAUpdate(before, after, "TPAStoreTest Audit"));
			assertTrue(TNTest.count("SELECT COUNT(*) FROM ActivityLog WHERE EntryClass = 'TPAStoreTest Audit'") >= 2);
		} finally {
			TNTest.execute("DELETE FROM ActivityLog WHERE EntryClass = 'TPAStoreTest Audit'");
		}
	}
}
