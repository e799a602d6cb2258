package com.wm.app.tn.profile;

import java.util.Vector;

/**
 * Conversions between the Vectors the profile store collects and typed arrays.
 */
public class ArrayVector {

	/** The ExtendedProfileField elements of the vector as an array. */
	public static ExtendedProfileField[] extendedToArray(Vector v) {
		ExtendedProfileField[] a = new ExtendedProfileField[v.size()];
		v.copyInto(a);
		return a;
	}
}
