// Stand-in for the Integration Server's com.wm.data.MLong: a mutable long held as an IData value.
package com.wm.data;

import java.io.Serializable;

public class MLong implements Serializable {

	private static final long serialVersionUID = 1L;

	private long value;

	public MLong(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
