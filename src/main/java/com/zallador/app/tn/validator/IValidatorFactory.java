/*
 * Returns the validator for a selector value, or throws ValidatorException if none matches.
 */
package com.zallador.app.tn.validator;

public interface IValidatorFactory<T> {

	@SuppressWarnings("rawtypes")
	IValidator getValidator(final T type) throws ValidatorException;

}
