package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Chooses the delivery job that QueueOperations dequeues next from a queue.
 */
public interface IJobDequeingStrategy {

	/** Name of the statement that selects the job. */
	String getStrategy();

	/**
	 * Prepares the statement selecting the job from the given queue, with the
	 * entries of the strategy map bound; null if the map lacks what it needs.
	 */
	PreparedStatement setPreparedStatementFromStrategyMap(Connection conn, String queueName) throws SQLException;

	void setStrategyMapEntry(String key, Object value);

	Object getStrategyMapEntry(String key);
}
