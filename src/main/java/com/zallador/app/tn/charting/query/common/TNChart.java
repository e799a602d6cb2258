package com.zallador.app.tn.charting.query.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *
 *	Chart annotation that needs to be defined on each Chart that is defined.
 *	Chart classes that implement the {@code #IChart} interface must use this annotation.
 *
 * @see IChart
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TNChart {

	/**
	 * Kept at runtime and allowed only on types, so it can be read reflectively from chart
	 * classes.
	 */
	String 	name();
	String	category();
}
