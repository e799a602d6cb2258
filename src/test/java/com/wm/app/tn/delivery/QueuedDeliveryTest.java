/*
 * Exercises delivery queues. queue() builds a queue whose schedule names the Primary HTTP service,
 * with an optional type and interval. Tasks are queued on it for documents from
 * GuaranteedDeliveryTest, then dequeued, reset and checked for a dependency message through
 * QueueOperations and QueuingUtils. The queue is also scheduled in the host's scheduler. Queue
 * names end with System.nanoTime(), so each run works on a queue of its own.
 */
package com.wm.app.tn.delivery;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: delivery queues, and the tasks queued on them. */
class QueuedDeliveryTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	private static DeliveryQueue queue(String name, String type, String interval) {
		IData sched = IDataFactory.create();
		ValuesEmulator.put(sched, "service", "Primary HTTP");
		ValuesEmulator.put(sched, "type", type);
		ValuesEmulator.put(sched, "interval", interval);
		DeliveryQueue q = new DeliveryQueue();
		q.setQueueName(name);
		q.setSchedule(new DeliverySchedule());
		q.getSchedule().setIData(sched);
		return q;
	}

	@Test
	void queuedTasksAreDequeuedOldestOrGivenFirstAndResetAtStart() throws Exception {
		String name = "Queue test " + System.nanoTime();
		assertTrue(QueueOperations.insert(queue(name, null, null)));
		DeliveryJob first = DeliveryUtils.createQueuedJob(GuaranteedDeliveryTest.document("<q n='1'/>"), name);
		DeliveryJob second = DeliveryUtils.createQueuedJob(GuaranteedDeliveryTest.document("<q n='2'/>"), name);
		for (DeliveryJob job : new DeliveryJob[] { first, second }) {
			assertTrue(DeliveryStore.insertJob(job));
			// The pause gives the two tasks different times, so the oldest-first order below is
			// fixed.
			Thread.sleep(5);
		}
		assertArrayEquals(new String[] { first.getJobId(), second.getJobId() }, QueueOperations.getQueuedJobs(name));
		// Dequeuing by task ID takes the second task out of turn, so the oldest one left is the
		// first.
		assertEquals(second.getJobId(), QueueOperations.dequeueJobWithTaskId(name, second.getJobId()).getJobId());
		GuaranteedJob oldest = DeliveryStore.dequeueOldestJob(name);
		assertEquals(first.getJobId(), oldest.getJobId());
		assertTrue(oldest.isDelivering());
		assertEquals("Primary HTTP", oldest.getService().getName());
		assertEquals("<q n='1'/>", new String(oldest.getBizDocEnvelope().getContentBytes(), "UTF-8"));
		// Both tasks are now DELIVERING, so nothing is left to dequeue even though both rows still
		// belong to the queue.
		assertNull(QueueOperations.dequeueOldestJob(name));
		assertEquals(2, TNTest.count("SELECT COUNT(*) FROM DeliveryJob WHERE QueueName = '" + name
				+ "' AND JobStatus = 'DELIVERING'"));

		// The reset puts DELIVERING tasks back in the queue; while they wait, the queue reports a
		// dependency message, which is gone once both tasks have been updated.
		QueueOperations.resetDeliveringStatus();
		assertEquals(2, QueueOperations.getQueuedJobs(name).length);
		assertNotNull(QueuingUtils.getQueueDependencyMsg(name));
		for (DeliveryJob job : new DeliveryJob[] { first, second })
			QueuingUtils.updateStatus(job, true);
		assertNull(QueuingUtils.getQueueDependencyMsg(name));
		assertTrue(QueueOperations.delete(name));
		assertThrows(IllegalArgumentException.class,
				() -> DeliveryUtils.createQueuedJob(GuaranteedDeliveryTest.document("<q n='3'/>"), name));
	}

	private static List<String> taskIDs() throws Exception {
		// The IDs of every task in the host's scheduler, read through pub.scheduler:getTaskIDs.
		return Arrays.asList(ValuesEmulator.getStringArray(Service.doInvoke("pub.scheduler", "getTaskIDs", null), "taskIDs"));
	}

	@Test
	void queueStateChangesCheckAndScheduleIt() throws Exception {
		String name = "Queue test " + System.nanoTime();
		DeliveryQueue q = queue(name, null, null);
		assertTrue(QueueOperations.insert(q));
		// A null answer means the state change was accepted.
		assertNull(QueueOperations.validateandUpdateQueue(q, "disabled"));
		assertEquals("disabled", QueueOperations.selectByName(name).getState());

		// For a repeating schedule whose interval is not a number, enabling answers a message and
		// leaves the stored queue disabled, with its interval unchanged.
		DeliveryQueue bad = queue(name, DeliverySchedule.TYPE_REPEAT, "often");
		bad.setState("disabled");
		assertTrue(QueueOperations.update(bad));
		assertNotNull(QueueOperations.validateandUpdateQueue(bad, "enabled"));
		DeliveryQueue stored = QueueOperations.queryByName(name)[0];
		assertEquals("disabled", stored.getState());
		assertEquals("often", stored.getSchedule().getInterval());

		DeliveryQueue good = queue(name, DeliverySchedule.TYPE_REPEAT, "5");
		// A start date in the future keeps the scheduled task from firing during the test.
		ValuesEmulator.put(good.getSchedule().getIData(), "startDate", "2099/01/01");
		good.setState("disabled");
		assertTrue(QueueOperations.update(good));
		List<String> before = taskIDs();
		assertNull(QueueOperations.validateandUpdateQueue(good, "enabled"));
		assertTrue(QueuingUtils.scheduled(name));
		List<String> added = new ArrayList<String>(taskIDs());
		added.removeAll(before);
		IData task = IDataFactory.create();
		ValuesEmulator.put(task, "taskID", added.get(0));
		// Suspending still leaves the task for getTaskInfo: it runs the queue's transport service
		// with the queue name as input, and the interval 5 is stored as 300, five minutes in
		// seconds.
		assertNull(QueueOperations.validateandUpdateQueue(good, "suspended"));
		task = Service.doInvoke("pub.scheduler", "getTaskInfo", task);
		assertEquals("wm.tn.transport:primaryHttp", ValuesEmulator.getString(task, "service"));
		assertEquals(name, ValuesEmulator.getString((IData) ValuesEmulator.get(task, "inputs"), "queue"));
		assertEquals("300", ValuesEmulator.getString((IData) ValuesEmulator.get(task, "repeatingTaskInfo"), "interval"));
		// REMOVE takes the task out of the scheduler, so the queue is no longer scheduled.
		QueuingUtils.scheduleDelivery(good, QueuingUtils.REMOVE);
		assertFalse(QueuingUtils.scheduled(name));
		assertFalse(taskIDs().contains(added.get(0)));
		assertTrue(QueueOperations.delete(name));
	}
}
