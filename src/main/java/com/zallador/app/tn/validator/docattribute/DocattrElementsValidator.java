/*
 * Holds one document attribute and offers checks on it; each check returns true on success or
 * throws ValidatorException with a formatted message.
 */
package com.zallador.app.tn.validator.docattribute;

import com.zallador.app.tn.validator.ValidatorConstants;
import com.zallador.app.tn.validator.ValidatorException;
import com.zallador.app.tn.validator.ValidatorUtils;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.err.SystemLog2;

public class DocattrElementsValidator {

	private final BizDocAttribute bizDocAttribute;

	public DocattrElementsValidator(BizDocAttribute _docattr) {
		this.bizDocAttribute = _docattr;
	}

	public boolean validateIsNullBizDocAttribute() throws ValidatorException {
		if (ValidatorUtils.isNull(bizDocAttribute))
			throw new ValidatorException(SystemLog2.clientFormat(2, 1008, ValidatorConstants.DOC_ATTRIBUTE));
		return true;
	}

	public boolean validateDocAttrName() throws ValidatorException {
		// Repeats the null check so that this method can be called on its own without a null
		// dereference.
		validateIsNullBizDocAttribute();

		// The name is rejected if it is null, or if it starts with "=" after trimming (for
		// example, "  =a" fails). Empty or blank names pass.
		if (ValidatorUtils.isNull(bizDocAttribute.getName()))
			throw new ValidatorException(SystemLog2.clientFormat(2, 1008, ValidatorConstants.DOC_ATTRIBUTE_NAME));

		else if (!ValidatorUtils.isEmpty(bizDocAttribute.getName()) && bizDocAttribute.getName().trim().startsWith("="))
			throw new ValidatorException(SystemLog2.clientFormat(2, 1180, ValidatorConstants.DOC_ATTRIBUTE_NAME));

		return true;
	}

}
