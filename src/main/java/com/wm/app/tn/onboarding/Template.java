/*
 * Holds a questionnaire template as a fixed row of six named values, each read and written through
 * its index constant. A new template starts with enabled set to 1 and every other value null.
 * getEnabled tolerates a stored Number, a numeric string or null.
 */
package com.wm.app.tn.onboarding;

import com.wm.app.tn.util.TNFixedData;

/**
 * A partner onboarding questionnaire template: its groups of fields, the
 * custom service run on a submitted questionnaire, and whether it is enabled
 * (1) or disabled (0).
 */
public class Template extends TNFixedData {

	private static final long serialVersionUID = 1L;

	/**
	 * Each index must equal the position of its name in the row the constructor builds.
	 */
	private static final int ID_IDX = 0;
	private static final int NAME_IDX = 1;
	private static final int DESC_IDX = 2;
	private static final int SVC_IDX = 3;
	private static final int ENABLED_IDX = 4;
	private static final int GROUPS_IDX = 5;

	public Template() {
		super(new Object[][] {
				{"templateId", null},
				{"templateName", null},
				{"description", null},
				{"customService", null},
				{"enabled", Integer.valueOf(1)},
				{"templateGroups", null}
		});
	}

	public String getTemplateId() { return (String) get(ID_IDX); }
	public String getTemplateName() { return (String) get(NAME_IDX); }
	public String getDescription() { return (String) get(DESC_IDX); }
	public String getCustomService() { return (String) get(SVC_IDX); }
	public TemplateGroup[] getTemplateGroups() { return (TemplateGroup[]) get(GROUPS_IDX); }

	public int getEnabled() {
		Object v = get(ENABLED_IDX);
		// A Number is used directly, and a string is parsed after trimming, so " 0 " gives 0. Null
		// reads as 0, which means disabled, and a non-numeric string throws NumberFormatException.
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString().trim());
	}

	public void setTemplateId(String id) { set(ID_IDX, id); }
	public void setTemplateName(String name) { set(NAME_IDX, name); }
	public void setDescription(String desc) { set(DESC_IDX, desc); }
	public void setCustomService(String svc) { set(SVC_IDX, svc); }
	public void setEnabled(int enabled) { set(ENABLED_IDX, Integer.valueOf(enabled)); }
	public void setTemplateGroups(TemplateGroup[] groups) { set(GROUPS_IDX, groups); }
}
