/*
 * Maps a Validator constant to a new validator: CREATE gives CreateTPAValidator and UPDATE gives
 * UpdateTPAValidator, with a fresh instance on every call.
 */
package com.zallador.app.tn.validator.tpa;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.IValidatorFactory;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.err.SystemLog2;

public class TPAValidatorFactory implements IValidatorFactory<TPAValidatorFactory.Validator> {

	public static enum Validator {

		CREATE, UPDATE;

	}

	@Override
	public IValidator getValidator(Validator service) throws ValidatorException {
		IValidator validatorService = null;
		switch (service) {
		case CREATE:
			validatorService = new CreateTPAValidator();
			break;
		case UPDATE:
			validatorService = new UpdateTPAValidator();
			break;
		// Neither constant reaches this branch; a null argument throws NullPointerException at the
		// switch before it.
		default:
			throw new ValidatorException(
					SystemLog2.clientFormat(2,
							1181, "TPA", service));
		}
		return validatorService;
	}

}
