/*
 * Registers a service that counts its concurrent runs and blocks on a latch, then feeds held jobs
 * to a JobQueue to check that it caps how many run at once, queues a bounded number and refuses
 * the next one.
 */
package com.wm.app.tn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.TNTest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JobQueueTest {

	/**
	 * release opens once for every held job; running counts jobs inside the service now, most the
	 * highest count seen, done the finished ones.
	 */
	private static final CountDownLatch release = new CountDownLatch(1);
	private static final AtomicInteger running = new AtomicInteger(), most = new AtomicInteger(), done = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		Service.register("misc.test:held", p -> {
			most.accumulateAndGet(running.incrementAndGet(), Math::max);
			release.await();
			running.decrementAndGet();
			done.incrementAndGet();
			return p;
		});
	}

	@Test
	void throttlesAndRefusesWhenFull() throws Exception {
		JobQueue q = new JobQueue(2, 3, 1);
		for (int i = 0; i < 3; i++) {
			q.addJob(new TNServiceThread("misc.test:held", null));
			assertEquals(0, (int) ClusterSyncUtilTest.await(q::getWaiting, 0));
		}
		// Both running jobs are blocked on the latch, so exactly two are in progress.
		assertEquals(2, (int) ClusterSyncUtilTest.await(running::get, 2));
		// the third job waits for a place; two more fill the queue (maxWaiting - 1)
		q.addJob(new TNServiceThread("misc.test:held", null));
		q.addJob(new TNServiceThread("misc.test:held", null));
		// With the queue full, the next job is refused with an exception.
		assertThrows(Exception.class, () -> q.addJob(new TNServiceThread("misc.test:held", null)));
		assertEquals(2, q.getWorking());
		release.countDown();
		assertEquals(5, (int) ClusterSyncUtilTest.await(done::get, 5));
		// After the release all five finish, and no more than two ever ran at once.
		assertEquals(2, most.get());
		assertEquals(0, (int) ClusterSyncUtilTest.await(q::getWorking, 0));
	}
}
