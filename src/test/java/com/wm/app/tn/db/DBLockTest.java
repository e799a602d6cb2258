/*
 * Checks DBLock, a lock kept as rows in the DBLock table: a second taker of the same id waits
 * until the holder releases or the hold time runs out, and taking a lock fails without an id or
 * while tn.db.readonly is set.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;

import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 18: cluster locks held in the database. */
class DBLockTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void aTakenLockWaitsForItsReleaseOrExpiry() throws Exception {
		// nanoTime keeps the id apart from rows that other runs may have left.
		String id = "Lock test " + System.nanoTime();
		DBLock mine = new DBLock(id, 60000, "mine");
		mine.aquire();
		// The competing aquire blocks, so it runs on another thread; the SQLException is wrapped
		// because the lambda cannot throw it.
		CompletableFuture<Void> other = CompletableFuture.runAsync(() -> {
			try {
				new DBLock(id, 60000, "other").aquire();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
		Thread.sleep(500);
		assertFalse(other.isDone());
		mine.release();
		// Once mine is released, the waiter must finish within five seconds, and its own row with
		// the name "other" must then exist.
		other.get(5, TimeUnit.SECONDS);
		assertEquals(1, TNTest.count("SELECT COUNT(*) FROM DBLock WHERE LockID = '" + id + "' AND LockName = 'other'"));
		// A lock built from the id alone, with no hold time and no name, releases the row that
		// "other" took.
		new DBLock(id, 0, null).release();

		DBLock shortLived = new DBLock(id, 300, "short");
		shortLived.aquire();
		long start = System.currentTimeMillis();
		// With a hold time of 300 ms, this aquire waits for short to run out; 250 ms rather than
		// 300 leaves room for timer granularity.
		new DBLock(id, 300, "next").aquire();
		assertTrue(System.currentTimeMillis() - start >= 250);
		shortLived.release();
		// A single release leaves no row for the id, even though "next" took it over.
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM DBLock WHERE LockID = '" + id + "'"));
	}

	@Test
	void noLockWithoutAnIdOrOnAReadOnlyDatabase() throws Exception {
		assertThrows(SQLException.class, () -> new DBLock(null, 1000, "none").aquire());
		// The property is set only around these calls and is cleared in finally, so that other
		// tests do not run read-only.
		System.setProperty("tn.db.readonly", "true");
		try {
			assertThrows(SQLException.class, () -> new DBLock("Lock test read-only", 1000, "ro").aquire());
			assertThrows(SQLException.class, () -> new DBLock("Lock test read-only", 1000, "ro").release());
		} finally {
			System.clearProperty("tn.db.readonly");
		}
	}
}
