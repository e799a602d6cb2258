/*
 * Identifier with an id, a name, a key and a list of string values, converted to and from IData.
 * The key is stored as an Identifier constant but travels as its string form. setIData reads a
 * plain "value" array and also a "namedValues" array of IData entries, each of which can overwrite
 * the name and the values.
 */
package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

public class APIIdentifier implements IDataCodable {
	private String id ;
	private String name;
	private APIGatewayConstants.Identifier key;
	/**
	 * Never null: the setters clear and refill this list instead of replacing it.
	 */
	private List<String> value = new  ArrayList<String>();
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public APIGatewayConstants.Identifier getKey() {
		return key;
	}

	public void setKey(APIGatewayConstants.Identifier key) {
		this.key = key;
	}	
	
	/**
	 * Returns a copy, so a caller's edits do not reach this object.
	 */
	public List<String> getValue() {
		return new ArrayList<String>(value);
	}
	
	/**
	 * Passing null leaves the list empty rather than null.
	 */
	public void setValue(List<String> value) {
		if ( null == value ){
			clearValues();
			return;			
		}
		clearValues();
		this.value.addAll(value);
	}
	
	public void addValue(String item) {
		value.add(item);
	}
	
	public void clearValues() {
		this.value.clear();
	}
	
	/**
	 * An empty list gives a zero-length array.
	 */
	private String[] getValueData() {
		int len = (null == value) ? 0: value.size();
		if ( len == 0 ) {
			return new String[0];
		}
		String[] data = new String[value.size()];	
		for(int i=0;i<len;i++) {
			String val = value.get(i); 
			data[i] = val;
		}
		
		return data;		
	}
	
	/**
	 * Clears first, so incoming values replace the current ones rather than adding to them; a null
	 * array leaves the list empty.
	 */
	private void setValueData(Object[] values) {
		this.value.clear();
		if ( null == values	) {
			return;
		}
		
		for (Object val : values) {
			addValue((String)val);		
		}
	}	
	
	/**
	 * Every entry overwrites the name and values, so with several entries the last one that has
	 * each key wins.
	 */
	private void setNamedValuesData(Object[] namedValues) {
		if (null == namedValues) {
			return;
		}
		for (Object namedValue: namedValues) {
			IData data = (IData) namedValue;
			IDataCursor cursor = data.getCursor();
			if ( cursor.first("name") ) {
				this.setName((String)cursor.getValue());
			}
			if ( cursor.first("value")) {
				this.setValueData((Object[])cursor.getValue());
			}
		}		
	}
 
	@Override
	public IData getIData() {
		IData idata = IDataFactory.create();
		if ( null != id ){
			ValuesEmulator.put(idata, "id", id);
		}
		if ( null != name ){
			ValuesEmulator.put(idata, "name", name);
		}
		if ( null != key ){
			ValuesEmulator.put(idata, "key", key.getValue());
		}
		// An empty list omits the "value" key entirely.
		if ( !value.isEmpty() ){
			ValuesEmulator.put(idata, "value", getValueData());
		}		
		return idata;
	}
	
	@Override
	public void setIData(IData data) {
			IDataCursor cursor = data.getCursor();
			if ( cursor.first("id") ) {
				this.setId((String)cursor.getValue());
			}
			if ( cursor.first("name")) {
				this.setName((String)cursor.getValue());
			}
			if ( cursor.first("key")) {
				this.setKey(APIGatewayConstants.Identifier.get((String)cursor.getValue()));
			}
			if ( cursor.first("value") ) {
				this.setValueData((Object[])cursor.getValue());
			}
			// Read after "value", so namedValues entries that carry a value replace the plain
			// array just loaded.
			if ( cursor.first("namedValues") ) {				
				this.setNamedValuesData((Object[]) cursor.getValue());
			}		
			cursor.destroy();
	}

}
