/*
 * Maps a Validator constant to a new validator: ADD_PROFILE gives AddCorporationValidator and
 * UPDATE_CORPORATION gives UpdateCorporationValidator, with a fresh instance on every call.
 */
package com.zallador.app.tn.validator.profile;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.IValidatorFactory;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.err.SystemLog2;

public class ProfileValidatorFactory implements IValidatorFactory<ProfileValidatorFactory.Validator> {

	public static enum Validator {

		ADD_PROFILE, UPDATE_CORPORATION;

	}

	@Override
	public IValidator getValidator(Validator service) throws ValidatorException {
		IValidator validatorService = null;
		switch (service) {
		case ADD_PROFILE:
			validatorService = new AddCorporationValidator();
			break;
		case UPDATE_CORPORATION:
			validatorService = new UpdateCorporationValidator();
			break;
		// Neither constant reaches this branch; a null argument throws NullPointerException at the
		// switch before it.
		default:
			throw new ValidatorException(
					SystemLog2.clientFormat(2,
							1181, "Profile",
							service));
		}
		return validatorService;
	}

}
