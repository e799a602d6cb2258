package com.wm.app.tn.util;

import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.Serializable;

/**
 * An IData with a fixed schema: the keys, in order, are given at construction
 * as {key, default value} rows, and each key holds exactly one value. Keys
 * can be neither added, renamed nor deleted. Subclasses reach their values by
 * index (nextID hands out the indexes in schema order) or by key.
 */
public class TNFixedData implements IData, Serializable {

	private static final long serialVersionUID = 1L;

	private final String[] keys;
	private final Object[] values;
	private int nextId;

	public TNFixedData(Object[][] schema) {
		if (schema == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1021));
		keys = new String[schema.length];
		values = new Object[schema.length];
		for (int i = 0; i < schema.length; i++) {
			if (schema[i] == null || schema[i].length != 2)
				throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1022));
			if (!(schema[i][0] instanceof String))
				throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1023));
			keys[i] = (String) schema[i][0];
			values[i] = schema[i][1];
		}
	}

	/** The rows of the base schema followed by those of the subclass schema (which may be null). */
	protected static Object[][] merge(Object[][] schema, Object[][] subSchema) {
		if (subSchema == null)
			return schema;
		Object[][] all = new Object[schema.length + subSchema.length][];
		System.arraycopy(schema, 0, all, 0, schema.length);
		System.arraycopy(subSchema, 0, all, schema.length, subSchema.length);
		return all;
	}

	/** The next field index of this object: 0, 1, 2, ... in the order of the calls. */
	protected int nextID() {
		return nextId++;
	}

	public Object get(int i) {
		return values[check(i)];
	}

	public void set(int i, Object value) {
		values[check(i)] = value;
	}

	/** The value of the key, or null when the schema has no such key. */
	public Object get(String key) {
		int i = indexOf(key);
		return i < 0 ? null : values[i];
	}

	public void set(String key, Object value) {
		int i = indexOf(key);
		if (i < 0)
			throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1020, getClass().getName() + "." + key));
		values[i] = value;
	}

	/** The index of the key in the schema, or -1. */
	private int indexOf(String key) {
		if (key == null)
			throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1028));
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key))
				return i;
		}
		return -1;
	}

	private int check(int i) {
		if (i < 0 || i >= keys.length)
			throw new IndexOutOfBoundsException(SystemLog2.clientFormat(2, 1024, Integer.toString(i)));
		return i;
	}

	public IDataCursor getCursor() {
		return new Cursor();
	}

	/** A cursor over the fixed entries: values can be read and replaced, keys neither changed nor removed. */
	private class Cursor implements IDataCursor {
		private int pos = -1;

		public boolean first() {
			if (keys.length == 0)
				return false;
			pos = 0;
			return true;
		}

		public boolean first(String key) {
			int i = indexOf(key);
			if (i < 0)
				return false;
			pos = i;
			return true;
		}

		public boolean next() {
			if (pos + 1 >= keys.length)
				return false;
			pos++;
			return true;
		}

		public boolean hasMoreData() {
			return pos + 1 < keys.length;
		}

		public String getKey() {
			return pos < 0 ? null : keys[pos];
		}

		public Object getValue() {
			return pos < 0 ? null : values[pos];
		}

		public void setValue(Object value) {
			set(pos, value);
		}

		/** Sets the value of a key of the schema and moves onto it. */
		public void insertAfter(String key, Object value) {
			if (key == null)
				throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1026));
			set(key, value);
			pos = indexOf(key);
		}

		public boolean delete() {
			throw new UnsupportedOperationException(SystemLog2.clientFormat(2, 1027));
		}

		public void destroy() {
			pos = -1;
		}
	}
}
