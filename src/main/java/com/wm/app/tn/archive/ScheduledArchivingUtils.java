package com.wm.app.tn.archive;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.ArchiveOperations;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.delivery.DeliverySchedule;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scheduled archiving: each scheduled archival service with a schedule gets an
 * Integration Server scheduler task (pub.scheduler) that runs TN's service
 * {@link #RUN_SERVICE} with "archSvcName" set to the service's name.
 */
public class ScheduledArchivingUtils {

	/** scheduleArchivalSvc actions */
	public static final int SCHEDULE = 0;
	public static final int RESCHEDULE = 1;
	public static final int REMOVE = 2;
	public static final int SUSPEND = 3;
	public static final int RESUME = 4;

	/** TN's service that the scheduler tasks run. */
	public static final String RUN_SERVICE = "wm.tn.archive:runScheduledArchival";

	private static final String SCHEDULER = "pub.scheduler";

	/** archival service name to the ID of its scheduler task */
	private static final Map<String, String> tasks = new ConcurrentHashMap<String, String>();

	/** Registers {@link #RUN_SERVICE} with the host; called at TN's start. */
	public static void register() {
		Service.register(RUN_SERVICE, ScheduledArchivingUtils::runArchivalSvc);
	}

	/** True when a scheduler task runs the archival service. */
	public static boolean scheduled(String archSvcName) {
		return archSvcName != null && tasks.containsKey(archSvcName);
	}

	/**
	 * Schedules (SCHEDULE), reschedules (RESCHEDULE), cancels (REMOVE), suspends
	 * (SUSPEND) or resumes (RESUME) the scheduler task of the archival service.
	 */
	public static void scheduleArchivalSvc(ScheduledArchivalService archSvc, int action) throws DatastoreException {
		String name = archSvc.getName();
		String taskID = tasks.get(name);
		try {
			switch (action) {
			case SCHEDULE:
			case RESCHEDULE:
				if (taskID != null)
					invokeTask("cancelTask", taskID);
				setTask(name, null);
				String newID = addTask(archSvc);
				if (newID != null) {
					setTask(name, newID);
					SystemLog2.logInfo(0, action == SCHEDULE ? 2237 : 2241, name);
				}
				break;
			case REMOVE:
				if (taskID == null)
					break;
				invokeTask("cancelTask", taskID);
				setTask(name, null);
				SystemLog2.logInfo(0, 2238, name);
				break;
			case SUSPEND:
			case RESUME:
				if (taskID == null)
					break;
				invokeTask(action == SUSPEND ? "suspendTask" : "resumeTask", taskID);
				SystemLog2.logInfo(0, action == SUSPEND ? 2239 : 2240, name);
				break;
			default:
				throw new IllegalArgumentException(Integer.toString(action));
			}
		} catch (DatastoreException e) {
			throw e;
		} catch (Exception e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2246, name), e);
		}
	}

	/** Adds the scheduler task of the service; returns its ID, or null when the service has no schedule. */
	private static String addTask(ScheduledArchivalService archSvc) throws Exception {
		validateSchedule(archSvc);
		DeliverySchedule sched = archSvc.getSchedule();
		if (sched == null || sched.getType() == null)
			return null;

		IData pipe = IDataUtil.deepClone(sched.getIData());
		ValuesEmulator.remove(pipe, "type");
		ValuesEmulator.put(pipe, "service", RUN_SERVICE);
		IData inputs = IDataFactory.create();
		ValuesEmulator.put(inputs, "archSvcName", archSvc.getName());
		ValuesEmulator.put(inputs, "deletemaxtsPro", archSvc.getDeletemaxtsPro());
		ValuesEmulator.put(inputs, "deletemaxtsArchival", archSvc.getDeletemaxtsArchival());
		ValuesEmulator.put(pipe, "inputs", inputs);
		String svc;
		if (DeliverySchedule.TYPE_REPEAT.equals(sched.getType())) {
			svc = "addRepeatingTask";
			ValuesEmulator.put(pipe, "interval", Long.toString(Long.parseLong(sched.getInterval().trim()) * 60));
		} else if (DeliverySchedule.TYPE_COMPLEX.equals(sched.getType())) {
			svc = "addComplexTask";
		} else {
			svc = "addOneTimeTask";
			ValuesEmulator.put(pipe, "date", sched.getStartDate());
			ValuesEmulator.put(pipe, "time", sched.getStartTime());
		}
		IData out = Service.doInvoke(SCHEDULER, svc, pipe);
		return ValuesEmulator.getString(out != null ? out : pipe, "taskID");
	}

	private static void invokeTask(String svc, String taskID) throws Exception {
		IData pipe = IDataFactory.create();
		ValuesEmulator.put(pipe, "taskID", taskID);
		Service.doInvoke(SCHEDULER, svc, pipe);
	}

	/** Records (or, for a null task ID, forgets) the task of the service and tells the cluster. */
	private static void setTask(String archSvcName, String taskID) {
		IData input = IDataFactory.create();
		ValuesEmulator.put(input, "archSvcName", archSvcName);
		ValuesEmulator.put(input, "taskID", taskID);
		updateArchiveSched(input);
		ClusterSyncUtil.notifyChange(ClusterSyncUtil.ARCHIVE_SCHED_CHANGE, input);
	}

	/** Applies a change of an archival service's scheduler task ("archSvcName", "taskID"; no task ID when cancelled). */
	public static void updateArchiveSched(IData input) {
		String name = ValuesEmulator.getString(input, "archSvcName");
		String taskID = ValuesEmulator.getString(input, "taskID");
		if (name == null)
			return;
		if (taskID == null)
			tasks.remove(name);
		else
			tasks.put(name, taskID);
	}

	/**
	 * The scheduler task's work: archives or deletes, as the stored service
	 * says, the documents older than its number of days.
	 */
	private static IData runArchivalSvc(IData pipe) throws Exception {
		String name = ValuesEmulator.getString(pipe, "archSvcName");
		ScheduledArchivalService svc = name == null ? null : ScheduledArchivalOperations.selectByName(name);
		if (svc == null) {
			SystemLog2.logWarning(0, 2243, name);
			return pipe;
		}
		Timestamp thresh = new Timestamp(System.currentTimeMillis() - (long) (svc.getAfterDays() * 86400000L));
		ScheduledArchivalOptions options = svc.getOptions();
		int rows = ArchiveOperations.process(svc.getActionType().trim().toUpperCase(), thresh, svc.getDocTypeID(),
				svc.getSenderID(), svc.getReceiverID(), svc.getProcessingStatus(), svc.getUserStatus(),
				options == null ? null : options.getIData(), name, svc.getBackOffTime(), svc.getMaxRows(),
				svc.getBatchSize(), svc.getDeletionType(), (Timestamp) ValuesEmulator.get(pipe, "deletemaxtsPro"),
				(Timestamp) ValuesEmulator.get(pipe, "deletemaxtsArchival"));
		ValuesEmulator.put(pipe, "rows", Integer.toString(rows));
		return pipe;
	}

	/**
	 * Checks the schedule of the service: date and time formats, the interval
	 * of a repeating schedule, an end after the start and in the future, and a
	 * one-time schedule in the future. A service without a schedule (or without
	 * a schedule type) passes: it is not scheduled.
	 */
	public static void validateSchedule(ScheduledArchivalService archSvc) throws DatastoreException {
		DeliverySchedule sched = archSvc.getSchedule();
		if (sched == null || sched.getType() == null) {
			SystemLog2.log(8, 0, sched == null ? 2213 : 2214);
			return;
		}
		boolean once = DeliverySchedule.TYPE_ONCE.equals(sched.getType());
		Date start = timestamp(sched.getStartDate(), sched.getStartTime(), once ? 2225 : 2226, once ? 2228 : 2229);
		if (sched.getEndTime() != null && sched.getEndDate() == null)
			throw new DatastoreException(SystemLog2.clientFormat(0, 2232));
		Date end = timestamp(sched.getEndDate(), sched.getEndTime(), 2227, 2230);
		Date now = new Date();
		if (once && start != null && start.before(now))
			throw new DatastoreException(SystemLog2.clientFormat(0, 2231));
		if (end != null && end.before(now))
			throw new DatastoreException(SystemLog2.clientFormat(0, 2233));
		if (end != null && start != null && end.before(start))
			throw new DatastoreException(SystemLog2.clientFormat(0, 2234));
		if (DeliverySchedule.TYPE_REPEAT.equals(sched.getType())) {
			String interval = sched.getInterval();
			if (interval == null || interval.trim().length() == 0)
				throw new DatastoreException(SystemLog2.clientFormat(0, 2220));
			long minutes;
			try {
				minutes = Long.parseLong(interval.trim());
			} catch (NumberFormatException e) {
				throw new DatastoreException(SystemLog2.clientFormat(0, 2221), e);
			}
			if (minutes <= 0)
				throw new DatastoreException(SystemLog2.clientFormat(0, 2222));
		}
	}

	/** The date (YYYY/MM/DD) and time (hh:mm:ss, midnight when absent), or null without a date. */
	private static Date timestamp(String date, String time, int dateLabel, int timeLabel) throws DatastoreException {
		if (date == null || date.trim().length() == 0)
			return null;
		if (time == null || time.trim().length() == 0)
			time = "00:00:00";
		if (!valid("yyyy/MM/dd", date))
			throw new DatastoreException(SystemLog2.clientFormat(0, 2223, SystemLog2.clientFormat(0, dateLabel)));
		if (!valid("HH:mm:ss", time))
			throw new DatastoreException(SystemLog2.clientFormat(0, 2224, SystemLog2.clientFormat(0, timeLabel)));
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			f.setLenient(false);
			return f.parse(date.trim() + " " + time.trim());
		} catch (ParseException e) {
			throw new DatastoreException(SystemLog2.clientFormat(0, 2235), e);
		}
	}

	private static boolean valid(String pattern, String value) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			f.parse(value.trim());
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
