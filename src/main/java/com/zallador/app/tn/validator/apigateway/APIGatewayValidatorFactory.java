/*
 * Returns the validator for an API gateway operation.
 */
package com.zallador.app.tn.validator.apigateway;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.IValidatorFactory;
import com.zallador.app.tn.validator.ValidatorConstants;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.err.SystemLog2;

public class APIGatewayValidatorFactory implements IValidatorFactory<APIGatewayValidatorFactory.Validator> {

	public static enum Validator {
		API_INVOCATION_SEARCH, API_SEARCH
	}

	@Override
	public IValidator getValidator(Validator service) throws ValidatorException {
		// Only API_INVOCATION_SEARCH yields a validator; every other constant, API_SEARCH
		// included, throws ValidatorException with message 1181. A null service throws
		// NullPointerException at the switch.
		switch (service) {
		case API_INVOCATION_SEARCH:
			return new APIInvocationSearchValidator();

		default:
			throw new ValidatorException(SystemLog2.clientFormat(2, 1181,
					ValidatorConstants.PROFILE, service));
		}
	}

}
