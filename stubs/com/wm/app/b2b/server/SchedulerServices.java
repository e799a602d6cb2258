// Stand-in for the Integration Server's scheduler services pub.scheduler:*, on a timer thread of
// this JVM. Tasks run "service" with a copy of "inputs" as "runAsUser" (default Administrator):
// one-time tasks at "date" (yyyy/MM/dd) "time" (HH:mm:ss), then they are gone; repeating tasks
// every "interval" seconds from startDate/startTime (default now); complex tasks at each minute that
// matches the lists months (1-12), daysOfMonth, daysOfWeek (1 = Sunday), hours and minutes (an
// empty list matches all), between startDate/startTime and endDate/endTime. add*Task and
// update*Task put "taskID" into the pipeline; getTaskInfo puts "type" (once, repeat, complex), the
// service, inputs and oneTimeTaskInfo, repeatingTaskInfo or complexTaskInfo; getTaskIDs "taskIDs".
// A suspended task keeps its schedule but does not run.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class SchedulerServices {

	private static final String[] TYPES = { "once", "repeat", "complex" };
	private static final String[] INFO = { "oneTimeTaskInfo", "repeatingTaskInfo", "complexTaskInfo" };
	private static final String[] KINDS = { "OneTime", "Repeating", "Complex" };

	private static final class Task {
		final String id;
		int kind;
		IData spec;
		boolean suspended;
		ScheduledFuture<?> next;

		Task(String id) {
			this.id = id;
		}
	}

	private static final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "pub.scheduler");
		t.setDaemon(true);
		return t;
	});

	static void register() {
		for (int k = 0; k < 3; k++) {
			int kind = k;
			Service.register("pub.scheduler:add" + KINDS[k] + "Task", p -> set(new Task(UUID.randomUUID().toString().replace("-", "")), kind, p));
			Service.register("pub.scheduler:update" + KINDS[k] + "Task", p -> set(task(p), kind, p));
		}
		Service.register("pub.scheduler:cancelTask", p -> {
			Task t = task(p);
			tasks.remove(t.id);
			t.next.cancel(false);
			return p;
		});
		Service.register("pub.scheduler:suspendTask", p -> {
			task(p).suspended = true;
			return p;
		});
		Service.register("pub.scheduler:resumeTask", p -> {
			task(p).suspended = false;
			return p;
		});
		Service.register("pub.scheduler:getTaskInfo", p -> {
			Task t = task(p);
			ValuesEmulator.put(p, "type", TYPES[t.kind]);
			ValuesEmulator.put(p, "service", ValuesEmulator.get(t.spec, "service"));
			ValuesEmulator.put(p, "inputs", ValuesEmulator.get(t.spec, "inputs"));
			ValuesEmulator.put(p, INFO[t.kind], IDataUtil.clone(t.spec));
			return p;
		});
		Service.register("pub.scheduler:getTaskIDs", p -> {
			ValuesEmulator.put(p, "taskIDs", tasks.keySet().toArray(new String[0]));
			return p;
		});
	}

	private static Task task(IData p) throws ServiceException {
		Task t = tasks.get(String.valueOf(ValuesEmulator.getString(p, "taskID")));
		if (t == null)
			throw new ServiceException("Scheduler task " + ValuesEmulator.getString(p, "taskID") + " not found");
		return t;
	}

	/** Gives the task its (new) schedule and puts it on the timer. */
	private static synchronized IData set(Task t, int kind, IData p) throws Exception {
		if (ValuesEmulator.getString(p, "service") == null)
			throw new ServiceException("\"service\" is required");
		IData spec = IDataUtil.clone(p);
		ValuesEmulator.remove(spec, "taskID");
		String start = ValuesEmulator.getString(spec, "startDate");
		if (kind == 1 && (start == null || start.trim().isEmpty())) { // repeats from now on, not from each run
			String[] now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis() + 999).split(" ");
			ValuesEmulator.put(spec, "startDate", now[0]);
			ValuesEmulator.put(spec, "startTime", now[1]);
		}
		long at = next(kind, spec, System.currentTimeMillis() - 1);
		if (at < 0)
			throw new ServiceException("The schedule of task " + t.id + " never runs");
		if (t.next != null)
			t.next.cancel(false);
		t.kind = kind;
		t.spec = spec;
		tasks.put(t.id, t);
		plan(t, at);
		ValuesEmulator.put(p, "taskID", t.id);
		return p;
	}

	private static void plan(Task t, long at) {
		t.next = timer.schedule(() -> run(t), Math.max(0, at - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
	}

	private static void run(Task t) {
		if (!t.suspended) {
			IData in = (IData) ValuesEmulator.get(t.spec, "inputs");
			String user = ValuesEmulator.getString(t.spec, "runAsUser");
			InvokeState.setCurrentUser(UserManager.getUser(user == null ? "Administrator" : user));
			try {
				Service.invoke(ValuesEmulator.getString(t.spec, "service"), in == null ? IDataFactory.create() : IDataUtil.clone(in));
			} catch (Exception e) {
				ServerAPI.logError(e);
			}
		}
		synchronized (SchedulerServices.class) {
			if (tasks.get(t.id) != t || t.next.isCancelled())
				return;
			long at = -1;
			try {
				at = t.kind == 0 ? -1 : next(t.kind, t.spec, System.currentTimeMillis());
			} catch (ParseException e) {
				ServerAPI.logError(e);
			}
			if (at < 0)
				tasks.remove(t.id);
			else
				plan(t, at);
		}
	}

	/** The first time after "after" that the schedule runs, or -1 when it runs no more. */
	private static long next(int kind, IData s, long after) throws ParseException {
		long end = time(s, "endDate", "endTime", Long.MAX_VALUE);
		if (kind == 0)
			return time(s, "date", "time", after + 1);
		long start = time(s, "startDate", "startTime", after + 1);
		if (kind == 1) {
			long interval = 1000L * Long.parseLong(ValuesEmulator.getString(s, "interval").trim());
			long at = start > after ? start : start + ((after - start) / interval + 1) * interval;
			return at <= end ? at : -1;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Math.max(after, start - 1));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, 1);
		for (int i = 0; i < 10000 && c.getTimeInMillis() <= end; i++) {
			if (!in(s, "months", c.get(Calendar.MONTH) + 1) || !in(s, "daysOfMonth", c.get(Calendar.DAY_OF_MONTH))
					|| !in(s, "daysOfWeek", c.get(Calendar.DAY_OF_WEEK))) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
			} else if (!in(s, "hours", c.get(Calendar.HOUR_OF_DAY))) {
				c.add(Calendar.HOUR_OF_DAY, 1);
				c.set(Calendar.MINUTE, 0);
			} else if (!in(s, "minutes", c.get(Calendar.MINUTE))) {
				c.add(Calendar.MINUTE, 1);
			} else {
				return c.getTimeInMillis();
			}
		}
		return -1;
	}

	private static boolean in(IData s, String key, int value) {
		String[] list = ValuesEmulator.getStringArray(s, key);
		return list == null || list.length == 0 || Arrays.stream(list).anyMatch(v -> Integer.parseInt(v.trim()) == value);
	}

	private static long time(IData s, String dateKey, String timeKey, long dflt) throws ParseException {
		String date = ValuesEmulator.getString(s, dateKey);
		if (date == null || date.trim().isEmpty())
			return dflt;
		String time = ValuesEmulator.getString(s, timeKey);
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date.trim() + " " + (time == null ? "00:00:00" : time.trim())).getTime();
	}
}
