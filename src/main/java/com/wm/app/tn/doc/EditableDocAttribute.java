package com.wm.app.tn.doc;

import com.wm.app.tn.util.TNFixedData;

/**
 * Describes a document attribute that users may edit on a transaction: the
 * attribute and the service that checks or applies an edited value.
 * Registered with {@link com.wm.app.tn.profile.LookupStore#registerEditableAttribute}.
 */
public class EditableDocAttribute extends TNFixedData {

	public EditableDocAttribute() {
		this(null, null);
	}

	public EditableDocAttribute(String attributeName, String editService) {
		super(new Object[][] {
				{"attributeName", attributeName},
				{"editService", editService}
		});
	}
}
