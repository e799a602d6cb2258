/*
 * Drives ProfileStore and the lower insert and update operations through a partner profile's life
 * and through the cases they refuse. A helper builds a minimal active corporation with one address
 * and one external ID of the default type. The lifecycle test hides TNTest's partner by flagging
 * it deleted in SQL while it runs. It adds a full profile, reads each part back, updates it,
 * deletes it and checks that the child tables are empty. The other tests cover licence, uniqueness
 * and required-field refusals, removing a group the partner lacks, and reinsertion over a rejected
 * partner; each restores the shared profiles in finally.
 */
package com.wm.app.tn.profile;

import static com.wm.app.tn.err.SystemLog2.clientFormat;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.ProfileInsertOps;
import com.wm.app.tn.db.ProfileUpdateOps;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProfileStoreTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/**
	 * The name may be null so that the required-field check can be tested; the ID type comes from
	 * getDefaultIDType, so the helper follows whatever default the store has.
	 */
	private static Profile profile(String name, String extID) throws Exception {
		Corporation corp = new Corporation();
		corp.setCorporationName(name);
		corp.setStatus("Active");
		Address a = new Address();
		a.setLine1("1 Main St");
		corp.setAddresses(new Address[] { a });
		Profile p = new Profile();
		p.setCorporation(corp);
		ID id = new ID();
		id.setExternalID(extID);
		id.setIDType(ProfileStore.getDefaultIDType());
		p.setExternalIDs(new Vector<>(List.of(id)));
		return p;
	}

	@Test
	void addGetUpdateDeleteProfile() throws Exception {
		// the licence allows one partner: TNTest's is hidden while this one lives
		String partner = TNTest.partner(), pid = null;
		String group = LookupStore.addProfileGroup("ProfileStoreTest Group");
		// Flagging rather than deleting keeps the partner's rows, so finally can restore it just
		// by clearing the flag.
		TNTest.execute("UPDATE Partner SET Deleted = 1 WHERE PartnerID = '" + partner + "'");
		try {
			Profile p = profile("ProfileStoreTest Co", "300000003");
			Contact c = new Contact();
			c.setSurname("Smith");
			// Type 1 is later read back under the name Administrative.
			c.setType((short) 1);
			Destination d = new Destination();
			d.setProtocol("HTTP");
			d.setPrimary(true);
			d.setHost("localhost");
			// The password must come back as set when the destination is read again.
			d.setPassword("secret");
			p.setContacts(new Vector<>(List.of(c)));
			p.setDestinations(new Vector<>(List.of(d)));
			p.setProfileGroups(new String[] { group });
			// addProfile returns the new internal partner ID that keys every lookup below.
			pid = ProfileStore.addProfile(p);

			p = ProfileStore.getProfile(pid);
			assertEquals("1 Main St", p.getCorporation().getAddresses()[0].getLine1());
			assertEquals("Smith", ProfileStore.getPartnerContact(pid, "Administrative").getSurname());
			// The protocol is asked for in lower case though stored as HTTP, so the lookup ignores
			// case; the first element is the only destination.
			Destination got = (Destination) ProfileStore.getDestinations(pid, "http").nextElement();
			assertEquals("localhost", got.getHost());
			assertEquals("secret", got.getPassword());
			// The external ID maps back to the new internal ID under the default type.
			assertEquals(pid, ProfileStore.getInternalID("300000003", ProfileStore.getDefaultIDType()));
			assertArrayEquals(new String[] { group }, ProfileStore.getProfileGroups(pid));

			// The corporation and the contacts are updated by separate calls; the display name
			// then joins the name and the org unit, as ProfileStoreTest Co (Sales).
			p.getCorporation().setOrgUnitName("Sales");
			ProfileStore.updateCorporation(p.getCorporation());
			c = (Contact) p.getContactVector().get(0);
			c.setRole("Buyer");
			ProfileStore.updateContacts(new Vector<>(List.of(c)));
			p = ProfileStore.getProfile(pid);
			assertEquals("ProfileStoreTest Co (Sales)", p.getDisplayName());
			assertEquals("Buyer", ((Contact) p.getContactVector().get(0)).getRole());
			// The flag is passed as the string true; afterwards the corporation reports routing
			// off.
			ProfileUpdateOps.updatePartnerRouting(pid, "true");
			assertTrue(ProfileStore.getProfile(pid).getCorporation().isRoutingOff());

			// After the delete the summary still exists and reads as deleted, while every child
			// table below has lost the profile's rows.
			ProfileStore.deleteProfile(pid, true);
			assertTrue(ProfileStore.getProfileSummary(pid).isDeleted());
			// Each string is a table and its key column, joined into one query, e.g. SELECT
			// COUNT(*) FROM PartnerContact WHERE PartnerID = 'pid'; the string is also the
			// assertion message.
			for (String t : new String[] { "PartnerID WHERE InternalID", "PartnerContact WHERE PartnerID",
					"PartnerAddress WHERE PartnerID", "PartnerDestination WHERE PartnerID", "PartnerProfileGroup WHERE PartnerID" })
				assertEquals(0, TNTest.count("SELECT COUNT(*) FROM " + t + " = '" + pid + "'"), t);
		} finally {
			// Unhides the shared partner first, then removes the test profile's row outright; if
			// addProfile failed, pid is null and the delete compares against the text null.
			TNTest.execute("UPDATE Partner SET Deleted = 0 WHERE PartnerID = '" + partner + "'");
			TNTest.execute("DELETE FROM Partner WHERE PartnerID = '" + pid + "'");
			LookupStore.deleteProfileGroup(group);
		}
	}

	@Test
	void refusals() throws Exception {
		String self = TNTest.self(), partner = TNTest.partner();
		// a second partner is past the licence; a second own profile is refused
		ProfileStoreException e = assertThrows(ProfileStoreException.class,
				() -> ProfileStore.addProfile(profile("Partner Two", "400000004")));
		assertEquals(clientFormat(3, 4117), e.getMessage());
		Profile own = profile("Second Self", "400000004");
		own.getCorporation().setSelf(true);
		e = assertThrows(ProfileStoreException.class, () -> ProfileStore.addProfile(own));
		assertEquals(clientFormat(3, 4018), e.getMessage());

		// external IDs are unique and of a known type
		ID dup = new ID();
		// 100000001 belongs to the self profile under type 1, as the check below confirms, so
		// adding it to the partner is a duplicate.
		dup.setExternalID("100000001");
		dup.setIDType(1);
		e = assertThrows(ProfileStoreException.class, () -> ProfileStore.addIDs(new Vector<>(List.of(dup)), partner));
		// This refusal arrives wrapped: the detailed message is on the cause and names the type as
		// DUNS.
		assertEquals(clientFormat(3, 4088, "DUNS", "100000001"), e.getCause().getMessage());
		dup.setIDType(12345);
		e = assertThrows(ProfileStoreException.class, () -> ProfileStore.addIDs(new Vector<>(List.of(dup)), partner));
		assertEquals(clientFormat(3, 4009, "12345"), e.getCause().getMessage());
		// Both refused adds left the mapping to self unchanged.
		assertEquals(self, ProfileStore.getInternalID("100000001", 1));

		// one primary destination a protocol
		Destination d = new Destination(), d2 = new Destination();
		// The two destinations differ only in the case of the protocol, so the second primary
		// counts as the same protocol and is refused.
		d.setProtocol("ftp");
		d.setPrimary(true);
		d2.setProtocol("FTP");
		d2.setPrimary(true);
		ProfileStore.addDestinations(new Vector<>(List.of(d)), partner);
		try {
			e = assertThrows(ProfileStoreException.class, () -> ProfileStore.addDestinations(new Vector<>(List.of(d2)), partner));
			assertEquals(clientFormat(3, 4121, "Primary", "FTP"), e.getCause().getMessage());
		} finally {
			// addDestinations set the destination ID on d, and that ID is used to remove it.
			ProfileStore.deleteDestination(d.getDestinationID(), partner);
		}

		// a required standard field must have a value
		Profile noName = profile(null, "400000004");
		// The outer message wraps an inner one for the same field, both using its display name.
		e = assertThrows(ProfileStoreException.class, () -> ProfileStore.addCompleteProfile(noName));
		assertEquals(clientFormat(3, 4185, "Corporation Name", clientFormat(3, 4068, "Corporation Name")), e.getMessage());

		// a profile that does not exist
		Corporation ghost = new Corporation();
		ghost.setPartnerID("ProfileStoreTestGhost");
		ghost.setCorporationName("Ghost");
		e = assertThrows(ProfileStoreException.class, () -> ProfileStore.updateCorporation(ghost));
		// Updating a corporation with no stored row fails with a message naming Corporation and
		// Ghost.
		assertEquals(clientFormat(0, 2042, "Corporation", "0", "Ghost"), e.getMessage());
		assertThrows(ProfileStoreException.class, () -> ProfileUpdateOps.updatePartnerRouting("ProfileStoreTestGhost", "true"));
		// An unknown partner gives a null summary rather than an exception.
		assertNull(ProfileStore.getProfileSummary("ProfileStoreTestGhost"));
	}

	@Test
	void deletingAGroupTheSummaryDoesNotHoldKeepsItsGroups() throws Exception {
		String partner = TNTest.partner();
		String a = LookupStore.addProfileGroup("ProfileStoreTest A"), b = LookupStore.addProfileGroup("ProfileStoreTest B"),
				other = LookupStore.addProfileGroup("ProfileStoreTest Other");
		// The summary is read before the groups are added; removing other, which the partner never
		// had, must still leave a and b in the summary read afterwards.
		ProfileStore.getProfileSummary(partner);
		ProfileStore.addProfileGroups(partner, new String[] { a, b });
		try {
			ProfileStore.deleteProfileGroup(partner, other);
			// Compared as sets because the order of the groups is not asserted.
			assertEquals(Set.of(a, b), Set.of(ProfileStore.getProfileSummary(partner).getProfileGroups()));
		} finally {
			ProfileStore.deleteProfileGroup(partner, a);
			ProfileStore.deleteProfileGroup(partner, b);
			// Memberships go before the groups themselves, since a group that still has a member
			// cannot be deleted.
			for (String g : new String[] { a, b, other })
				LookupStore.deleteProfileGroup(g);
		}
	}

	@Test
	void aRejectedPartnerCanBeAddedAgain() throws Exception {
		String partner = TNTest.partner();
		Profile p = profile("Partner One", "500000005");
		p.getCorporation().setPartnerID(partner);
		// With the partner Rejected, inserting a profile that carries its partner ID succeeds and
		// returns that same ID, now mapped from the new external ID.
		ProfileStore.updateStatus(partner, "Rejected");
		try {
			assertEquals(partner, ProfileInsertOps.insertProfile(p));
			assertEquals(partner, ProfileStore.getInternalID("500000005", ProfileStore.getDefaultIDType()));
		} finally {
			// The extra external ID is removed by SQL, so refreshIDMap reloads the mapping before
			// lookups can miss it; the status goes back to Active for the other tests.
			TNTest.execute("DELETE FROM PartnerID WHERE ExternalID = '500000005'");
			ProfileStore.refreshIDMap();
			ProfileStore.updateStatus(partner, "Active");
		}
	}
}
