package com.wm.app.tn.route;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.SystemLog2;

import java.util.List;
import java.util.Vector;

/**
 * The ordered list of processing rules. Every change of the stored list
 * (add, delete, move, save) gets a new change ID; the list remembers the
 * change ID it was loaded with, and a client passes the last change ID it has
 * seen with its next change so that changes based on a stale list are refused.
 */
public class RoutingRuleList extends Vector<RoutingRule> {
	private static final long serialVersionUID = 1L;

	private String changeId;

	public RoutingRule getRule(int i) {
		return elementAt(i);
	}

	/** the change ID of the stored list this list was loaded from */
	public String getChangeId() {
		return changeId;
	}

	public void setChangeId(String id) {
		changeId = id;
	}

	/**
	 * @return the index of the first rule at or after start that the document
	 * matches, or -1
	 */
	public int getMatchFrom(int start, BizDocEnvelope doc, String myId, List<String> trace) {
		for (int i = Math.max(start, 0); i < size(); i++) {
			RoutingRule r = getRule(i);
			SystemLog2.log(9, 5, 4042, r.getName());
			if (r.matches(doc, trace)) {
				SystemLog2.log(7, 5, 4082, r.getName());
				return i;
			}
		}
		return -1;
	}
}
