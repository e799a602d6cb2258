package com.wm.app.tn.onboarding;

import com.wm.app.tn.db.Counter;
import com.wm.app.tn.util.TNFixedData;

/**
 * A group of questionnaire template fields (a TemplateFieldGroupDefs row).
 * Within a template, the group order places the group and the display column
 * says in which column it is shown.
 */
public class TemplateGroup extends TNFixedData {

	private static final long serialVersionUID = 1L;

	private static final int ID_IDX = 0;
	private static final int NAME_IDX = 1;
	private static final int DESC_IDX = 2;
	private static final int FIELDS_IDX = 3;
	private static final int ORDER_IDX = 4;
	private static final int COLUMN_IDX = 5;

	public TemplateGroup() {
		super(new Object[][] {
				{"groupID", Counter.next()}, // a new group has its own ID
				{"groupName", null},
				{"description", null},
				{"groupFields", null},
				{"groupOrder", Integer.valueOf(0)},
				{"displayColumn", Integer.valueOf(0)}
		});
	}

	public String getGroupID() { return (String) get(ID_IDX); }
	public String getGroupName() { return (String) get(NAME_IDX); }
	public String getDescription() { return (String) get(DESC_IDX); }
	public TemplateField[] getGroupFields() { return (TemplateField[]) get(FIELDS_IDX); }
	public int getGroupOrder() { return num(ORDER_IDX); }
	public int getDisplayColumn() { return num(COLUMN_IDX); }

	public void setGroupID(String id) { set(ID_IDX, id); }
	public void setGroupName(String name) { set(NAME_IDX, name); }
	public void setGroupDescription(String desc) { set(DESC_IDX, desc); }
	public void setGroupFields(TemplateField[] fields) { set(FIELDS_IDX, fields); }
	public void setGroupOrder(int order) { set(ORDER_IDX, Integer.valueOf(order)); }
	public void setDisplayColumn(int column) { set(COLUMN_IDX, Integer.valueOf(column)); }

	private int num(int idx) {
		Object v = get(idx);
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString().trim());
	}
}
