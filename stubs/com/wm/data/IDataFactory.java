// Stand-in for the Integration Server's com.wm.data.IDataFactory: creates in-memory IData objects.
package com.wm.data;

public class IDataFactory {

	public static IData create() {
		return new ISMemDataImpl();
	}

	/** An empty IData sized for about this many entries. */
	public static IData create(int size) {
		return new ISMemDataImpl(size);
	}

	/** An IData holding the given {key, value} rows in order. */
	public static IData create(Object[][] rows) {
		ISMemDataImpl d = new ISMemDataImpl(rows.length);
		for (Object[] row : rows) {
			d.add((String) row[0], row[1]);
		}
		return d;
	}
}
