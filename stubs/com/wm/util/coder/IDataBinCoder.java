// Stand-in for the Integration Server's com.wm.util.coder.IDataBinCoder: a binary form of an IData tree.
// In-memory IData (and IData or IDataCodable objects that are not Serializable) are written as records of their
// class and entries, object arrays as such, strings as UTF-8, null as a tag, and any other value (a Serializable
// IData such as TNFixedData included) through Java serialization.
package com.wm.util.coder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ISMemDataImpl;

public class IDataBinCoder extends IDataCoder {

	private static final int MAGIC = 0x49444243;	// "IDBC"
	private static final int VERSION = 1;

	public IDataBinCoder() {
	}

	public IDataBinCoder(ClassLoader classLoader) {
		super(classLoader);
	}

	public void encode(OutputStream os, IData data) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(MAGIC);
		out.writeInt(VERSION);
		writeValue(out, data);
		out.flush();
	}

	public IData decode(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		if (in.readInt() != MAGIC || in.readInt() != VERSION) {
			throw new StreamCorruptedException("Not IDataBinCoder data");
		}
		Object o = readValue(in);
		if (o instanceof IData) {
			return (IData) o;
		}
		throw new StreamCorruptedException("Encoded value is not an IData");
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v == null) {
			out.writeByte('N');
		} else if (v instanceof String) {
			out.writeByte('S');
			writeString(out, (String) v);
		} else if (v instanceof ISMemDataImpl
				|| (!(v instanceof Serializable) && (v instanceof IData || v instanceof IDataCodable))) {
			IData rec = asRecord(v);
			out.writeByte('R');
			writeString(out, v.getClass().getName());
			ISMemDataImpl copy = new ISMemDataImpl();
			IDataCursor c = rec.getCursor();
			while (c.next()) {
				copy.add(c.getKey(), c.getValue());
			}
			c.destroy();
			out.writeInt(copy.size());
			c = copy.getCursor();
			while (c.next()) {
				writeString(out, c.getKey());
				writeValue(out, c.getValue());
			}
		} else if (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			out.writeByte('A');
			writeString(out, v.getClass().getName());
			out.writeInt(a.length);
			for (Object e : a) {
				writeValue(out, e);
			}
		} else if (v instanceof Serializable) {
			byte[] b = serialize(v);
			out.writeByte('O');
			out.writeInt(b.length);
			out.write(b);
		} else {
			throw new NotSerializableException(v.getClass().getName());
		}
	}

	private Object readValue(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
		case 'N':
			return null;
		case 'S':
			return readString(in);
		case 'R': {
			String cls = readString(in);
			int n = in.readInt();
			ISMemDataImpl rec = new ISMemDataImpl(n);
			for (int i = 0; i < n; i++) {
				String key = readString(in);
				rec.add(key, readValue(in));
			}
			return toObject(cls, rec);
		}
		case 'A': {
			Class<?> cls = loadClass(readString(in));
			int n = in.readInt();
			Object a = Array.newInstance(cls.getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(a, i, readValue(in));
			}
			return a;
		}
		case 'O': {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return deserialize(b);
		}
		default:
			throw new StreamCorruptedException("Unknown tag " + tag);
		}
	}
}
