package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is dequeuing strategy. Using this strategy, deliverTask is checked first if its available in the queue
 * and if its available only that task is dequeued.
 */
public final class GivenTaskDequeingStrategy implements IJobDequeingStrategy {

	/**
	 * The name doubles as the key of the SQL statement that is prepared.
	 */
	private final static String STRATEGY = "deliver.job.taskid.queued";

	private Map<String, Object> map = new HashMap<String, Object>();

	@Override
	public String getStrategy() {

		return STRATEGY;
	}

	@Override
	public PreparedStatement setPreparedStatementFromStrategyMap(Connection conn, String queueName) throws SQLException {

		// Without a taskId entry no statement is built and null is returned, so callers must
		// handle null.
		if (map.containsKey("taskId")) {
			PreparedStatement taskStmt = SQLStatements.prepareStatement(conn, STRATEGY);

			SQLWrappers.setChoppedString(taskStmt, 1, queueName, "DeliveryQueue.QueueName");
			// Parameter 1 is the queue name, 2 the task id, which must have been stored as a
			// String.
			SQLWrappers.setString(taskStmt, 2, (String) map.get("taskId"));
			return taskStmt;
		}
		return null;
	}

	@Override
	public void setStrategyMapEntry(String key, Object value) {
		// Null values are dropped, so an entry cannot be cleared by passing null.
		if (value != null) {
			map.put(key, value);
		}
	}

	@Override
	public Object getStrategyMapEntry(String key) {
		return map.get(key);
	}

}
