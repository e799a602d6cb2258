/*
 * Exercises the activity-log audit trail. The update loggers compare a before and an after copy of
 * an archival service, a queue and a routing rule, and write one entry per changed field. The
 * deployment logger writes Asset Deployment entries and splits a long message over several rows.
 * Entries are read back with plain SQL through the "TN" pool. The AfterAll hook deletes the rows
 * the tests tagged with Audit names, the AuditRuleID rule ID or the deleted-queue text.
 */
package com.wm.app.tn.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.RoutingRule;
import com.wm.jdbc.IJDBCConnPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The change audit trail of asset updates and deployments in the activity log. */
class ActivityLogLoggerTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		TNTest.execute("DELETE FROM ActivityLog WHERE EntryClass LIKE 'Audit%' OR RelatedProcRuleID = 'AuditRuleID'"
				+ " OR FullMessage LIKE 'Queue: AuditDeleted%'");
	}

	@Test
	void updatesLogOneEntryPerChangedField() throws Exception {
		// Both services share a name and differ only in action type and after-days, so exactly two
		// field entries are expected.
		ScheduledArchivalService before = new ScheduledArchivalService(), after = new ScheduledArchivalService();
		for (ScheduledArchivalService s : new ScheduledArchivalService[] { before, after }) {
			s.setName("AuditSvc");
			s.setActionType(s == before ? "archive" : "delete");
			s.setAfterDays(s == before ? 30 : 7);
		}
		ActivityLogLogger_UpdateOps.logArchiveSvcUpdate(before, after, "AuditArchive");
		DeliveryQueue q1 = new DeliveryQueue(), q2 = new DeliveryQueue();
		for (DeliveryQueue q : new DeliveryQueue[] { q1, q2 }) {
			q.setQueueName("AuditQueue");
			q.setQueueType(DeliveryQueue.TYPE_PUBLIC);
			q.setState(q == q1 ? "enabled" : "disabled");
		}
		ActivityLogLogger_UpdateOps.logQueueUpdate(q1, q2, "AuditQueue");
		RoutingRule enabled = new RoutingRule(), disabled = new RoutingRule();
		// The test expects a default rule to read as enabled, so disabling the second copy yields
		// one Enabled change from true to false.
		disabled.setDisabled(true);
		ActivityLogLogger_UpdateOps.logRuleUpdate(enabled, disabled, "AuditRule");

		// Ordering by BriefMessage fixes the order of the two field entries. Each row is the brief
		// message and the user joined by '|'.
		assertEquals(List.of("Scheduled Archival Service 'AuditSvc': Action Type updated|Administrator",
				"Scheduled Archival Service 'AuditSvc': After Days updated|Administrator"),
				rows("SELECT BriefMessage, B2BUser FROM ActivityLog WHERE EntryClass = 'AuditArchive' ORDER BY BriefMessage"));
		assertEquals(List.of("Queue: State: enabled " + SystemLog2.serverFormat(3, 8062) + " disabled"),
				rows("SELECT FullMessage FROM ActivityLog WHERE EntryClass = 'AuditQueue'"));
		String rule = rows("SELECT FullMessage FROM ActivityLog WHERE EntryClass = 'AuditRule'").get(0);
		assertTrue(rule.contains("Enabled: \"true\" is replaced by \"false\""), rule);
	}

	@Test
	void deploymentEntriesSplitALongMessageIntoRecordsThatFit() throws Exception {
		StringBuilder msg = new StringBuilder();
		// Each line is about 23 characters, so 500 lines come to roughly 11,000 characters, well
		// over the 4000 each row may hold, which forces a split.
		for (int i = 0; i < 500; i++)
			msg.append("line ").append(i).append(" of the changes\n");
		DeployActivityLogLogger.logActivityLogEntry("Queue", "UPDATE", null, TNTest.partner(), "AuditRuleID", msg.toString());
		DeployActivityLogLogger.logActivityLogEntry("Queue", "DELETE", null, null, "AuditRuleID", "AuditDeleted");

		List<String> parts = rows("SELECT FullMessage FROM ActivityLog WHERE EntryClass = 'Asset Deployment'"
				+ " AND RelatedProcRuleID = 'AuditRuleID' AND RelatedPartnerID = '" + TNTest.partner() + "' ORDER BY ActivityLogID");
		assertTrue(parts.size() > 1, parts.toString());
		// Consecutive rows are linked by client-formatted texts: the first row ends with one, and
		// the next starts with the asset kind and another. The last row ends with a
		// server-formatted text.
		assertTrue(parts.get(0).endsWith(SystemLog2.clientFormat(2, 5026)), parts.get(0));
		assertTrue(parts.get(1).startsWith("Queue: " + SystemLog2.clientFormat(2, 5025)), parts.get(1));
		assertTrue(parts.get(parts.size() - 1).endsWith(SystemLog2.serverFormat(2, 1175)));
		// Scanning the joined parts for the numbers 0 to 499 in order proves that no line was
		// lost, duplicated or reordered across the split.
		Matcher m = Pattern.compile("line (\\d+) of").matcher(String.join("", parts));
		for (int i = 0; i < 500; i++)
			assertTrue(m.find() && m.group(1).equals(String.valueOf(i)), "line " + i);
		for (String p : parts)
			assertTrue(p.length() <= 4000);
		// a deletion does not name the rule it deleted
		assertEquals(List.of("Queue deleted|null"), rows("SELECT BriefMessage, RelatedProcRuleID FROM ActivityLog"
				+ " WHERE FullMessage LIKE 'Queue: AuditDeleted%'"));
	}

	/**
	 * Returns each row as its columns joined by '|'. A null column prints as "null" through
	 * StringBuilder, which is why the deletion row reads "Queue deleted|null". The connection goes
	 * back to the pool in finally even if the query fails.
	 */
	private static List<String> rows(String sql) throws Exception {
		IJDBCConnPool pool = JDBCConnectionManager.getConnPool("TN");
		Connection conn = pool.getConnection();
		List<String> rows = new ArrayList<String>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		} finally {
			pool.releaseConnection(conn);
		}
		return rows;
	}
}
