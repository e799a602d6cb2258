/*
 * Exercises TemplatesOps against the database started by TNTest. It covers field groups, fields,
 * and templates that hold ordered groups, reading them back and updating them, and the
 * questionnaire status of partners invited to a template. Every row the tests create has a name or
 * ID starting with "Tmpl", which is how the class teardown finds and removes it. Invites, invite
 * partners and questionnaires are written with plain SQL, and TemplatesOps then reads them.
 */
package com.wm.app.tn.db;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.onboarding.OnboardingException;
import com.wm.app.tn.onboarding.Template;
import com.wm.app.tn.onboarding.TemplateField;
import com.wm.app.tn.onboarding.TemplateGroup;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Partner onboarding questionnaire templates. */
class TemplatesOpsTest {

	/**
	 * TNTest.start runs once, before any test, since every TemplatesOps call needs it.
	 */
	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The questionnaire and mapping rows are found through a subquery on Template, so they
		// must go before the Template rows they point at; reversed, they would be left behind.
		TNTest.execute("DELETE FROM OnboardingQuestionnaire WHERE TemplateID IN (SELECT TemplateID FROM Template WHERE TemplateName LIKE 'Tmpl%')");
		TNTest.execute("DELETE FROM OnboardingInvite WHERE InviteID LIKE 'TmplInvite%'");
		TNTest.execute("DELETE FROM OnboardingInvitePartner WHERE InviteID LIKE 'TmplInvite%'");
		TNTest.execute("DELETE FROM TemplateFieldMapping WHERE TemplateID IN (SELECT TemplateID FROM Template WHERE TemplateName LIKE 'Tmpl%')");
		TNTest.execute("DELETE FROM Template WHERE TemplateName LIKE 'Tmpl%'");
		// The same holds for fields, which are found through their group's name, so the group
		// definitions are deleted last.
		TNTest.execute("DELETE FROM TemplateField WHERE GroupID IN (SELECT ID FROM Templatefieldgroupdefs WHERE Name LIKE 'Tmpl%')");
		TNTest.execute("DELETE FROM Templatefieldgroupdefs WHERE Name LIKE 'Tmpl%'");
	}

	@Test
	void groupsFieldsAndTemplatesKeepTheirOrder() throws Exception {
		TemplateGroup g = new TemplateGroup();
		g.setGroupName("TmplGroup");
		g.setGroupFields(new TemplateField[] { field("Alpha"), field("Beta") });
		String gid = TemplatesOps.addGroup(g);
		// A null ID with a group name looks the fields up by name; both fields given to addGroup
		// were stored with the group.
		assertEquals(2, TemplatesOps.getFieldsByGroup(null, "TmplGroup").size());
		TemplateGroup dup = new TemplateGroup();
		dup.setGroupName("TmplGroup");
		assertThrows(OnboardingException.class, () -> TemplatesOps.addGroup(dup));
		TemplateGroup twice = new TemplateGroup();
		twice.setGroupName("TmplTwice");
		twice.setGroupFields(new TemplateField[] { field("Same"), field("Same") });
		// Two fields with the same name in one group are rejected.
		assertThrows(OnboardingException.class, () -> TemplatesOps.addGroup(twice));
		// A count of zero shows the rejected group row was not stored either.
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM Templatefieldgroupdefs WHERE Name = 'TmplTwice'"));

		TemplateField gamma = field("Gamma");
		gamma.setTemplateGroupID(gid);
		String fid = TemplatesOps.addTemplateField(gamma);
		TemplateField again = field("Gamma");
		again.setTemplateGroupID(gid);
		// A field name already used in the group is refused by addTemplateField as well.
		assertThrows(OnboardingException.class, () -> TemplatesOps.addTemplateField(again));
		gamma.setDescription("third");
		TemplatesOps.updateTemplateField(gamma);
		assertEquals("third", TemplatesOps.getTemplateField(fid).getDescription());

		TemplateGroup tg = TemplatesOps.viewGroup(gid, null);
		// The loop gives the fields descending orders: with three fields, Alpha gets 3, Beta 2 and
		// Gamma 1. The assertions below expect Gamma first and Alpha last.
		List<TemplateField> fields = TemplatesOps.getFieldsByGroup(gid, null); // by name: Alpha, Beta, Gamma
		for (int i = 0; i < fields.size(); i++)
			fields.get(i).setOrder(fields.size() - i);
		tg.setGroupFields(fields.toArray(new TemplateField[0]));
		tg.setGroupOrder(1);
		tg.setDisplayColumn(2);
		Template t = new Template();
		t.setTemplateName("TmplTemplate");
		t.setEnabled(1);
		t.setTemplateGroups(new TemplateGroup[] { tg });
		String tid = TemplatesOps.createTemplate(t);
		// A null ID with a name reads the template by its name.
		TemplateGroup back = TemplatesOps.getTemplate(null, "TmplTemplate").getTemplateGroups()[0];
		assertEquals(1, back.getGroupOrder());
		assertEquals(2, back.getDisplayColumn());
		assertEquals("Gamma", back.getGroupFields()[0].getFieldName());
		assertEquals("Alpha", back.getGroupFields()[2].getFieldName());
		Template dupTemplate = new Template();
		dupTemplate.setTemplateName("TmplTemplate");
		assertThrows(OnboardingException.class, () -> TemplatesOps.createTemplate(dupTemplate));

		Template stored = TemplatesOps.getTemplate(tid, null);
		// Back lists Gamma, Beta, Alpha, so index 1 is Beta; updateTemplate keeps only that field
		// for the group.
		stored.getTemplateGroups()[0].setGroupFields(new TemplateField[] { back.getGroupFields()[1] });
		stored.setDescription("fewer fields");
		TemplatesOps.updateTemplate(stored);
		stored = TemplatesOps.getTemplate(tid, null);
		assertEquals("fewer fields", stored.getDescription());
		assertEquals("Beta", stored.getTemplateGroups()[0].getGroupFields()[0].getFieldName());
		assertEquals(1, stored.getTemplateGroups()[0].getGroupFields().length);
	}

	@Test
	void questionnairesOfInvitedPartners() throws Exception {
		String partner = TNTest.partner();
		Template t = new Template();
		t.setTemplateName("TmplInvited");
		t.setEnabled(1);
		String tid = TemplatesOps.createTemplate(t);
		// A new template with no invite is not disabled.
		assertFalse(TemplatesOps.isTemplateDisabled(tid));
		TNTest.execute("INSERT INTO OnboardingInvite (InviteID, InviteName, TemplateID) VALUES ('TmplInvite', 'i', '" + tid + "')");
		TNTest.execute("INSERT INTO OnboardingInvitePartner (InviteID, PartnerID) VALUES ('TmplInvite', '" + partner + "')");
		// Just the invite row and its partner row, with no questionnaire, are enough to disable
		// the template.
		assertTrue(TemplatesOps.isTemplateDisabled(tid)); // an invited template can no longer change
		// An invited partner with no questionnaire row is reported as New.
		assertEquals("New", status(tid, partner));
		assertEquals(0, TemplatesOps.getSubmittedQuestionnares("Partner One").length);

		// Values follow the table's column order: template, partner, status, then the received
		// time.
		TNTest.execute("INSERT INTO OnboardingQuestionnaire VALUES ('" + tid + "', '" + partner + "', 'Submitted', NOW())");
		assertEquals("Submitted", status(tid, partner));
		// The assertions show a quoted phrase in another case, plus another word, still finds the
		// submitted questionnaire.
		IData[] submitted = TemplatesOps.getSubmittedQuestionnares("\"partner one\" invited");
		assertEquals(1, submitted.length);
		assertEquals("TmplInvited", ValuesEmulator.getString(submitted[0], "templateName"));
		assertEquals(0, TemplatesOps.getSubmittedQuestionnares("Nobody").length);

		Template later = new Template(); // listed after the submitted one
		later.setTemplateName("TmplInvitedLater");
		later.setEnabled(1);
		String lid = TemplatesOps.createTemplate(later);
		TNTest.execute("INSERT INTO OnboardingInvite (InviteID, InviteName, TemplateID) VALUES ('TmplInvite2', 'i', '" + lid + "')");
		TNTest.execute("INSERT INTO OnboardingInvitePartner (InviteID, PartnerID) VALUES ('TmplInvite2', '" + partner + "')");
		assertEquals("New", status(lid, partner));
		// With no questionnaire row stored, dateReceived is absent for the New entry.
		assertNull(ValuesEmulator.get(questionnaire(lid, partner), "dateReceived"));
	}

	private static String status(String templateId, String partner) throws Exception {
		return ValuesEmulator.getString(questionnaire(templateId, partner), "status");
	}

	/**
	 * Scans every questionnaire (null filter) and returns the first one matching both template and
	 * partner, or null.
	 */
	private static IData questionnaire(String templateId, String partner) throws Exception {
		for (IData q : TemplatesOps.getQuestionnares(null))
			if (templateId.equals(ValuesEmulator.getString(q, "templateId")) && partner.equals(ValuesEmulator.getString(q, "partnerId")))
				return q;
		return null;
	}

	/**
	 * Only the name and the STRING datatype are set; each test fills in the rest.
	 */
	private static TemplateField field(String name) throws Exception {
		TemplateField f = new TemplateField();
		f.setFieldName(name);
		f.setDatatype("STRING");
		return f;
	}
}
