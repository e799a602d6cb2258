package com.wm.app.tn.manage;

import com.wm.app.tn.delivery.GuaranteedJob;

/**
 * Document processing statistics for monitoring: per kind of processing,
 * the documents done and failed. No monitor reads them here, so none are kept.
 */
public class DocStatistics {

	public static void updateScheduledStats(GuaranteedJob job) {
	}

	public static void updateReliableDeliveryStats(GuaranteedJob job) {
	}

	public static void updateReliableSvcExecStats(GuaranteedJob job) {
	}

	/** Records a polled document accepted by its receiver, with or without error. */
	public static void updatePollableStats(String docId, boolean error) {
	}
}
