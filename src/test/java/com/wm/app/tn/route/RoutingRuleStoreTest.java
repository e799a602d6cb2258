/*
 * Tests the rule list: ordering and first match, moving, disabling, querying, deleting and change
 * IDs. Setup creates a number attribute and an invoice type carrying it through DocFixtures. The
 * helper builds rules that target only that type, with optional attribute conditions. Each write
 * passes the change ID of the list it saw and gets the next one back; an outdated ID raises
 * StaleRuleListException. Both tests delete their RRS rules and check that the table holds none.
 */
package com.wm.app.tn.route;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.DocFixtures;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.err.SystemLog2;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RoutingRuleStoreTest {

	private static XMLDocType type;
	private static BizDocAttribute amount;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		amount = DocFixtures.attribute("RRS Amount", BizDocAttribute.TYPE_NUMBER);
		type = DocFixtures.type("RRS Invoice", "RRSInvoice", amount);
	}

	/**
	 * Each condition is an attribute ID, an operator and a value, e.g. {amount ID, >, 100}; with
	 * none, the rule matches every document of the type.
	 */
	private static RoutingRule rule(String name, String[]... conditions) {
		RoutingRule r = new RoutingRule();
		r.setName(name);
		r.set("MessageTypes", new String[] { type.getId() });
		r.set("AttribConditions", conditions);
		return r;
	}

	/**
	 * Builds an envelope of the type with the amount set and returns the name of the first rule
	 * that matches.
	 */
	private static String firstMatch(String amountValue) {
		BizDocEnvelope doc = type.newEnvelope();
		doc.setStringValue(amount.getName(), amountValue);
		return RoutingRuleStore.getFirstMatch(doc).getName();
	}

	@Test
	void addMatchMoveUpdateQueryAndDelete() throws Exception {
		// Add appends, so big precedes any: 150 passes > 100 and stops at big, while 50 fails it
		// and falls through to any.
		String change = RoutingRuleStore.add(rule("RRS big invoices", new String[] { amount.getId(), ">", "100" }),
				RoutingRuleStore.getLastChangeId());
		change = RoutingRuleStore.add(rule("RRS any invoice"), change);
		assertEquals("RRS big invoices", firstMatch("150"));
		assertEquals("RRS any invoice", firstMatch("50"));

		RoutingRule big = RoutingRuleStore.getRuleByName("RRS big invoices");
		RoutingRule any = RoutingRuleStore.getRuleByName("RRS any invoice");
		// Moving any to big's index puts it first, so 150 now stops at any, and any takes big's
		// old index.
		change = RoutingRuleStore.move(new String[][] { { any.getID(), Integer.toString(any.getIndex()) } }, big.getIndex(), change);
		assertEquals("RRS any invoice", firstMatch("150"));
		assertEquals(big.getIndex(), RoutingRuleStore.getRule(any.getID()).getIndex());

		any = RoutingRuleStore.getRule(any.getID());
		// A disabled rule is skipped by matching but still found by queryRules, whose words match
		// in any order and case.
		any.setDisabled(true);
		RoutingRuleStore.update(any);
		assertEquals("RRS big invoices", firstMatch("150"));
		assertEquals(2, RoutingRuleStore.queryRules("invoice rrs").size());

		// Deleting with the latest change ID succeeds, and the list's change ID then equals the
		// store's last one.
		RoutingRuleStore.delete(new String[] { any.getID() }, RoutingRuleStore.getLastChangeId());
		assertEquals(RoutingRuleStore.getLastChangeId(), RoutingRuleStore.getList().getChangeId());
		// Updating big exactly as the list now holds it is accepted, since its index is current.
		RoutingRuleStore.update(RoutingRuleStore.getList().stream().filter(r -> r.getID().equals(big.getID())).findFirst().get());
		RoutingRuleStore.delete(new String[] { big.getID() }, RoutingRuleStore.getLastChangeId());
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM processingrule WHERE RuleName LIKE 'RRS %'"));
		assertEquals(0, RoutingRuleStore.queryRules("rrs").size());
	}

	@Test
	void staleListsUnknownRulesBadMovesAndTheDefaultRule() throws Exception {
		// A bare envelope of a fresh type matches no added rule, so the default rule answers.
		RoutingRule unmatched = RoutingRuleStore.getFirstMatch(new XMLDocType().newEnvelope());
		assertEquals("Default rule", unmatched.getName());
		assertEquals("Matches anything", unmatched.getDescription());
		assertEquals("UNMATCHED", unmatched.getIntendedUserStatus());

		String change = RoutingRuleStore.add(rule("RRS kept"), RoutingRuleStore.getLastChangeId());
		// An unknown change ID counts as stale, yet the rule is still stored, as the lookup of RRS
		// stale below shows.
		assertThrows(StaleRuleListException.class, () -> RoutingRuleStore.add(rule("RRS stale"), "RRSSTALE"));
		RoutingRule kept = RoutingRuleStore.getRuleByName("RRS kept");
		RoutingRule stale = RoutingRuleStore.getRuleByName("RRS stale");
		// The stale add made change outdated, so a delete against it is refused.
		assertThrows(StaleRuleListException.class, () -> RoutingRuleStore.delete(new String[] { kept.getID() }, change));

		RoutingException e = assertThrows(RoutingException.class, () -> RoutingRuleStore.getRule("RRSNOSUCHRULE"));
		assertEquals(SystemLog2.clientFormat(5, 4147, "RRSNOSUCHRULE"), e.getMessage());
		// A null change ID skips the stale check, as the final delete shows, so this error comes
		// from the unknown rule.
		assertThrows(RoutingException.class, () -> RoutingRuleStore.delete(new String[] { "RRSNOSUCHRULE" }, null));
		RoutingRule moved = rule("RRS kept");
		moved.setID(kept.getID());
		// update may not change a rule's index; only move may do that.
		moved.setIndex(kept.getIndex() + 1);
		assertThrows(RoutingException.class, () -> RoutingRuleStore.update(moved));
		// Moving a rule to the index it already holds is refused.
		assertThrows(RoutingException.class, () -> RoutingRuleStore.move(
				new String[][] { { kept.getID(), Integer.toString(kept.getIndex()) } }, kept.getIndex(), null));

		RoutingRuleStore.delete(new String[] { kept.getID(), stale.getID() }, null);
		assertEquals(0, TNTest.count("SELECT COUNT(*) FROM processingrule WHERE RuleName LIKE 'RRS %'"));
	}
}
