package com.wm.app.tn.profile;

/**
 * The identity of a data-level security rule: its ID and name.
 */
public class DLSInfo {

	private final String ruleID;
	private final String name;

	public DLSInfo(String ruleID, String name) {
		this.ruleID = ruleID;
		this.name = name;
	}

	public String getDLSRuleID() {
		return ruleID;
	}

	public String getName() {
		return name;
	}
}
