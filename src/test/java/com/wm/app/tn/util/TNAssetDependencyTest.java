/*
 * Checks which assets getDependent reports as depending on a given asset, found by ID or by name.
 * The dependents helper puts type, ID and name into a pipeline and reads back the list that
 * getDependent leaves under the dependent type's key. The first element of each entry is the
 * dependent's ID. The tests add their own rows and remove them in finally blocks.
 */
package com.wm.app.tn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TNAssetDependencyTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@SuppressWarnings("unchecked")
	private static List<String[]> dependents(String type, String id, String name, String dependentType) throws Exception {
		IData p = IDataFactory.create();
		ValuesEmulator.put(p, "assetType", type);
		ValuesEmulator.put(p, "assetID", id);
		ValuesEmulator.put(p, "assetName", name);
		TNAssetDependency.getDependent(p);
		return (List<String[]>) ValuesEmulator.get(p, dependentType);
	}

	@Test
	void ruleDependsOnItsSender() throws Exception {
		RoutingRule r = new RoutingRule();
		r.setName("miscDependRule");
		// The rule names the test partner as a sender, which makes it a dependent of that partner.
		ValuesEmulator.put(r, "SenderIDs", new String[] { TNTest.partner() });
		RoutingRuleStore.add(r, null);
		try {
			List<String[]> rules = dependents("Partner", TNTest.partner(), null, "ProcessingRule");
			// For processing rules each entry holds the rule's ID, then its name.
			assertTrue(rules.stream().anyMatch(x -> x[0].equals(r.getID()) && x[1].equals("miscDependRule")));
			// looked up by name only
			rules = dependents("Partner", null, "Partner One", "ProcessingRule");
			assertTrue(rules.stream().anyMatch(x -> x[0].equals(r.getID())));
		} finally {
			RoutingRuleStore.delete(new String[] { r.getID() }, null);
		}
	}

	@Test
	void profileAssetsFoundByIdOrName() throws Exception {
		String partner = TNTest.partner();
		// Two groups: one with the test partner as its member, one left empty.
		TNTest.execute("INSERT INTO profilegroup (GroupID, GroupName) VALUES ('misc0000000000000000000g', 'miscGroup'), "
				+ "('misc0000000000000000000e', 'miscEmptyGroup')");
		TNTest.execute("INSERT INTO PartnerProfileGroup (PartnerID, GroupID) VALUES ('" + partner + "', 'misc0000000000000000000g')");
		try {
			List<String[]> members = dependents("ProfileGroup", null, "miscGroup", "Partner");
			assertEquals(1, members.size());
			assertEquals(partner, members.get(0)[0]);
			// A group with no members yields null, not an empty list.
			assertNull(dependents("ProfileGroup", "misc0000000000000000000e", null, "Partner"));
			// the partner's DUNS number makes it depend on ID type 1
			assertTrue(dependents("ExternalIDType", "1", null, "Partner").stream().anyMatch(m -> m[0].equals(partner)));
			// An ID made only of a blank is expected to be rejected with a ServiceException.
			assertThrows(ServiceException.class, () -> dependents("ProfileGroup", " ", null, "Partner"));
		} finally {
			TNTest.execute("DELETE FROM PartnerProfileGroup WHERE GroupID = 'misc0000000000000000000g'");
			// LIKE 'misc%' removes both groups inserted above.
			TNTest.execute("DELETE FROM profilegroup WHERE GroupID LIKE 'misc%'");
		}
	}
}
