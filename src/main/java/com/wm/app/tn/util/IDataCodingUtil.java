package com.wm.app.tn.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;

/**
 * Binary encoding of IData values for the database columns that hold them
 * (IDataBinCoder form). A null value stays null.
 */
public class IDataCodingUtil {

	/** Key of the single entry that carries a wrapped value. */
	static final String WRAPPED_KEY = "$wrapped";

	public static byte[] binEncode(IData data) throws IOException {
		return data == null ? null : new IDataBinCoder().encodeToBytes(data);
	}

	public static IData binDecode(byte[] bytes) throws IOException {
		return bytes == null ? null : new IDataBinCoder().decodeFromBytes(bytes);
	}

	/** Encodes any value (an IData, an array, a serializable object) by wrapping it in an IData. */
	public static byte[] wrappedBinEncode(Object value) throws IOException {
		IData wrapper = IDataFactory.create();
		IDataCursor c = wrapper.getCursor();
		c.insertAfter(WRAPPED_KEY, value);
		c.destroy();
		return binEncode(wrapper);
	}

	/** The value that wrappedBinEncode encoded. */
	public static Object wrappedBinDecode(byte[] bytes) throws IOException {
		IData wrapper = binDecode(bytes);
		if (wrapper == null)
			return null;
		IDataCursor c = wrapper.getCursor();
		Object value = c.first(WRAPPED_KEY) ? c.getValue() : null;
		c.destroy();
		return value;
	}
}
