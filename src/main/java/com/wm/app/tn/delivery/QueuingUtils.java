package com.wm.app.tn.delivery;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scheduled delivery from queues: each queue with a schedule gets an
 * Integration Server scheduler task (pub.scheduler) that runs the queue's
 * delivery service with "queue" set to the queue name.
 */
public class QueuingUtils {

	/** scheduleDelivery actions */
	public static final int SCHEDULE = 0;
	public static final int RESCHEDULE = 1;
	public static final int REMOVE = 2;
	public static final int SUSPEND = 3;
	public static final int RESUME = 4;

	private static final String SCHEDULER = "pub.scheduler";

	/** queue name to the ID of its scheduler task */
	private static final Map<String, String> tasks = new ConcurrentHashMap<String, String>();

	/** True when a scheduler task delivers from the queue. */
	public static boolean scheduled(String queueName) {
		return queueName != null && tasks.containsKey(queueName);
	}

	/**
	 * Schedules (SCHEDULE), reschedules (RESCHEDULE), cancels (REMOVE), suspends
	 * (SUSPEND) or resumes (RESUME) the scheduler task of the queue.
	 */
	public static void scheduleDelivery(DeliveryQueue queue, int action) throws DeliveryException {
		String name = queue.getQueueName();
		String taskID = tasks.get(name);
		try {
			if (taskID != null && !known(taskID)) { // a one-time task that has run: the scheduler dropped it
				SystemLog2.logInfo(5, 3012, taskID);
				setTask(name, null);
				taskID = null;
			}
			switch (action) {
			case SCHEDULE:
			case RESCHEDULE:
				if (taskID != null)
					invokeTask("cancelTask", taskID);
				setTask(name, null);
				String newID = addTask(queue);
				if (newID != null) {
					setTask(name, newID);
					SystemLog2.logInfo(5, action == SCHEDULE ? 3010 : 3017, name);
				}
				break;
			case REMOVE:
				if (taskID == null) {
					SystemLog2.logInfo(5, 3020, name);
					break;
				}
				invokeTask("cancelTask", taskID);
				setTask(name, null);
				SystemLog2.logInfo(5, 3014, name);
				break;
			case SUSPEND:
			case RESUME:
				if (taskID == null) {
					SystemLog2.logInfo(5, 3018, name);
					break;
				}
				invokeTask(action == SUSPEND ? "suspendTask" : "resumeTask", taskID);
				SystemLog2.logInfo(5, action == SUSPEND ? 3015 : 3016, name);
				break;
			default:
				throw new IllegalArgumentException(Integer.toString(action));
			}
		} catch (DeliveryException e) {
			throw e;
		} catch (Exception e) {
			throw new DeliveryException(SystemLog2.clientFormat(5, 3042), e);
		}
	}

	/** Adds the scheduler task of the queue; returns its ID, or null when the queue has no schedule. */
	private static String addTask(DeliveryQueue queue) throws Exception {
		validateSchedule(queue);
		DeliverySchedule sched = queue.getSchedule();
		if (sched == null || sched.getType() == null)
			return null;
		DeliveryService ds = ServiceMgr.create().getRegisteredService(sched.getService());
		if (ds == null)
			throw new DeliveryException(SystemLog2.clientFormat(5, 1096, queue.getQueueName(), sched.getService()));

		IData pipe = IDataUtil.deepClone(sched.getIData());
		ValuesEmulator.remove(pipe, "type");
		ValuesEmulator.put(pipe, "service", ds.getIfc() + ":" + ds.getSvc());
		IData inputs = IDataFactory.create();
		ValuesEmulator.put(inputs, "queue", queue.getQueueName());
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
		String id = ValuesEmulator.getString(out != null ? out : pipe, "taskID");
		if (id == null)
			SystemLog2.logWarning(5, 3011, queue.getQueueName());
		return id;
	}

	/** True when the scheduler still has the task. */
	private static boolean known(String taskID) throws Exception {
		String[] ids = ValuesEmulator.getStringArray(Service.doInvoke(SCHEDULER, "getTaskIDs", IDataFactory.create()), "taskIDs");
		return ids != null && Arrays.asList(ids).contains(taskID);
	}

	private static void invokeTask(String svc, String taskID) throws Exception {
		IData pipe = IDataFactory.create();
		ValuesEmulator.put(pipe, "taskID", taskID);
		Service.doInvoke(SCHEDULER, svc, pipe);
	}

	/** Records (or, for a null task ID, forgets) the task of the queue and tells the cluster. */
	private static void setTask(String queueName, String taskID) {
		IData input = IDataFactory.create();
		ValuesEmulator.put(input, "queueName", queueName);
		ValuesEmulator.put(input, "taskID", taskID);
		updateQueueSched(input);
		ClusterSyncUtil.notifyChange(ClusterSyncUtil.QUEUE_SCHED_CHANGE, input);
	}

	/** Applies a change of a queue's scheduler task ("queueName", "taskID"; no task ID when cancelled). */
	public static void updateQueueSched(IData input) {
		String queueName = ValuesEmulator.getString(input, "queueName");
		String taskID = ValuesEmulator.getString(input, "taskID");
		if (queueName == null)
			return;
		if (taskID == null)
			tasks.remove(queueName);
		else
			tasks.put(queueName, taskID);
	}

