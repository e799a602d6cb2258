/*
 * Returns the validator for adding or updating a document attribute.
 */
package com.zallador.app.tn.validator.docattribute;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.IValidatorFactory;
import com.zallador.app.tn.validator.ValidatorConstants;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.err.SystemLog2;

public class DocattrValidatorFactory implements IValidatorFactory<DocattrValidatorFactory.Validator> {

	public static enum Validator {
		ADD, UPDATE;
	}

	@Override
	public IValidator getValidator(Validator service) throws ValidatorException {

		// Both current constants have cases, so the default with message 1181 is reached only by a
		// constant added later. A null service throws NullPointerException at the switch.
		switch (service) {
		case ADD:
			return new AddDocattrValidator();
		case UPDATE:
			return new UpdateDocattrValidator();
		default:
			throw new ValidatorException(SystemLog2.clientFormat(2, 1181,
					ValidatorConstants.DOC_ATTRIBUTE, service));
		}

	}

}
