package com.wm.app.tn.doc;

import com.wm.app.tn.err.ActivityLogEntry;

/**
 * Business document specific activity log entry.
 */
public class BizDocActivityLog extends ActivityLogEntry {
	private static final long serialVersionUID = -930003909058137818L;

	/** create the activity log entry */
	public BizDocActivityLog() {
		super(bizDocActivityLogSchema());
	}

	/** document activity log extension schema */
	protected static Object[][] bizDocActivityLogSchema() {
		// The order of these rows fixes the indexes 12, 13 and 14 used by the getters and setters
		// below, so reordering or inserting a row breaks them.
		Object[][] schem = {{"activityLogID", null}, {"partnerCorpName", null}, {"partnerUnitName", null}};
		return schem;
	}

	/**
	 * Retrieve the document activity log id
	 * @return Returns the activity log id.
	 */
	public String getActivityLogID() {
		// Index 12 is the first row of the extension schema; partnerCorpName and partnerUnitName
		// follow at 13 and 14.
		return (String) get(12);
	}

	/**
	 * Set the document activity log id
	 * @param activityLogID The activity Log Id to set.
	 */
	public void setActivityLogID(String activityLogID) {
		set(12, activityLogID);
	}

	/**
	 * Retrieves the corporation name of the trading partner
	 * @return Returns the trading partner corporation name
	 */
	public String getPartnerCorpName() {
		return (String) get(13);
	}

	/**
	 * Sets the corporation name of the trading partner
	 * @param partnerCorpName The partner Corporation Name to set.
	 */
	public void setPartnerCorpName(String partnerCorpName) {
		set(13, partnerCorpName);
	}

	/**
	 * Retrieve the Unit name of the trading partner
	 * @return Returns the TP unit name.
	 */
	public String getPartnerUnitName() {
		return (String) get(14);
	}

	/**
	 * Sets the Unit name of the trading partner
	 * @param partnerUnitName The partner Unit Name to set.
	 */
	public void setPartnerUnitName(String partnerUnitName) {
		set(14, partnerUnitName);
	}
}
