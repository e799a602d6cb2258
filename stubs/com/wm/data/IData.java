// Stand-in for the Integration Server's com.wm.data.IData: an ordered list of key/value pairs (keys may repeat), read and written through cursors.
package com.wm.data;

public interface IData {

	/** A new cursor over this data, positioned before the first entry. */
	IDataCursor getCursor();
}
