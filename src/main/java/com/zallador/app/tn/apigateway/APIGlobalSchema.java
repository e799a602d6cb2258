/*
 * Name and value string pair that converts to and from IData. setIData changes only the fields
 * whose keys are present, and getIData leaves out null fields.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

public class APIGlobalSchema implements IDataCodable {
	
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Absent keys leave the current field values as they are; the cursor is destroyed afterwards.
	 */
	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		if ( cursor.first("name") ) {
			this.setName((String)cursor.getValue());	
		}
		if ( cursor.first("value") ) {
			this.setValue((String)cursor.getValue());
		}		
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData idata = IDataFactory.create();
		if ( null != name ){
			ValuesEmulator.put(idata, "name", name);
		}
		if ( null != value ){
			ValuesEmulator.put(idata, "value", value);
		}		
		return idata;	
	}	
}
