/*
 * Writes asset deployment events to the activity log through EventOperations, one or more entries
 * per event. The public logActivityLogEntry passes the message to a splitter that measures it in
 * bytes against the FullMessage column limit and cuts it into chunks, marking continued parts with
 * prefix and postfix text. Each chunk becomes an entry built by the other createActivityLogEntry,
 * which fills in the current user, the timestamp, the related ids and brief and full messages
 * taken from server message resources. Only the last chunk carries the closing resource message.
 */
package com.wm.app.tn.data;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.User;
import com.wm.app.tn.db.EventOperations;
import com.wm.app.tn.db.SQLLimits;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;

import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * the class used to create activitylog entry and write into db
 */
public final class DeployActivityLogLogger {

	private static final String INSERT_OP = "INSERT";
	private static final String UPDATE_OP = "UPDATE";
	private static final String DELETE_OP = "DELETE";

	/**
	 * create activity log entry
	 */
	private static ActivityLogEntry createActivityLogEntry(String partnerId, String doctypeId, String ruleId, String operation, String assetType, String newValue,
			boolean lastMsg) {
		// Create ActivityLogEntry object .
		ActivityLogEntry ale = new ActivityLogEntry();
		// Get current user name and set it to ale.
		User usrCurr = InvokeState.getCurrentUser();
		// With no current user, the entry is logged without a B2B user name.
		if (null != usrCurr) {
			ale.setB2BUser(usrCurr.getName());
		}
		// set Time stamp to ale
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		ale.setEntryTimestamp(ts);

		// set partner id, document type id, and processing rule to ale
		if (null != partnerId) {
			ale.setRelatedPartnerId(partnerId);
		}

		if (null != doctypeId) {
			ale.setRelatedDocTypeID(doctypeId);
		}

		if (null != ruleId) {
			// Do not record rule Id on delete
			if (!operation.equalsIgnoreCase(DELETE_OP))
				ale.setRelatedRuleID(ruleId);
		}

		// set entry class and message
		ale.setEntryClass("Asset Deployment");

		// For any operation other than INSERT, UPDATE or DELETE, the entry gets neither a brief
		// nor a full message.
		if (operation.equalsIgnoreCase(INSERT_OP) || operation.equalsIgnoreCase(UPDATE_OP) || operation.equalsIgnoreCase(DELETE_OP)) {
			ale.setBriefMessage(assetType + " " + getMsgFrmResBundle(false, operation));
			String fullMsg = assetType + ": " + newValue;
			if (lastMsg) {
				fullMsg = fullMsg + " \n" + getMsgFrmResBundle(true, operation);
			}
			ale.setFullMessage(fullMsg);
		}
		return ale;
	}

	/**
	 * this is the common message for activitylog
	 */
	private static String getMsgFrmResBundle(boolean isFullMsg, String operation) {
		String msg = null;
		// Message resources are chosen by operation and by whether the full or brief form is
		// wanted; an unknown operation returns null.
		if (INSERT_OP.equalsIgnoreCase(operation)) {
			if (isFullMsg) {
				msg = SystemLog2.serverFormat(2, 1174);
			} else {
				msg = SystemLog2.serverFormat(2, 1171);
			}

		} else if (UPDATE_OP.equalsIgnoreCase(operation)) {
			if (isFullMsg) {
				msg = SystemLog2.serverFormat(2, 1175);
			} else {
				msg = SystemLog2.serverFormat(2, 1172);
			}
		} else if (DELETE_OP.equalsIgnoreCase(operation)) {
			if (isFullMsg) {
				msg = SystemLog2.serverFormat(2, 1176);
			} else {
				msg = SystemLog2.serverFormat(2, 1173);
			}
		}
		return msg;
	}

