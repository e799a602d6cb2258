/*
 * Maps a Validator constant to a new validator: ADD gives AddDocTypeValidator and UPDATE gives
 * UpdateDocTypeValidator, with a fresh instance on every call.
 */
package com.zallador.app.tn.validator.doctype;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.IValidatorFactory;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.err.SystemLog2;

public class DocTypeValidatorFactory implements IValidatorFactory<DocTypeValidatorFactory.Validator> {

	public static enum Validator {

		ADD, UPDATE;
	}

	@Override
	public IValidator getValidator(Validator service) throws ValidatorException {
		IValidator validatorService = null;
		switch (service) {
		case ADD:
			validatorService = new AddDocTypeValidator();
			break;
		case UPDATE:
			validatorService = new UpdateDocTypeValidator();
			break;
		// No current constant reaches this branch, since the switch covers both; a null argument
		// throws NullPointerException at the switch instead.
		default:
			throw new ValidatorException(SystemLog2.clientFormat(2, 1181,"Type",service));
		}
		return validatorService;
	}

	
}
