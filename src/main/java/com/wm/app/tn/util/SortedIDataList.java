package com.wm.app.tn.util;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * A list of IData objects handed out sorted by the text value of one key
 * (case-insensitively; entries without the key come first).
 */
public class SortedIDataList {

	private final String key;
	private final List<IData> list = new ArrayList<IData>();

	public SortedIDataList(String key) {
		this.key = key;
	}

	public void addElement(IData data) {
		list.add(data);
	}

	/** Adds each IData of the enumeration. */
	public void addElements(Enumeration<?> en) {
		while (en.hasMoreElements())
			addElement((IData) en.nextElement());
	}

	public int size() {
		return list.size();
	}

	public IData[] getSortedList() {
		IData[] a = list.toArray(new IData[0]);
		java.util.Arrays.sort(a, Comparator.comparing((IData d) -> ValuesEmulator.getString(d, key),
				Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
		return a;
	}
}
