/*
 * Builds an ACDL component config for each TN asset kind, writes each one to XML with JDOM, and
 * checks that parsing the element back gives an equal config. The joined XML is then checked for
 * the hidden password and for dependency references to the partner, the document type and field
 * group 4. Only the document type is stored in the datastore, and it is deleted at the end; the
 * other assets exist only in memory.
 */
package com.wm.app.tn.portal;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.acdl.TNComponentConfig;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.tpa.TPA;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ACDLConfigGeneratorTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void descriptorOfEachAssetKindReadsBackTheSame() throws Exception {
		String partner = TNTest.partner(), self = TNTest.self();
		XMLDocType type = new XMLDocType();
		type.setName("AcdlType");
		// Inserting the type assigns the ID that the rule and the dependency check refer to.
		BizDocTypeStore.insert(type, "true");
		try {
			Profile p = new Profile();
			Corporation corp = new Corporation();
			corp.setPartnerID(partner);
			corp.setCorporationName("Partner One");
			corp.setStatus("Active");
			p.setCorporation(corp);
			Destination d = new Destination();
			d.setProtocol("http");
			d.setPrimary(true);
			d.setHost("partner.example");
			// This plain-text password must not appear anywhere in the output.
			d.setPassword("s3cret");
			Vector<Destination> dests = new Vector<Destination>();
			dests.add(d);
			p.setDestinations(dests);
			RoutingRule rule = new RoutingRule();
			rule.setID("AcdlRuleID");
			rule.setName("AcdlRule");
			// The rule refers to the partner and the inserted type by their IDs.
			rule.set("SenderIDs", new String[] { partner });
			rule.set("MessageTypes", new String[] { type.getId() });
			DeliveryQueue q = new DeliveryQueue();
			q.setQueueName("AcdlQueue");
			q.setQueueType(DeliveryQueue.TYPE_PUBLIC);
			q.setState("enabled");
			ScheduledArchivalService svc = new ScheduledArchivalService();
			svc.setName("AcdlArch");
			svc.setSenderID(partner);
			TPA tpa = new TPA();
			tpa.setTPAID("AcdlTpaID");
			tpa.setAgreementID("AcdlAgreement");
			tpa.setSenderID(self);
			tpa.setReceiverID(partner);
			tpa.setSenderCorpName("My Enterprise");
			tpa.setReceiverCorpName("Partner One");
			tpa.setStatus("agreed");
			IData entry = IDataFactory.create();
			// A contact type is given as an id/name entry, the form that createNonDependentConfigs
			// takes along with the asset type name.
			ValuesEmulator.put(entry, "id", "contacttype.7.QWNkbENvbnRhY3Q=");
			ValuesEmulator.put(entry, "name", "AcdlContact");
			Vector<IData> contacts = new Vector<IData>();
			contacts.add(entry);

			// The result is copied into an ArrayList so the remaining configs can be appended.
			List<TNComponentConfig> configs = new ArrayList<TNComponentConfig>(ACDLConfigGenerator.createNonDependentConfigs(contacts, "contacttype"));
			configs.add(ACDLConfigGenerator.createPartnerConfig(p));
			configs.add(ACDLConfigGenerator.createDocTypeConfig(type));
			configs.add(ACDLConfigGenerator.createRuleConfig(rule));
			configs.add(ACDLConfigGenerator.createQueueConfig(q));
			configs.add(ACDLConfigGenerator.createArchiveSvcsConfig(svc));
			configs.add(ACDLConfigGenerator.createTPAConfig(tpa));
			// The third argument is the field group, and it shows up as the fieldgroup.4
			// dependency checked below.
			configs.add(ACDLConfigGenerator.createFieldDefConfig("AcdlFieldID", "AcdlField", "4"));
			Namespace ns = Namespace.getNamespace(ACDLConfigGenerator.ACDL_NS);
			StringBuilder xml = new StringBuilder();
			for (TNComponentConfig c : configs) {
				// Each element is parsed back into a new config and compared through equals, with
				// the config's ID as the failure message.
				Element e = c.getXML(ns);
				xml.append(new XMLOutputter().outputString(e));
				assertEquals(c, new TNComponentConfig(e), c.getId());
			}
			String all = xml.toString();
			assertFalse(all.contains("s3cret"), all); // the password goes in encrypted
			// The references use the form TN:kind.id.suffix, with the partner ID from TNTest and
			// the ID the type received on insert.
			assertTrue(all.contains("<dependsOn>TN:partner." + partner + ".UGFydG5lciBPbmU=_IA==</dependsOn>"), all);
			assertTrue(all.contains("<dependsOn>TN:documenttype." + type.getId() + ".QWNkbFR5cGU=</dependsOn>"), all);
			assertTrue(all.contains("<dependsOn>TN:fieldgroup.4.Q3VzdG9t</dependsOn>"), all);
		} finally {
			// This runs whether or not the checks pass, so the type never stays in the datastore.
			BizDocTypeStore.delete(type.getId(), true);
		}
	}
}
