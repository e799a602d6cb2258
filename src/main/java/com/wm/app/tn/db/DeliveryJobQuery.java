package com.wm.app.tn.db;

/**
 * A query for delivery tasks; results come newest first.
 */
public class DeliveryJobQuery extends Query {
	/** the result columns, in the order of the "deliver.job.query" select */
	public static final String[] VISIBLE_COLS = {"JobID", "ServerID", "TimeCreated", "TimeUpdated", "DocID",
			"JobStatus", "Retries", "RetryLimit", "TransportStatus", "TransportStatusMessage", "ServiceName", "QueueName"};

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	@Override
	public String toSql() {
		return SimpleDocQuery.sql("deliver.job.query") + " ORDER BY TimeCreated DESC";
	}

	/** the count of the tasks that are still active (not DONE, FAILED or STOPPED) */
	public String toPreDeleteSql() {
		return SimpleDocQuery.sql("deliver.job.count.query") + " WHERE JobStatus NOT IN ('DONE', 'FAILED', 'STOPPED')";
	}

	/** the DELETE statement for the tasks this query selects */
	public String toDeletingSql() {
		return SimpleDocQuery.sql("deliver.job.delete.query");
	}
}