	/**
	 * log the info
	 */
	public static void logActivityLogEntry(String assetType, String operation, String doctypeId, String partnerId, String ruleId, String fullMessageString)
			throws Exception {
		// A null message yields an empty list, so nothing is logged; log failures propagate to the
		// caller as exceptions.
		List<ActivityLogEntry> logs = createActivityLogEntry(assetType, doctypeId, partnerId, ruleId, fullMessageString, operation);
		if (logs != null && logs.size() > 0) {
			Iterator<ActivityLogEntry> itr = logs.iterator();
			while (itr.hasNext()) {
				EventOperations.log(itr.next());
			}
		}
	}

	/**
	 * create activitylog entry by list, splitting the message so that each
	 * part fits the full message column
	 */
	private static List<ActivityLogEntry> createActivityLogEntry(String assetType, String doctypeId, String partnerId, String ruleId, String fullMessageString,
			String operation) throws Exception {

		List<ActivityLogEntry> logs = new ArrayList<ActivityLogEntry>();
		String newline = "\n";
		int activityFullMessageColSize = SQLLimits.getLimit("ActivityLog.FullMessage");
		String logString_prefix = SystemLog2.clientFormat(2, 5025);
		String logString_postfix = SystemLog2.clientFormat(2, 5026);

		String charSet = "UTF-8";
		if (!Charset.isSupported(charSet))
			charSet = Charset.defaultCharset().displayName();

		// Room is reserved for the prefix, postfix, asset type, operation and the separator and
		// newline bytes, so a chunk plus its decoration fits the column.
		int trimLength = logString_prefix.getBytes(charSet).length + logString_postfix.getBytes(charSet).length + assetType.getBytes(charSet).length
				+ operation.getBytes(charSet).length + ("  :" + newline + newline + newline).getBytes(charSet).length;
		int idleMessageSize = activityFullMessageColSize - trimLength;
		boolean flag = true;
		if (fullMessageString != null) {
			// Sizes are measured in encoded bytes, not characters, because multi-byte characters
			// take more column space than their length.
			while (fullMessageString.getBytes(charSet).length > idleMessageSize) {
				String tempString = fullMessageString;
				int pos = idleMessageSize;
				// Starts the trim at the last index when the string is shorter than the byte
				// budget, so the first substring drops at least one character.
				if (idleMessageSize > tempString.length()) {
					pos = tempString.length() - 1;
				}

				// Drops one character at a time from the end until the chunk's byte size fits.
				while (tempString.getBytes(charSet).length > idleMessageSize) {
					tempString = tempString.substring(0, pos--);
				}
				int tempStringLength = tempString.length();
				// Cuts back to the last newline past index 0 so lines stay whole; the newline
				// itself starts the next chunk.
				if (tempString.lastIndexOf(newline) > 0) {
					tempString = tempString.substring(0, tempString.lastIndexOf(newline));
					tempStringLength = tempString.length();
				}
				// The first chunk only gets the postfix; later chunks are wrapped with the prefix
				// before and the postfix after.
				if (flag) {
					tempString = tempString + newline + logString_postfix;
					flag = false;
				} else {
					tempString = logString_prefix + newline + tempString + newline + logString_postfix;
				}
				// Example with a budget of 10 and message "abc\ndefghijkl" (13 bytes): the trim
				// gives "abc\ndefghi", the newline cut gives "abc", the remainder "\ndefghijkl" is
				// 10 bytes and leaves the loop.
				fullMessageString = fullMessageString.substring(tempStringLength, fullMessageString.length());
				logs.add(createActivityLogEntry(partnerId, doctypeId, ruleId, operation, assetType, tempString, false));
			}
			// The remainder becomes the last entry, prefixed only if a split happened and marked
			// last so the closing resource message is appended; an empty remainder adds nothing.
			if (!fullMessageString.isEmpty()) {
				if (!flag) {
					fullMessageString = logString_prefix + newline + fullMessageString;
				}
				logs.add(createActivityLogEntry(partnerId, doctypeId, ruleId, operation, assetType, fullMessageString, true));
			}
		}

		return logs;
	}
}
