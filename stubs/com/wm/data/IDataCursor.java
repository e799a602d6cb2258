// Stand-in for the Integration Server's com.wm.data.IDataCursor: a position in an IData's ordered key/value list.
package com.wm.data;

public interface IDataCursor {

	/** Moves to the first entry; false when there is none. */
	boolean first();

	/** Moves to the first entry with this key; false (position unchanged) when there is none. */
	boolean first(String key);

	/** Moves to the next entry; false (position unchanged) at the end. */
	boolean next();

	/** True when an entry follows the current position. */
	boolean hasMoreData();

	String getKey();

	Object getValue();

	void setValue(Object value);

	/** Inserts an entry after the current position (at the start when before the first) and moves onto it. */
	void insertAfter(String key, Object value);

	/** Deletes the current entry; the cursor then stands before the entry that followed it. */
	boolean delete();

	/** Releases the cursor. */
	void destroy();
}
