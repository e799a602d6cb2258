/*
 * Converts a namespace between this object and an IData keyed "prefix" and "uri". setIData reads
 * only the keys that are present, and getIData writes only non-null fields, so absent values stay
 * absent in a round trip.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * Model object represents a namespace (prefix and URI) used by an API xpath
 */
public class APINamespace implements IDataCodable {

	private String prefix;
	private String uri;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		// A key missing from the input keeps the field's earlier value instead of clearing it.
		if (cursor.first("prefix"))
			setPrefix((String) cursor.getValue());
		if (cursor.first("uri"))
			setUri((String) cursor.getValue());
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData idata = IDataFactory.create();
		if (null != prefix)
			ValuesEmulator.put(idata, "prefix", prefix);
		if (null != uri)
			ValuesEmulator.put(idata, "uri", uri);
		return idata;
	}
}
