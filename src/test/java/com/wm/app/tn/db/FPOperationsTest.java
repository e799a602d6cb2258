/*
 * Grants and revokes functional privileges of one test role through FPOperations.modify, which
 * takes "Add" or "Remove" arrays of IData entries and leaves its result under "output" in the same
 * IData. The first test checks how a grant pulls in a related privilege, how a revoke pulls one
 * out, and what an empty request reports. The second test switches the session to a new user with
 * the role, a DLS rule and certificate rows, and checks what that user may test, query and search.
 * Each test leaves the role without privileges.
 */
package com.wm.app.tn.db;

import static com.wm.app.tn.err.SystemLog2.clientFormat;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.portal.FunctionalPrivilegeSet;
import com.wm.app.tn.portal.ProfilePermissionSet;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.util.Config;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FPOperationsTest {

	private static final String ROLE = "FPOperationsTest Role";

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	/**
	 * kv holds keys and values in turn, so it needs an even count.
	 */
	private static IData entry(String... kv) {
		IData d = IDataFactory.create();
		for (int i = 0; i < kv.length; i += 2)
			ValuesEmulator.put(d, kv[i], kv[i + 1]);
		return d;
	}

	/** Runs FPOperations.modify on the additions or removals; returns its output. */
	private static IData modify(String key, IData... entries) {
		IData m = IDataFactory.create();
		ValuesEmulator.put(m, key, entries);
		FPOperations.modify(m);
		return (IData) ValuesEmulator.get(m, "output");
	}

	/** Removes all privileges of the role. */
	private static void revokeAll() throws Exception {
		// A null permission filter returns every row of the role, or null when it has none, which
		// becomes an empty Remove array. Ids are read under FunctionalPrivilageID and sent back
		// under FunctionalPrivilegeID.
		IData[] fps = FPOperations.queryRolePermissions(new String[] { ROLE }, null);
		IData[] rem = new IData[fps == null ? 0 : fps.length];
		for (int i = 0; i < rem.length; i++)
			rem[i] = entry("FunctionalPrivilegeID", ValuesEmulator.getString(fps[i], "FunctionalPrivilageID"));
		modify("Remove", rem);
	}

	@Test
	void grantQueryAndRevoke() throws Exception {
		// editing TN properties brings viewing them along
		IData out = modify("Add", entry("Permission", FunctionalPrivilegeSet.EDIT_TN_PROPERTIES, "Role", ROLE));
		// An empty errorMessages array means that the grant was accepted.
		assertEquals(0, ((String[]) ValuesEmulator.get(out, "errorMessages")).length);
		FunctionalPrivilegeSet set = new FunctionalPrivilegeSet(FPOperations.listFunctionalPrivileges(ROLE));
		assertTrue(set.getPermission(FunctionalPrivilegeSet.EDIT_TN_PROPERTIES));
		assertTrue(set.getPermission(FunctionalPrivilegeSet.SHOW_TN_PROPERTIES));
		assertFalse(set.getPermission(FunctionalPrivilegeSet.SHOW_SQL));
		// testPrivilege passes when any listed role holds the privilege; "other" holds none.
		assertTrue(FPOperations.testPrivilege(FunctionalPrivilegeSet.SHOW_TN_PROPERTIES, new String[] { "other", ROLE }));

		// revoking viewing takes editing along; the role is then left without privileges
		IData[] fps = FPOperations.queryRolePermissions(new String[] { ROLE }, new String[] { FunctionalPrivilegeSet.SHOW_TN_PROPERTIES });
		// The query may return more than the view row, so the loop picks out the row whose
		// Permission is SHOW_TN_PROPERTIES.
		String view = null;
		for (IData fp : fps)
			if (FunctionalPrivilegeSet.SHOW_TN_PROPERTIES.equals(ValuesEmulator.getString(fp, "Permission")))
				view = ValuesEmulator.getString(fp, "FunctionalPrivilageID");
		out = modify("Remove", entry("FunctionalPrivilegeID", view));
		// The "associated" output reports, per role, whether any privilege is left; "false" shows
		// that editing was removed along with viewing.
		IData assoc = ((IData[]) ValuesEmulator.get(out, "associated"))[0];
		assertEquals(ROLE + " false", ValuesEmulator.getString(assoc, "roleName") + " " + ValuesEmulator.getString(assoc, "stillAssociated"));
		assertNull(FPOperations.listFunctionalPrivileges(ROLE));

		IData m = IDataFactory.create();
		ValuesEmulator.put(m, "Add", new IData[0]);
		ValuesEmulator.put(m, "Remove", new IData[0]);
		FPOperations.modify(m);
		// Two empty arrays produce the single 3/4345 message.
		assertArrayEquals(new String[] { clientFormat(3, 4345) }, (String[]) ValuesEmulator.get((IData) ValuesEmulator.get(m, "output"), "errorMessages"));
	}

	@Test
	void permissionsOfAPortalUser() throws Exception {
		String self = TNTest.self(), partner = TNTest.partner();
		// The rule gives the role view-profile and view-certificates on the partner only;
		// Counter.next supplies a fresh rule id.
		IData rule = entry("RuleID", Counter.next(), "RuleName", "FPOperationsTest Rule");
		ValuesEmulator.put(rule, "Partners", new String[] { partner });
		ValuesEmulator.put(rule, "Roles", new IData[] { entry("RoleName", ROLE, "Permission", ProfilePermissionSet.VIEW_PROFILE),
				entry("RoleName", ROLE, "Permission", ProfilePermissionSet.VIEW_CERTIFICATES) });
		AssetMgmtOps.insertDLSRule(rule);
		// One certificate row goes to each owner, with an id of "FPOT" plus the owner id from its
		// fifth character. The usage marks the rows for cleanup, and the expiry lies a day ahead.
		for (String owner : new String[] { self, partner })
			TNTest.execute("INSERT INTO CertificateData (CertID, OwnerID, `Usage`, ExpirationDate) VALUES ('FPOT" + owner.substring(4)
					+ "', '" + owner + "', 'FPOperationsTest', NOW() + INTERVAL 1 DAY)");
		// The connection is taken while still admin and released in finally.
		Connection conn = Datastore.getConnection();
		modify("Add", entry("Permission", FunctionalPrivilegeSet.SHOW_SQL, "Role", ROLE));
		// The admin user is kept so that finally can switch back.
		User admin = InvokeState.getCurrentUser();
		// With the SESSION_MWS flag set and a fresh user in place, access follows the roles held
		// in the session, and there are none yet.
		InvokeState.getCurrentSession().put(Config.SESSION_MWS, "true");
		InvokeState.setCurrentUser(UserManager.addUser("fpTestUser"));
		try {
			// a user without roles may do nothing; with the role only what it was granted
			assertFalse(RoleBasedAccess.testFunctionalPrivilege(FunctionalPrivilegeSet.SHOW_SQL));
			assertFalse(RoleBasedAccess.testProfilePermission(ProfilePermissionSet.VIEW_PROFILE, partner));
			// Roles put in the session count from the next check on.
			InvokeState.getCurrentSession().put(RoleBasedAccess.SESSION_ROLES, new String[] { ROLE });
			assertTrue(RoleBasedAccess.testFunctionalPrivilege(FunctionalPrivilegeSet.SHOW_SQL));
			assertFalse(RoleBasedAccess.testFunctionalPrivilege(FunctionalPrivilegeSet.SHOW_TN_PROPERTIES));
			assertTrue(RoleBasedAccess.testProfilePermission(ProfilePermissionSet.VIEW_PROFILE, partner));
			// self is not among the rule's Partners, and the rule grants no EDIT_PROFILE_SUMMARY.
			assertFalse(RoleBasedAccess.testProfilePermission(ProfilePermissionSet.VIEW_PROFILE, self));
			assertFalse(RoleBasedAccess.testProfilePermission(ProfilePermissionSet.EDIT_PROFILE_SUMMARY, partner));

			// the profile query keeps the partners the user may view
			Collection<IData> rows = (Collection<IData>) ValuesEmulator.get(ProfileStore.queryProfiles(new ProfileQuery(), -1, -1, 0, 0, null), "results");
			// Of all profiles, only the partner covered by the rule is returned.
			assertEquals(1, rows.size());
			assertEquals(partner, ValuesEmulator.getString(rows.iterator().next(), "PartnerID"));
			// and the certificate search the owners whose certificates he may view
			Collection<Map> certs = SimpleSearchSupport.fetchtCertificateData(conn, null, null, null, "FPOperationsTest", null, null);
			// Of the two certificate rows with this usage, only the partner's is returned.
			assertEquals(1, certs.size());
			assertEquals(partner, certs.iterator().next().get("OWNERID"));
		} finally {
			// Cleanup undoes every change in turn: the connection, the certificate rows, both
			// session keys, the current user, the test user, the rule and the role's privileges.
			Datastore.releaseConnection(conn);
			TNTest.execute("DELETE FROM CertificateData WHERE `Usage` = 'FPOperationsTest'");
			InvokeState.getCurrentSession().put(Config.SESSION_MWS, null);
			InvokeState.getCurrentSession().put(RoleBasedAccess.SESSION_ROLES, null);
			InvokeState.setCurrentUser(admin);
			UserManager.deleteUser("fpTestUser");
			DLSOperations.deleteRules(new String[] { ValuesEmulator.getString(rule, "RuleID") }, new TreeSet<String>());
			revokeAll();
		}
		// Back as admin, with the session flags cleared, the check passes although the role now
		// holds nothing.
		assertTrue(RoleBasedAccess.testFunctionalPrivilege(FunctionalPrivilegeSet.SHOW_SQL));
	}
}
