/*
 * Maps each ValidatorType to its validator factory and returns a new factory instance on every
 * call; callers then ask that factory for a concrete validator.
 */
package com.zallador.app.tn.validator;

import com.zallador.app.tn.validator.apigateway.APIGatewayValidatorFactory;
import com.zallador.app.tn.validator.docattribute.DocattrValidatorFactory;
import com.zallador.app.tn.validator.doctype.DocTypeValidatorFactory;
import com.zallador.app.tn.validator.profile.ProfileValidatorFactory;
import com.zallador.app.tn.validator.tpa.TPAValidatorFactory;

public class ValidatorFactory {

	public static enum ValidatorType {
		DOC_TYPE_VALIDATOR, DOC_ATTRIBUTE_VALIDATOR, PROFILE_VALIDATOR, TPA_VALIDATOR, API_GATEWAY_VALIDATOR;
	}

	public static IValidatorFactory getFactory(ValidatorType type) throws ValidatorException {
		// A null type makes the switch throw NullPointerException. Every current constant has a
		// case, so the default is reached only by a constant added later without one.
		switch (type) {
		case TPA_VALIDATOR:
			return new TPAValidatorFactory();
		case DOC_TYPE_VALIDATOR:
			return new DocTypeValidatorFactory();
		case DOC_ATTRIBUTE_VALIDATOR:
			return new DocattrValidatorFactory();
		case PROFILE_VALIDATOR:
			return new ProfileValidatorFactory();
		case API_GATEWAY_VALIDATOR:
			return new APIGatewayValidatorFactory();
		default:
			throw new ValidatorException("No Validator found. !");
		}
	}
}
