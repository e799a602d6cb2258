/*
 * Checks one object, returning true or throwing ValidatorException on failure.
 */
package com.zallador.app.tn.validator;

public interface IValidator<T> {

	boolean validate(final T type) throws ValidatorException;

}
