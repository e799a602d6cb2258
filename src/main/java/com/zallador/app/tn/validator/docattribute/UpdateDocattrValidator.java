/*
 * Validates a document attribute before update, using the same rules as for add: a non-null
 * attribute, and a non-null name that does not start with "=" after trimming.
 */
package com.zallador.app.tn.validator.docattribute;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.doc.BizDocAttribute;

public class UpdateDocattrValidator implements IValidator<BizDocAttribute> {
	@Override
	public boolean validate(BizDocAttribute docAttr) throws ValidatorException {
		DocattrElementsValidator dc = new DocattrElementsValidator(docAttr);
		dc.validateIsNullBizDocAttribute();
		dc.validateDocAttrName();
		return true;
	}
}
