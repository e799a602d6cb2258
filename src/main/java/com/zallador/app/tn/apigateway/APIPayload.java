package com.zallador.app.tn.apigateway;

import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.IDataUtilExtension;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;

/**
 * Model object represents payloads of API Resource Request or
 * Response
 */
public class APIPayload implements IDataCodable
{
	/**
	 * All type names are compared ignoring case.
	 */
	private static final String TYPE_STRING_SCHEMA_MODEL	=	"StringSchemaModel";
	private static final String TYPE_STRING_SCHEMA_PROPERTY	=	"StringSchemaProperty";
	private static final String TYPE_GATEWAY				=	"gateway";
	private static final String TYPE_REF					=	"ref";
	
	/**
	 * Stores MIME type of input/output payloads of
	 * Resource
	 */
	private String	contentType;
	
	private String	schema;
	
	private String	sample;
	
	/**
	 * Stores Ref Name if payloads is Schema
	 * Ref
	 */
	private String	schemaRef;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}
	

	public String getSchemaRef() {
		return schemaRef;
	}

	public void setSchemaRef(String schemaRef) {
		this.schemaRef = schemaRef;
	}

	/**
	 * <p>
	 * This function extracts content of keys in source
	 * <code>IData</code> to configure its model attributes
	 * @param idata	Source <code>IData</code> holding the payload keys
	 */
	public void setIData(IData idata) 
	{
		IDataCursor cursor	=	idata.getCursor();
		
		if(cursor.first("contentType"))
		{
			this.setContentType((String)cursor.getValue());
		}		
		
		if(cursor.first("schema"))
		{
			this.setSchema((String)cursor.getValue());
		}
		
		if(cursor.first("sample"))
		{
			this.setSample((String)cursor.getValue());
		}
		
		if(cursor.first("schemaRef"))
		{
			this.setSchemaRef((String)cursor.getValue());
		}
		
		cursor.destroy();		
	}

	/**
	 * <p>
	 * This function only returns the <code>IData</code>-compatible
	 * object resembled from its configuration held in its
	 * instance variables. Thus, the structure of generated <code>IData</code>
	 * is solely created from instance variables itself, instead of from
	 * the declaration of <code>IData</code> documentTypes.
	 * Attributes that are null are left out.
	 * @return Created <code>IData</code>-compatible object resembed from this container attributes
	 */
	public IData getIData() 
	{
		IData		idata	=	IDataFactory.create();
		
		// Null fields are left out, so copying through getIData and setIData keeps them null.
		if(null != this.contentType)
		{
			ValuesEmulator.put(idata, "contentType", this.contentType);
		}
		
		if(null != this.schema)
		{
			ValuesEmulator.put(idata, "schema", this.schema);
		}
		
		if(null != this.sample)
		{
			ValuesEmulator.put(idata, "sample", this.sample);
		}
		
		if(null != this.schemaRef)
		{
			ValuesEmulator.put(idata, "schemaRef", this.schemaRef);
		}
		
		return idata;
	}
	
	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure
	 */
	public void extractPayloadsFromResponse(IData responseData)
	{
		if(null == responseData)
		{
			return;
		}

		// Only schema or schemaRef is set here; contentType and sample are left to the caller.
		extractSchemaValueFromResponse(responseData);
	}
	
	/**
	 * @param document Schema document of the response
	 */
	private void extractSchemaValueFromResponse(IData document)
	{
		if(null == document)
		{
			// A null document gives an empty schema rather than null, so getIData still writes
			// "schema".
			this.setSchema("");
			return;
		}
		
		IDataCursor cursor	=	document.getCursor();	
		
		if(cursor.first("type"))
		{
			String	type	=	(String)cursor.getValue();
			
			if(TYPE_STRING_SCHEMA_PROPERTY.equalsIgnoreCase(type) ||
			   TYPE_STRING_SCHEMA_MODEL.equalsIgnoreCase(type)||
			   TYPE_GATEWAY.equalsIgnoreCase(type))
			{
				if(cursor.first("schema"))
				{
					Object	schema	=	cursor.getValue();
					
					// A non-String value under "schema" is not converted to JSON; the schema is
					// set to empty below.
					if(schema instanceof String)
					{						
						this.setSchema((String)cursor.getValue());	
						cursor.destroy();
						return;
					}
				}
				
				//No string value under key "schema": the schema is left empty
				this.setSchema("");	
				cursor.destroy();
				return;
			}
			else if(TYPE_REF.equalsIgnoreCase(type))
			{
				// A "ref" without "simpleRef" falls through to the whole-document conversion at
				// the end.
				if(cursor.first("simpleRef"))
				{
					this.setSchemaRef((String)cursor.getValue());
					cursor.destroy();
					return;
				}
			}
		}

		//Otherwise the whole document is taken as the schema, converted to JSON
		this.setSchema(convertSchemaDocumentToString(document));
		cursor.destroy();
	}
	
	/**
	 * Converts data document to string.
	 * @param document The IData to be converted.
	 * @return String The converted data document. Returns empty, if the conversion failed.
	 */
	private String convertSchemaDocumentToString(IData document)
	{
		byte[] bytes	=	null;
		try 
		{
			bytes	=	IDataUtilExtension.convertDocumentToJSONBytes(document);
		} 
		catch (IOException ioe) 
		{
			// The IOException is logged and not rethrown, so the caller only sees an empty schema.
			SystemLog2.logError(ioe);
		}
		
		if(null == bytes)
		{
			return "";
		}
		// Bytes are decoded with the platform default charset.
		return new String(bytes);
	}
}
