/*
 * Runs the same checks as AddDocTypeValidator for a document type being updated: null type, then a
 * null name or a trimmed name starting with "=", throwing ValidatorException on the first failure.
 */
package com.zallador.app.tn.validator.doctype;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.doc.BizDocType;

public class UpdateDocTypeValidator implements IValidator<BizDocType> {

	@Override
	public boolean validate(BizDocType bizDocType) throws ValidatorException {
		DocTypeElementsValidator docTypeElementsValidator = new DocTypeElementsValidator(bizDocType);
		
		docTypeElementsValidator.validateIsNullBizDocType();
		docTypeElementsValidator.validateDocTypeName();
	
		return true;
	}

	
}
