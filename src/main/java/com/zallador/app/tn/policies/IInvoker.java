package com.zallador.app.tn.policies;

/**
 * Single-method callback. Used here both as the element-to-date-string converter and as the
 * attribute-name filter.
 */
public interface IInvoker<R,A> {
	/**
	 * Generic interface which takes an argument as type A and returns
	 * response in type R, optionally throwing an exception.
	 * @param arg
	 * @return response
	 * @throws Exception
	 */
	public R invoke(A arg) throws Exception;
}
