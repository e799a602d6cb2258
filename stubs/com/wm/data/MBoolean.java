// Stand-in for the Integration Server's com.wm.data.MBoolean: a mutable boolean held as an IData value.
package com.wm.data;

import java.io.Serializable;

public class MBoolean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean value;

	public MBoolean(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
