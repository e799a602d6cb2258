// Stand-in for the Integration Server's com.wm.data.ISMemDataImpl: the in-memory IData that IDataFactory creates,
// keeping its keys and values in insertion order (duplicate keys allowed).
package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ISMemDataImpl implements IData, Serializable {

	private static final long serialVersionUID = 1L;

	protected ArrayList<String> keys;
	protected ArrayList<Object> values;

	public ISMemDataImpl() {
		this(10);
	}

	public ISMemDataImpl(int size) {
		keys = new ArrayList<>(Math.max(size, 1));
		values = new ArrayList<>(Math.max(size, 1));
	}

	/** Shares the entries of another in-memory IData (a view, not a copy). */
	protected ISMemDataImpl(ISMemDataImpl shared) {
		keys = shared.keys;
		values = shared.values;
	}

	public IDataCursor getCursor() {
		return new Cursor();
	}

	/** Appends an entry at the end. */
	public void add(String key, Object value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	private class Cursor implements IDataCursor {
		private int pos = -1;

		public boolean first() {
			if (keys.isEmpty()) {
				return false;
			}
			pos = 0;
			return true;
		}

		public boolean first(String key) {
			int i = keys.indexOf(key);
			if (i < 0) {
				return false;
			}
			pos = i;
			return true;
		}

		public boolean next() {
			if (pos + 1 >= keys.size()) {
				return false;
			}
			pos++;
			return true;
		}

		public boolean hasMoreData() {
			return pos + 1 < keys.size();
		}

		private void check() {
			if (pos < 0 || pos >= keys.size()) {
				throw new IllegalStateException("cursor is not on an entry");
			}
		}

		public String getKey() {
			return pos >= 0 && pos < keys.size() ? keys.get(pos) : null;
		}

		public Object getValue() {
			return pos >= 0 && pos < keys.size() ? values.get(pos) : null;
		}

		public void setValue(Object value) {
			check();
			values.set(pos, value);
		}

		public void insertAfter(String key, Object value) {
			pos = Math.min(pos + 1, keys.size());
			keys.add(pos, key);
			values.add(pos, value);
		}

		public boolean delete() {
			if (pos < 0 || pos >= keys.size()) {
				return false;
			}
			keys.remove(pos);
			values.remove(pos);
			pos--;
			return true;
		}

		public void destroy() {
			pos = -1;
		}
	}
}
