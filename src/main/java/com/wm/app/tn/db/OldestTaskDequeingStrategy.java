/*
 * Builds the prepared statement that dequeues the oldest queued task for a given queue; unlike the
 * given-task strategy, it always returns a statement.
 */
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is dequeuing strategy. Using this strategy, the oldest task is dequeued.
 */
public final class OldestTaskDequeingStrategy implements IJobDequeingStrategy {

	/**
	 * Serves as both the strategy name and the key that SQLStatements.prepareStatement uses to
	 * pick the SQL.
	 */
	private final static String STRATEGY = "deliver.job.oldest.queued";

	private Map<String, Object> map = new HashMap<String, Object>();

	@Override
	public String getStrategy() {

		return STRATEGY;
	}

	@Override
	public PreparedStatement setPreparedStatementFromStrategyMap(Connection conn, String queueName) throws SQLException {

		PreparedStatement taskStmt = SQLStatements.prepareStatement(conn, STRATEGY);
		SQLWrappers.setChoppedString(taskStmt, 1, queueName, "DeliveryQueue.QueueName");
		// Parameters 1 and 2 both receive the same queue name.
		SQLWrappers.setChoppedString(taskStmt, 2, queueName, "DeliveryQueue.QueueName");
		return taskStmt;
	}

	@Override
	public void setStrategyMapEntry(String key, Object value) {
		// A null value is skipped, so it never overwrites an existing entry.
		if (value != null) {
			map.put(key, value);
		}
	}

	@Override
	public String getStrategyMapEntry(String key) {
		// A non-String value stored under this key makes the cast throw ClassCastException.
		return (String) map.get(key);
	}

}