	/**
	 * Checks the schedule of the queue: date and time formats, the interval of a
	 * repeating schedule, an end after the start and in the future, and a
	 * one-time schedule in the future. A queue without a schedule (or without a
	 * schedule type) passes: it is not scheduled.
	 */
	public static void validateSchedule(DeliveryQueue queue) throws DeliveryException {
		DeliverySchedule sched = queue.getSchedule();
		if (sched == null || sched.getType() == null) {
			SystemLog2.log(8, 5, sched == null ? 3024 : 3028);
			return;
		}
		boolean once = DeliverySchedule.TYPE_ONCE.equals(sched.getType());
		Date start = timestamp(sched.getStartDate(), sched.getStartTime(), once ? 3050 : 3051, once ? 3053 : 3054);
		if (sched.getEndTime() != null && sched.getEndDate() == null)
			throw new DeliveryException(SystemLog2.clientFormat(5, 3066));
		Date end = timestamp(sched.getEndDate(), sched.getEndTime(), 3052, 3055);
		Date now = new Date();
		if (once && start != null && start.before(now))
			throw new DeliveryException(SystemLog2.clientFormat(5, 3023));
		if (end != null && end.before(now))
			throw new DeliveryException(SystemLog2.clientFormat(5, 3059));
		if (end != null && start != null && end.before(start))
			throw new DeliveryException(SystemLog2.clientFormat(5, 3060));
		if (DeliverySchedule.TYPE_REPEAT.equals(sched.getType())) {
			String interval = sched.getInterval();
			if (interval == null || interval.trim().length() == 0)
				throw new DeliveryException(SystemLog2.clientFormat(5, 3056));
			long minutes;
			try {
				minutes = Long.parseLong(interval.trim());
			} catch (NumberFormatException e) {
				throw new DeliveryException(SystemLog2.clientFormat(5, 3057), e);
			}
			if (minutes <= 0)
				throw new DeliveryException(SystemLog2.clientFormat(5, 3058));
		}
	}

	/** The date (YYYY/MM/DD) and time (hh:mm:ss, midnight when absent), or null without a date. */
	private static Date timestamp(String date, String time, int dateLabel, int timeLabel) throws DeliveryException {
		if (date == null || date.trim().length() == 0)
			return null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		df.setLenient(false);
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
		tf.setLenient(false);
		try {
			df.parse(date.trim());
		} catch (ParseException e) {
			throw new DeliveryException(SystemLog2.clientFormat(5, 3048, SystemLog2.clientFormat(5, dateLabel)), e);
		}
		if (time == null || time.trim().length() == 0)
			time = "00:00:00";
		try {
			tf.parse(time.trim());
		} catch (ParseException e) {
			throw new DeliveryException(SystemLog2.clientFormat(5, 3049, SystemLog2.clientFormat(5, timeLabel)), e);
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			f.setLenient(false);
			return f.parse(date.trim() + " " + time.trim());
		} catch (ParseException e) {
			throw new DeliveryException(SystemLog2.clientFormat(5, 3061), e);
		}
	}

	/**
	 * What depends on the queue (its tasks, the partner profiles and the
	 * processing rules that refer to it): "tasks", "profiles" and "rules" (String
	 * arrays of IDs) and "message", the text that explains why the queue cannot
	 * be deleted; null when nothing depends on it.
	 */
	public static IData getQueueDependencyMsg(String queueName) throws SQLException {
		String[] jobs = QueueOperations.getDependentJobs(queueName);
		String[] profiles = QueueOperations.getDependentProfiles(queueName);
		Vector<String> rules = new Vector<String>();
		RoutingRuleList list = RoutingRuleStore.getList();
		for (int i = 0; list != null && i < list.size(); i++) {
			RoutingRule r = list.getRule(i);
			if (queueName.equals(r.getDeliveryQueue()))
				rules.add(r.getID());
		}
		if (jobs == null && profiles == null && rules.isEmpty())
			return null;

		StringBuffer msg = new StringBuffer(SystemLog2.clientFormat(5, 3006));
		if (jobs != null)
			msg.append(' ').append(SystemLog2.clientFormat(5, 3007, Integer.toString(jobs.length)));
		if (profiles != null)
			msg.append(' ').append(SystemLog2.clientFormat(5, 3008, Integer.toString(profiles.length)));
		if (!rules.isEmpty())
			msg.append(' ').append(SystemLog2.clientFormat(5, 3009, Integer.toString(rules.size())));
		IData deps = IDataFactory.create();
		ValuesEmulator.put(deps, "tasks", jobs);
		ValuesEmulator.put(deps, "profiles", profiles);
		ValuesEmulator.put(deps, "rules", rules.isEmpty() ? null : rules.toArray(new String[rules.size()]));
		ValuesEmulator.put(deps, "message", msg.toString());
		return deps;
	}

	/** An activity log entry of the Delivery class about the document and partner. */
	public static ActivityLogEntry createActivityEntry(int type, String partnerID, String docID, String briefMsg,
			String fullMsg) {
		ActivityLogEntry e = new ActivityLogEntry(type, ActivityLogEntry.CLASS_DELIVERY, briefMsg, fullMsg);
		e.setRelatedPartnerId(partnerID);
		e.setRelatedDocId(docID);
		return e;
	}

	/**
	 * Ends the task as DONE (success); on failure queues it again while it has
	 * retries left, else ends it as FAILED. Saves it, and sets the status of a
	 * document that is done with as GuaranteedJob.invoke does.
	 */
	public static void updateStatus(GuaranteedJob job, boolean success) throws DatastoreException {
		String status = null;
		if (success) {
			job.done();
			String routingType = job.getBizDocEnvelope().getRoutingType();
			status = "RESUBMITTED".equals(routingType) || "REPROCESSED".equals(routingType) ? routingType : "DONE";
		} else if (!job.retriesReached()) {
			job.retryFailed();
			job.enqueue(job.getQueueName());
		} else {
			job.fail();
			status = "DONE W/ ERRORS";
		}
		DeliveryStore.updateJob(job);
		try {
			if (status != null)
				BizDocStore.changeStatus(job.getBizDocEnvelope().getInternalId(), status, null);
		} catch (Exception e) {
			SystemLog2.logError(e);
		}
	}
}
