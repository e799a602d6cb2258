package com.wm.app.tn.db;

import java.sql.Timestamp;

/**
 * A query for delivery tasks by document, queue, status, service and time
 * created. Unset criteria match every task; results come newest first. The
 * same criteria select the tasks to delete.
 */
public class DeliveryJobQuery extends Query {
	/** the result columns, in the order of the "deliver.job.query" select */
	public static final String[] VISIBLE_COLS = {"JobID", "ServerID", "TimeCreated", "TimeUpdated", "DocID",
			"JobStatus", "Retries", "RetryLimit", "TransportStatus", "TransportStatusMessage", "ServiceName", "QueueName"};

	private String docId, queueName, jobStatus, serviceName;
	private Timestamp from, to;

	public void setDocID(String id) { docId = id; }
	public void setQueueName(String name) { queueName = name; }
	public void setJobStatus(String s) { jobStatus = s; }
	public void setServiceName(String name) { serviceName = name; }

	/** tasks created in [from, to]; either bound may be null */
	public void setTimeRange(Timestamp from, Timestamp to) {
		this.from = from;
		this.to = to;
	}

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	private String where() {
		StringBuffer w = new StringBuffer();
		SimpleDocQuery.eq(w, "DocID", docId);
		SimpleDocQuery.eq(w, "QueueName", queueName);
		SimpleDocQuery.eq(w, "JobStatus", jobStatus);
		SimpleDocQuery.eq(w, "ServiceName", serviceName);
		SimpleDocQuery.range(w, "TimeCreated", from, to);
		return w.length() > 0 ? " WHERE " + w : "";
	}

	@Override
	public String toSql() {
		return SimpleDocQuery.sql("deliver.job.query") + where() + " ORDER BY TimeCreated DESC";
	}

	/** the count of the selected tasks that are still active (not DONE, FAILED or STOPPED) */
	public String toPreDeleteSql() {
		String w = where();
		return SimpleDocQuery.sql("deliver.job.count.query") + (w.length() > 0 ? w + " AND" : " WHERE")
				+ " JobStatus NOT IN ('DONE', 'FAILED', 'STOPPED')";
	}

	/** the DELETE statement for the tasks this query selects */
	public String toDeletingSql() {
		return SimpleDocQuery.sql("deliver.job.delete.query") + where();
	}
}
