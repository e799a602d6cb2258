// Stand-in for the Integration Server's com.wm.data.MInteger: a mutable int held as an IData value.
package com.wm.data;

import java.io.Serializable;

public class MInteger implements Serializable {

	private static final long serialVersionUID = 1L;

	private int value;

	public MInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
