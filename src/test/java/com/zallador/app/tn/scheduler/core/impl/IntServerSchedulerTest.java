/*
 * Checks the scheduler that passes schedules to the host. Each schedule starts from
 * IntServerScheduler.getPreparedData() with a type and service set by schedule(). The default
 * scheduler then adds, views, suspends, resumes and cancels it by the id addSchedule returns.
 * changeDateTimeToServerTz rewrites a schedule's date, time or hours from the client's zone into
 * the server's default zone, and the expected values are computed with SimpleDateFormat.
 */
package com.zallador.app.tn.scheduler.core.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.zallador.app.tn.scheduler.core.Scheduler;
import com.zallador.app.tn.scheduler.core.SchedulerException;
import com.zallador.app.tn.scheduler.core.SchedulerFactory;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Schedules kept by the host's pub.scheduler services, through IntServerScheduler. */
class IntServerSchedulerTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/**
	 * Builds a schedule of the given type, possibly null, that runs wm.tn.test:tick.
	 */
	private static IntServerSchedulerData schedule(String type) {
		IntServerSchedulerData d = new IntServerSchedulerData();
		d.setIData(IntServerScheduler.getPreparedData());
		ValuesEmulator.put(d.getIData(), "type", type);
		ValuesEmulator.put(d.getIData(), "service", "wm.tn.test:tick");
		return d;
	}

	@Test
	void aRepeatingTaskIsHandedToTheHostUntilCancelled() throws Exception {
		Scheduler scheduler = SchedulerFactory.getDefaultScheduler();
		IntServerSchedulerData repeat = schedule("repeat");
		ValuesEmulator.put(repeat.getIData(), "interval", "60");
		String id = scheduler.addSchedule(repeat);
		assertTrue(scheduler.isSchedulePresent(id));
		IData held = scheduler.viewSchedule(id).getIData();
		assertEquals("repeat", ValuesEmulator.getString(held, "type"));
		assertEquals("wm.tn.test:tick", ValuesEmulator.getString(held, "service"));
		assertEquals("60", ValuesEmulator.getString(held, "interval"));
		// Suspend and resume are called on the live schedule before it is cancelled, after which
		// the id is no longer present.
		scheduler.suspendSchedule(id);
		scheduler.resumeSchedule(id);
		scheduler.cancelSchedule(id);
		assertFalse(scheduler.isSchedulePresent(id));
	}

	@Test
	void schedulesAreCheckedAndMovedToTheServerTimeZone() throws Exception {
		Scheduler scheduler = SchedulerFactory.getDefaultScheduler();
		// A null schedule and a null type fail with 1008 naming the missing part; an unknown id
		// fails with 26003.
		assertEquals(SystemLog2.serverFormat(2, 1008, "schedulerData"), assertThrows(SchedulerException.class, () -> scheduler.addSchedule(null)).getMessage());
		IntServerSchedulerData once = schedule(null);
		assertEquals(SystemLog2.serverFormat(2, 1008, "type"), assertThrows(SchedulerException.class, () -> scheduler.addSchedule(once)).getMessage());
		assertEquals(SystemLog2.serverFormat(2, 26003), assertThrows(SchedulerException.class, () -> scheduler.cancelSchedule("no-such-task")).getMessage());

		ValuesEmulator.put(once.getIData(), "type", "once");
		once.setDate("2099/12/31");
		once.setTime("23:30:00");
		// Etc/GMT-2 is UTC+2, so on a UTC server 23:30 on 2099/12/31 becomes 21:30 the same day.
		scheduler.changeDateTimeToServerTz("Etc/GMT-2", once);
		SimpleDateFormat client = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		client.setTimeZone(TimeZone.getTimeZone("Etc/GMT-2"));
		// The expected text parses the client time in UTC+2 and formats it in the JVM's default
		// zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(client.parse("2099/12/31 23:30:00")), once.getDate() + " " + once.getTime());
		// The memento keeps the time as it was before the conversion.
		assertEquals("23:30:00", ((IntServerSchedulerData) once.getMemento()).getTime());
		String id = scheduler.addSchedule(once);
		// The host stores the converted date, not the client's.
		assertEquals(once.getDate(), ValuesEmulator.getString(scheduler.viewSchedule(id).getIData(), "date"));
		scheduler.cancelSchedule(id);
	}

	@Test
	void aComplexScheduleKeepsEachOfItsHoursInTheServerTimeZone() throws Exception {
		IntServerSchedulerData complex = schedule("complex");
		complex.setStartDate("2099/06/10");
		// Hours 1 and 5 at UTC+2 become 23 of the day before and 3 on a UTC server; each hour is
		// converted on its own.
		complex.setHours(new String[] { "1", "5" });
		complex.setMinutes(new String[] { "0" });
		SchedulerFactory.getDefaultScheduler().changeDateTimeToServerTz("Etc/GMT-2", complex);
		SimpleDateFormat client = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		client.setTimeZone(TimeZone.getTimeZone("Etc/GMT-2"));
		SimpleDateFormat hour = new SimpleDateFormat("HH");
		assertArrayEquals(new String[] { hour.format(client.parse("2099/06/10 01:00:00")), hour.format(client.parse("2099/06/10 05:00:00")) },
				complex.getHours());
	}
}
