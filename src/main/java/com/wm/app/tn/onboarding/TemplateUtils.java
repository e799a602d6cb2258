package com.wm.app.tn.onboarding;

import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.TemplatesOps;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

/**
 * Installs the questionnaire template groups and templates that TN ships
 * (init.xml): "templateGroups" holds TemplateGroup records (with their
 * fields), "templates" holds Template records (with their groups and fields).
 * Groups, fields and templates that already exist by name are kept, so the
 * data can be installed again over an existing store (migration).
 */
public class TemplateUtils {

	public static final String KEY_TEMPLATE_GROUPS = "templateGroups";
	public static final String KEY_TEMPLATES = "templates";

	public static void installTemplateData(IData data) throws Exception {
		Object[] groups = (Object[]) ValuesEmulator.get(data, KEY_TEMPLATE_GROUPS);
		for (int i = 0; groups != null && i < groups.length; i++)
			installGroup((TemplateGroup) groups[i]);

		Object[] templates = (Object[]) ValuesEmulator.get(data, KEY_TEMPLATES);
		for (int i = 0; templates != null && i < templates.length; i++) {
			Template t = (Template) templates[i];
			TemplateGroup[] tg = t.getTemplateGroups();
			for (int j = 0; tg != null && j < tg.length; j++)
				installGroup(tg[j]);
			TemplatesOps.createTemplate(t, true);
		}
	}

	/**
	 * Adds the group and its fields unless they exist, and gives the group and
	 * its fields the IDs they have in the store.
	 */
	private static void installGroup(TemplateGroup group) throws Exception {
		TemplateGroup stored = TemplatesOps.viewGroup(null, group.getGroupName());
		if (stored != null)
			group.setGroupID(stored.getGroupID());
		else if (group.getGroupID() == null || group.getGroupID().trim().length() == 0)
			group.setGroupID(Counter.next());
		if (group.getGroupFields() == null)
			group.setGroupFields(new TemplateField[0]);

		TemplatesOps.addGroup(group, true);

		List<TemplateField> fields = TemplatesOps.getFieldsByGroup(group.getGroupID(), null);
		for (TemplateField f : group.getGroupFields()) {
			for (TemplateField s : fields) {
				if (s.getFieldName() != null && s.getFieldName().trim().equalsIgnoreCase(f.getFieldName().trim()))
					f.setFieldID(s.getFieldID());
			}
		}
	}
}
