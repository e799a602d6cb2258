/*
 * Holds two values of independent types, set once by the constructor and only read afterwards.
 */
package com.wm.app.tn.data;

/**
 * An immutable pair of values.
 */
public class TuplePair<F, S> {

	private final F first;
	private final S second;

	public TuplePair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
