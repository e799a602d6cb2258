/*
 * Checks the database store of partner delivery suspensions. Before saving, suspension() adds two
 * one-time host schedules at 10:00 GMT, the start on 2099/01/01 and the end on 2099/01/02. It then
 * saves the suspension under a fresh Counter id for the test partner. Tests then read, flag,
 * rename, list and delete suspensions through the store, deleting what they created.
 */
package com.zallador.app.tn.scheduler.persist.deliverysuspend;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.ValuesEmulator;
import com.zallador.app.tn.scheduler.core.Scheduler;
import com.zallador.app.tn.scheduler.core.SchedulerFactory;
import com.zallador.app.tn.scheduler.core.impl.IntServerScheduler;
import com.zallador.app.tn.scheduler.core.impl.IntServerSchedulerData;
import com.zallador.app.tn.scheduler.deliverysuspend.DeliverySuspendData;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Partner delivery suspensions: their start and end scheduled on the host, the suspension stored in TN's database. */
class DeliverySuspendDbStoreTest {

	private static final DeliverySuspendPersistStore store = DeliverySuspendPersistFactory.getDefaultPersistStore();
	private static final Scheduler scheduler = SchedulerFactory.getDefaultScheduler();

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/**
	 * Adds the schedule to the host before returning it, so the suspension refers to a schedule id
	 * that exists.
	 */
	private static IntServerSchedulerData once(String date) throws Exception {
		IntServerSchedulerData d = new IntServerSchedulerData();
		d.setIData(IntServerScheduler.getPreparedData());
		ValuesEmulator.put(d.getIData(), "type", "once");
		ValuesEmulator.put(d.getIData(), "service", "wm.tn.test:none");
		d.setDate(date);
		d.setTime("10:00:00");
		scheduler.addSchedule(d);
		return d;
	}

	private static DeliverySuspendData suspension(String name, int status) throws Exception {
		DeliverySuspendData data = new DeliverySuspendData();
		data.setId(Counter.next());
		data.setName(name);
		data.setPartnertId(TNTest.partner());
		data.setStatus(status);
		data.setDeliverySuspended(false);
		data.setSchedulerData(once("2099/01/01"));
		data.setEndSchedulerData(once("2099/01/02"));
		data.setTimeZone("Etc/GMT");
		data.setCancelSuspension(false);
		store.save(data);
		return data;
	}

	/**
	 * Keeps only names starting with Suspend, so other suspensions of the partner do not disturb
	 * the lists compared below.
	 */
	private static String[] names(DeliverySuspendData[] all) {
		return Arrays.stream(all).map(DeliverySuspendData::getName).filter(n -> n.startsWith("Suspend")).toArray(String[]::new);
	}

	@Test
	void aSuspensionIsScheduledAndStored() throws Exception {
		DeliverySuspendData data = suspension("Suspend Holiday", 1);
		DeliverySuspendData read = store.view(data.getId());
		assertEquals("Suspend Holiday", read.getName());
		// The end schedule comes back with the same host schedule id.
		assertEquals(data.getEndSchedulerData().getScheduleId(), read.getEndSchedulerData().getScheduleId());

		store.changeDeliverySuspended(data.getId(), true);
		assertTrue(store.view(data.getId()).getDeliverySuspended());
		store.delete(data.getId());
		// After delete, view returns null rather than failing.
		assertNull(store.view(data.getId()));
	}

	@Test
	void namesAreUniquePerPartnerAndListedByStatus() throws Exception {
		DeliverySuspendData a = suspension("Suspend A", 1), b = suspension("Suspend B", 0);
		try {
			// A second save with a taken name for the same partner fails with 4007 naming it.
			assertEquals(SystemLog2.serverFormat(0, 4007, "Suspend A"),
					assertThrows(DeliverySuspendPersistException.class, () -> suspension("Suspend A", 1)).getMessage());
			DeliverySuspendData renamed = store.view(b.getId());
			renamed.setName("Suspend A");
			// Renaming B to A through update is refused the same way.
			assertEquals(SystemLog2.serverFormat(0, 4007, "Suspend A"),
					assertThrows(DeliverySuspendPersistException.class, () -> store.update(renamed)).getMessage());

			assertArrayEquals(new String[] { "Suspend A", "Suspend B" }, names(store.getAll(TNTest.partner())));
			// Only A was saved with status 1; after B is changed to 1, both are listed.
			assertArrayEquals(new String[] { "Suspend A" }, names(store.getSchedulesByStatus(TNTest.partner(), 1)));
			store.changeStatus(b.getId(), 1);
			assertArrayEquals(new String[] { "Suspend A", "Suspend B" }, names(store.getSchedulesByStatus(TNTest.partner(), 1)));
		} finally {
			store.delete(a.getId());
			store.delete(b.getId());
		}
	}
}
