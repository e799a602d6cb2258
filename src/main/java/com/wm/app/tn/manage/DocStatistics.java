package com.wm.app.tn.manage;

import com.wm.app.tn.delivery.GuaranteedJob;

import java.util.Map;
import java.util.TreeMap;

/**
 * Document processing statistics for monitoring: per kind of processing,
 * the number of documents done and failed, and for tasks their total time
 * (creation to last update) and retries.
 */
public class DocStatistics {

	private static final int DONE = 0, FAILED = 1, TIME = 2, RETRIES = 3;

	private static final Map<String, long[]> STATS = new TreeMap<String, long[]>();

	public static void updateScheduledStats(GuaranteedJob job) {
		record("Scheduled", job);
	}

	public static void updateReliableDeliveryStats(GuaranteedJob job) {
		record("ReliableDelivery", job);
	}

	public static void updateReliableSvcExecStats(GuaranteedJob job) {
		record("ReliableServiceExecution", job);
	}

	/** Records a polled document accepted by its receiver, with or without error. */
	public static void updatePollableStats(String docId, boolean error) {
		if (OmiUtils.isOmiEnabled())
			add("Pollable", !error, 0, 0);
	}

	private static void record(String kind, GuaranteedJob job) {
		add(kind, job.getStatusVal() == GuaranteedJob.DONE, job.getTimeUpdated() - job.getTimeCreated(), job.getRetries());
	}

	private static synchronized void add(String kind, boolean done, long time, long retries) {
		long[] s = STATS.computeIfAbsent(kind, k -> new long[4]);
		s[done ? DONE : FAILED]++;
		s[TIME] += time;
		s[RETRIES] += retries;
	}
}
