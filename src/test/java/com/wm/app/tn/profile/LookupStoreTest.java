/*
 * Exercises the lookup tables and the profile dictionary against the store that TNTest.start
 * brings up. The first test takes an ID type, a contact type and a field group through add,
 * rename, lookup and delete. It then defines an extended field in the new group and carries the
 * partner's value for that field from the template default through add and update. The second test
 * checks refusals: duplicate or in-use profile groups, and extended fields in an unknown group or
 * marked standard. It also checks that a required field with a default reaches both existing
 * profiles. Each test removes what it added in finally blocks.
 */
package com.wm.app.tn.profile;

import static com.wm.app.tn.err.SystemLog2.clientFormat;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LookupStoreTest {

	/**
	 * Runs once per class; both tests rely on the self and partner profiles that TNTest.self and
	 * TNTest.partner return.
	 */
	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/**
	 * Builds the metadata of an extended, displayable String field of at most 20 characters in the
	 * given group; the first test passes a fresh copy of it to deleteFieldDefinition, relying on
	 * deletion by name and group rather than by field ID.
	 */
	private static ProfileFieldMetaData extended(String name, short group) throws Exception {
		ProfileFieldMetaData md = new ProfileFieldMetaData();
		md.setExtended(true);
		md.setFieldName(name);
		md.setDatatype("String");
		md.setGroupID(group);
		md.setMaxLength(20);
		md.setDisplayable(true);
		return md;
	}

	@Test
	void lookupsAndFieldDefinitions() throws Exception {
		String partner = TNTest.partner();
		// TN's start fills the dictionary
		assertEquals(TNTest.count("SELECT COUNT(*) FROM ProfileField WHERE ProfileTbl <> ''"),
				ProfileDictionary.getProfileDictionary().getStandardFieldDefinitions(true).length);
		// The returned number is reused for the rename, the lookup and the delete, so the rename
		// must keep the same ID.
		int idType = LookupStore.addIDType("LookupStoreTest ID");
		LookupStore.changeIDType(idType, "LookupStoreTest ID2");
		// Looking up by the new name gives back the same number, showing the rename changed only
		// the name.
		assertEquals(Integer.valueOf(idType), LookupStore.getExternalIDType("LookupStoreTest ID2"));
		LookupStore.deleteIDType(idType);
		// containsValue checks that no name in the map still points at the deleted ID.
		assertFalse(LookupStore.getExternalIDTypes().containsValue(idType));
		short contactType = LookupStore.addContactType("LookupStoreTest Contact");
		assertEquals("LookupStoreTest Contact", LookupStore.getContactTypeName(contactType));
		LookupStore.deleteContactType(contactType);

		short group = LookupStore.addFieldGroup("LookupStoreTest Fields");
		// The boolean form is the one the test uses after its own changes; the check after
		// deletion reads the dictionary through it again to see the field gone.
		ProfileDictionary dict = ProfileDictionary.getProfileDictionary(true);
		ProfileFieldMetaData md = extended("Rating", group);
		md.setDefaultValue("B");
		try {
			dict.addExtendedFieldDefinition(md);
			assertEquals(md.getFieldID(), dict.getExtendedFieldDefinitionByGrpName("LookupStoreTest Fields", "Rating").getFieldID());
			// The template carries each definition's default; the new group holds only Rating, so
			// index 0 is that field and carries B.
			ExtendedProfileField[] template = ProfileStore.getExtendedFieldTemplate(group);
			assertEquals("B", template[0].getValue());

			// Setting A before the add means the stored value, not the default, is what is later
			// changed to C.
			template[0].setValue("A");
			ProfileStore.addExtendedField(partner, template[0]);
			Vector v = ProfileStore.getExtendedFields(partner, group);
			((ExtendedProfileField) v.get(0)).setValue("C");
			ProfileStore.updateExtendedFields(partner, v);
			// Reading back after the update shows C was written to the store, not only held in the
			// vector.
			ExtendedProfileField f = (ExtendedProfileField) ProfileStore.getExtendedFields(partner, group).get(0);
			assertEquals("Rating=C", f.getName() + "=" + f.getValue());

			dict.deleteFieldDefinition(extended("Rating", group)); // by its name and its group's ID
			assertNull(ProfileDictionary.getProfileDictionary(true).getExtendedFieldDefinitionByGrpName("LookupStoreTest Fields", "Rating"));
		} finally {
			// Runs even when an assertion above fails, clearing the partner's value rows for the
			// field before the group itself is deleted.
			TNTest.execute("DELETE FROM PartnerProfileField WHERE ProfileFieldID = '" + md.getFieldID() + "'");
			LookupStore.deleteFieldGroup(group);
		}
		// Sits after finally, so it only runs when the body passed; getFieldGroups is keyed by
		// group name.
		assertFalse(LookupStore.getFieldGroups().containsKey("LookupStoreTest Fields"));
	}

	@Test
	void rules() throws Exception {
		String self = TNTest.self(), partner = TNTest.partner();
		// profile groups: unique names, and not deleted while a partner is in them
		String group = LookupStore.addProfileGroup("LookupStoreTest Group", "test");
		try {
			// A second add under the same name is refused, even without a description.
			LookupStoreException e = assertThrows(LookupStoreException.class, () -> LookupStore.addProfileGroup("LookupStoreTest Group"));
			assertEquals(clientFormat(3, 4263, "LookupStoreTest Group"), e.getMessage());
			// The lookup by name ignores case: the lower-case name finds the single group.
			assertArrayEquals(new String[] { group }, LookupStore.getProfileGroupsIDs("lookupstoretest group"));
			ProfileStore.addProfileGroup(partner, group);
			// Deletion is refused while the partner is a member of the group.
			e = assertThrows(LookupStoreException.class, () -> LookupStore.deleteProfileGroup(group));
			assertEquals(clientFormat(3, 4287, "LookupStoreTest Group"), e.getMessage());
		} finally {
			// Clearing the partner's groups first lets the delete succeed; its result of 1
			// confirms the one group went.
			ProfileStore.updateProfileGroups(partner, new String[0]);
			assertEquals(1, LookupStore.deleteProfileGroup(group));
		}

		// extended fields only, in a known group; a required one with a default goes to every partner
		ProfileDictionary dict = ProfileDictionary.getProfileDictionary(true);
		// Group 999 is not known, so the refusal message carries that number.
		ProfileStoreException e = assertThrows(ProfileStoreException.class, () -> dict.addExtendedFieldDefinition(extended("X", (short) 999)));
		assertEquals(clientFormat(3, 4113, "999"), e.getMessage());
		ProfileFieldMetaData std = extended("X", (short) 4);
		// The same metadata marked standard is refused, because only extended definitions may be
		// added this way.
		std.setExtended(false);
		e = assertThrows(ProfileStoreException.class, () -> dict.addExtendedFieldDefinition(std));
		assertEquals(clientFormat(3, 4209), e.getMessage());
		ProfileFieldMetaData md = extended("LookupStoreTest Required", (short) 4);
		md.setRequired(true);
		md.setDefaultValue("yes");
		dict.addExtendedFieldDefinition(md);
		try {
			// Both existing profiles must hold the field with its default yes as soon as it is
			// defined, with no add per partner; the ID is the assertion message.
			for (String id : new String[] { self, partner })
				assertTrue(ProfileStore.getExtendedFields(id, 4).stream()
						.anyMatch(f -> ((ExtendedProfileField) f).getName().equals(md.getFieldName()) && "yes".equals(((ExtendedProfileField) f).getValue())), id);
		} finally {
			TNTest.execute("DELETE FROM PartnerProfileField WHERE ProfileFieldID = '" + md.getFieldID() + "'");
			// Deletes by the field ID that the dictionary set on md when it was added.
			dict.deleteFieldDefinitionFromId(md);
		}
	}
}
