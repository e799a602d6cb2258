package com.wm.app.tn.util;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Array helpers.
 */
public class Arrays {

	/** The elements of the collection in an array of the given component type (e.g. a String[]). */
	public static Object[] getSpecificArray(Collection<?> c, Class<?> type) {
		return c.toArray((Object[]) Array.newInstance(type, c.size()));
	}
}
