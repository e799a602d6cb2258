// Stand-in for the Integration Server's com.wm.util.Values: the older in-memory IData class with key-based put.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.ISMemDataImpl;
import com.wm.data.ValuesEmulator;

public class Values extends ISMemDataImpl {

	private static final long serialVersionUID = 1L;

	public Values() {
	}

	private Values(ISMemDataImpl shared) {
		super(shared);
	}

	/** Replaces the value of the first entry with this key, or appends the entry. */
	public void put(String key, Object value) {
		ValuesEmulator.put(this, key, value);
	}

	/** The IData as Values: the same object, a view over the same entries, or (for other IData) a copy. */
	public static Values use(IData data) {
		if (data == null || data instanceof Values) {
			return (Values) data;
		}
		if (data instanceof ISMemDataImpl) {
			return new Values((ISMemDataImpl) data);
		}
		Values v = new Values();
		com.wm.data.IDataUtil.copy(data, v);
		return v;
	}
}
