/*
 * Null and blank-string checks used by the validators.
 */
package com.zallador.app.tn.validator;

public class ValidatorUtils {

	public static boolean isEmpty(final String arg) {
		// Null counts as not empty here; callers test isNull separately.
		if (!isNull(arg))
			if (arg.trim().equals(""))
				return true;
		return false;
	}

	public static boolean isNull(Object arg) {
		return arg == null;
	}

}
