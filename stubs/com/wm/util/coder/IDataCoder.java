// Stand-in for the Integration Server's com.wm.util.coder.IDataCoder: the base of the coders that turn an IData into bytes and back.
// Records keep the class of the IData or IDataCodable they came from, so decoding rebuilds the same kind of object.
package com.wm.util.coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Values;

public abstract class IDataCoder {

	protected ClassLoader classLoader;

	public IDataCoder() {
	}

	public IDataCoder(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/** The class loader that classes named in the encoded data are loaded through. */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public abstract void encode(OutputStream out, IData data) throws IOException;

	public abstract IData decode(InputStream in) throws IOException;

	public byte[] encodeToBytes(IData data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encode(out, data);
		return out.toByteArray();
	}

	public IData decodeFromBytes(byte[] bytes) throws IOException {
		return decode(new ByteArrayInputStream(bytes));
	}

	public IData readFromFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return decode(in);
		}
	}

	/** The IData that stands for a record value (an IData or an IDataCodable), else null. */
	protected static IData asRecord(Object v) {
		if (v instanceof IData) {
			return (IData) v;
		}
		return v instanceof IDataCodable ? ((IDataCodable) v).getIData() : null;
	}

	protected Class<?> loadClass(String name) throws IOException {
		ClassLoader cl = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
		try {
			return Class.forName(name, false, cl != null ? cl : IDataCoder.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e2) {
				throw new IOException("Unknown class " + name, e2);
			}
		}
	}

	/** Turns a decoded record back into an object of the class it was encoded from. */
	protected Object toObject(String javaclass, ISMemDataImpl rec) throws IOException {
		if (javaclass == null || javaclass.equals(ISMemDataImpl.class.getName())) {
			return rec;
		}
		if (javaclass.equals(Values.class.getName())) {
			return Values.use(rec);
		}
		Class<?> cls = loadClass(javaclass);
		Object o;
		try {
			o = cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return rec;	// no way to rebuild the class: keep the plain record
		}
		if (o instanceof IData) {
			IDataCursor s = rec.getCursor();
			IDataCursor d = ((IData) o).getCursor();
			while (s.next()) {
				if (o instanceof ISMemDataImpl) {
					((ISMemDataImpl) o).add(s.getKey(), s.getValue());
				} else if (d.first(s.getKey())) {
					d.setValue(s.getValue());
				} else {
					d.insertAfter(s.getKey(), s.getValue());
				}
			}
			return o;
		}
		if (o instanceof IDataCodable) {
			((IDataCodable) o).setIData(rec);
			return o;
		}
		return rec;
	}

	protected static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(o);
		}
		return b.toByteArray();
	}

	protected Object deserialize(byte[] bytes) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				try {
					return loadClass(desc.getName());
				} catch (IOException e) {
					return super.resolveClass(desc);
				}
			}
		}) {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
