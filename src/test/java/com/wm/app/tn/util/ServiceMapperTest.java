/*
 * Checks that ServiceMapper reports the services a document type and a processing rule refer to.
 * For the type these are its duplicate-check service and custom attribute transforms; for the
 * rule, its processing, delivery and duplicate-check services. Type mappings are looked up by type
 * name; they are expected to survive a cache reload and to be gone once the type is deleted.
 */
package com.wm.app.tn.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServiceMapperTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void typeAndRuleServicesAreMappedRestoredAndRemoved() throws Exception {
		// A number attribute; the type refers to it by ID, so it must be inserted first to get
		// one.
		BizDocAttribute total = new BizDocAttribute(null, "SVM Total", null, BizDocAttribute.TYPE_NUMBER, false, true);
		BizDocAttributeStore.insert(total);
		XMLDocType t = new XMLDocType();
		t.setName("SVM Order");
		t.getPreRoutingFlags().set("dupCheckSvc", "svm.dup:check");
		t.set("Attributes", new IData[] { IDataFactory.create(new Object[][] { { "AttributeID", total.getId() },
				{ "Transform", new BizDocAttributeTransform(BizDocAttributeTransform.FN_CUSTOM, null, "svm.xform:total") } }) });
		BizDocTypeStore.insert(t, "true");
		assertEquals("svm.dup:check", ServiceMapper.getDupCheckMapping("SVM Order"));
		assertArrayEquals(new String[] { "svm.xform:total" }, ServiceMapper.getAttribTransformMapping("SVM Order"));
		// Setting the mapping to null is not expected to outlast a reload from the database: after
		// fillCache the stored service is back.
		ServiceMapper.setDupCheckMapping("SVM Order", null);
		BizDocTypeStore.fillCache(true);
		assertEquals("svm.dup:check", ServiceMapper.getDupCheckMapping("SVM Order"));

		RoutingRule r = new RoutingRule();
		r.setName("SVM rule");
		r.set("ServiceName", "svm.svc:process");
		r.set("SendTo", "svm.deliver:custom");
		r.getPreRoutingFlags().set("dupCheckSvc", "svm.dup:rule");
		// The rule is added at the store's current change ID, then load re-reads the rules so that
		// getRuleByName returns the stored copy with its ID.
		RoutingRuleStore.add(r, RoutingRuleStore.getLastChangeId());
		RoutingRuleStore.load();
		RoutingRule stored = RoutingRuleStore.getRuleByName("SVM rule");
		assertEquals("svm.svc:process", ServiceMapper.getCustomDeliveryServiceMapping(stored));
		assertEquals("svm.deliver:custom", ServiceMapper.getDeliveryMethodMapping(stored));
		assertEquals("svm.dup:rule", ServiceMapper.getDupCheckMapping(stored));
		RoutingRuleStore.delete(new String[] { stored.getID() }, null);

		// delete returns the number of types removed; after it both mappings for the name are
		// null.
		assertEquals(1, BizDocTypeStore.delete(t.getId(), false));
		assertNull(ServiceMapper.getDupCheckMapping("SVM Order"));
		assertNull(ServiceMapper.getAttribTransformMapping("SVM Order"));
	}
}
