/*
 * Checks that TNAssetUpdateChecker tracks reads per session. Once the current session has read an
 * asset, another session may not write that asset type and ID. That lasts until the reading
 * session completes its write or the tracking table is cleared. otherMayWrite runs a single check
 * as a second session by swapping the invoke state's current session and restoring it afterwards.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;
import static com.wm.app.tn.db.TNAssetUpdateChecker.*;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Session;
import com.wm.app.tn.TNTest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 18: optimistic concurrency on assets, per session and user. */
class TNAssetUpdateCheckerTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/** Whether the other session may write the asset. */
	private static boolean otherMayWrite(Session other, int type, String id) throws Exception {
		Session mine = InvokeState.getCurrentSession();
		InvokeState.setCurrentSession(other);
		try {
			return isWriteAllowed(type, id);
		} finally {
			// Restored in finally so that a failing check never leaves the test thread running as
			// the other session.
			InvokeState.setCurrentSession(mine);
		}
	}

	@Test
	void anotherSessionsReadRefusesTheWriteUntilItsWriteCompletes() throws Exception {
		String partner = TNTest.partner();
		Session other = new Session("other");
		readComplete(PARTNER, partner);
		readComplete(PARTNER, "no such partner");
		assertTrue(isWriteAllowed(PARTNER, partner));
		assertFalse(otherMayWrite(other, PARTNER, partner));
		assertTrue(otherMayWrite(other, PARTNER, "no such partner"));
		assertTrue(otherMayWrite(other, DOCTYPE, partner));
		assertFalse(otherMayWrite(other, 9, partner));
		System.setProperty("tn.db.assets.optimisticconcurrency", "false");
		try {
			assertTrue(otherMayWrite(other, PARTNER, partner));
		} finally {
			System.clearProperty("tn.db.assets.optimisticconcurrency");
		}
		writeComplete(PARTNER, partner);
		assertTrue(otherMayWrite(other, PARTNER, partner));

		readComplete(PARTNER, partner);
		// The pause puts time between the recorded read and clear(), so that with a clear-table
		// time of 0 the read has already expired when the table is cleared.
		Thread.sleep(5);
		System.setProperty("tn.db.assets.optimisticconcurrency.cleartabletime", "0");
		try {
			clear();
		} finally {
			System.clearProperty("tn.db.assets.optimisticconcurrency.cleartabletime");
		}
		assertTrue(otherMayWrite(other, PARTNER, partner));
	}
}
