package com.wm.app.tn.onboarding;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scheduled onboarding invitations: the scheduler task that sends each
 * invitation, kept in step across the cluster.
 */
public class InviteUtils {

	/** invitation ID to the ID of its scheduler task */
	private static final Map<String, String> tasks = new ConcurrentHashMap<String, String>();

	/** Applies a change of an invitation's scheduler task ("inviteID", "taskID"; no task ID when cancelled). */
	public static void updateInviteSchedule(IData input) {
		String inviteID = ValuesEmulator.getString(input, "inviteID");
		String taskID = ValuesEmulator.getString(input, "taskID");
		if (inviteID == null)
			return;
		if (taskID == null)
			tasks.remove(inviteID);
		else
			tasks.put(inviteID, taskID);
	}
}
