package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

/** Attribute definitions and XML document types for the document tests, stored the way TN stores them. */
public final class DocFixtures {

	/** A new attribute definition, inserted. */
	public static BizDocAttribute attribute(String name, String type) throws Exception {
		BizDocAttribute a = new BizDocAttribute(null, name, null, type, false, true);
		BizDocAttributeStore.insert(a);
		return a;
	}

	/**
	 * An XML type recognizing the root tag, with DocumentID from /root/@id and
	 * each attribute from /root/NAME (its name without blanks); inserted on the
	 * audit-mode path the licence allows.
	 */
	public static XMLDocType type(String name, String root, BizDocAttribute... attrs) throws Exception {
		XMLDocType t = new XMLDocType();
		t.setName(name);
		t.set("RootTag", root);
		// DocumentID comes from the id attribute of the root element.
		t.set("EnvelopeQueries", IDataFactory.create(new Object[][] { { "DocumentID", "/" + root + "/@id" } }));
		IData[] a = new IData[attrs.length];
		// Only blanks are stripped, so "BDT Total" is read from /ROOT/BDTTotal.
		for (int i = 0; i < attrs.length; i++)
			a[i] = IDataFactory.create(new Object[][] { { "AttributeID", attrs[i].getId() },
					{ "AttributeName", attrs[i].getName() }, { "Query", "/" + root + "/" + attrs[i].getName().replace(" ", "") } });
		t.set("Attributes", a);
		// The "true" argument takes the licensed path; null is refused with
		// RestrictedFeatureException.
		BizDocTypeStore.insert(t, "true");
		return t;
	}
}
