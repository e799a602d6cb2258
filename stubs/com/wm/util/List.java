// Stand-in for the Integration Server's com.wm.util.List: a growable list of objects.
package com.wm.util;

import java.util.ArrayList;
import java.util.Arrays;

public class List {

	private final ArrayList<Object> items;

	public List(Object[] items) {
		this.items = new ArrayList<>(Arrays.asList(items));
	}

	/** The items as strings (toString of each, null stays null). */
	public String[] getStrings() {
		String[] s = new String[items.size()];
		for (int i = 0; i < s.length; i++) {
			Object o = items.get(i);
			s[i] = o == null ? null : o.toString();
		}
		return s;
	}
}
