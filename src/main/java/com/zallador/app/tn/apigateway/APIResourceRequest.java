package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model object represents ResourceRequests of
 * Resource
 */
public class APIResourceRequest implements IDataCodable
{
	private String	name;
	
	private String	description;
	
	/**
	 * Indicates the input types for ResourceRequest
	 */
	private String	inType;
	
	private List<APIPayload>	payloads;
	
	public APIResourceRequest()
	{
		// The list is created once and never replaced, so the "payloads" key is always written,
		// possibly as an empty array.
		this.payloads	=	new ArrayList<APIPayload>();
	}	

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public String getInType() 
	{
		return inType;
	}

	public void setInType(String inType) 
	{
		this.inType = inType;
	}

	public List<APIPayload> getPayloads() 
	{
		// A read-only view of the live list, so later setter calls show through it.
		return Collections.unmodifiableList(this.payloads);
	}

	public void setPayloads(List<APIPayload> payloads) 
	{
		// The list is cleared before the null check, so null leaves no payloads.
		clearPayloads();
		
		if(null == payloads)
		{
			return;
		}
		
		// The APIPayload objects themselves are shared, not copied.
		this.payloads.addAll(payloads);
	}
	
	public void addPayload(APIPayload payload)
	{
		this.payloads.add(payload);
	}
	
	public void clearPayloads()
	{
		this.payloads.clear();
	}		

	private IData[] getPayloadData()
	{
		int len	=	(null==this.payloads)?0:this.payloads.size();
		
		if(len == 0)
		{
			return new IData[0];
		}

		IData[]	data	=	new IData[this.payloads.size()];

		APIPayload payload;
		for(int i=0;i<len;i++)
		{
			payload	=	this.payloads.get(i);
			data[i]	=	payload.getIData();
		}		

		return data;
	}
	
	private void setPayloadData(Object[] payloads) 
	{
		clearPayloads();
		
		if(null == payloads)
		{
			return;
		}
		
		// Every element must be an IData.
		for(Object payload:payloads)
		{
			APIPayload	apiPayload	=	new APIPayload();
			apiPayload.setIData((IData)payload);
			addPayload(apiPayload);
		}		
	}

	/**
	 * <p>
	 * This function extracts content of keys in source
	 * <code>IData</code> to configure its model attributes
	 * @param idata	Source <code>IData</code> holding the resource request keys
	 */
	@Override
	public void setIData(IData idata) 
	{		
		IDataCursor cursor	=	idata.getCursor();
		
		if(cursor.first("name"))
		{
			this.setName((String)cursor.getValue());
		}
		
		if(cursor.first("description"))
		{
			this.setDescription((String)cursor.getValue());
		}
		
		if(cursor.first("inType"))
		{
			this.setInType((String)cursor.getValue());
		}

		if(cursor.first("payloads"))
		{
			this.setPayloadData((Object[])cursor.getValue());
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
	 * @return Created <code>IData</code>-compatible object resembed from this container attributes
	 */
	@Override
	public IData getIData()
	{
		IData	idata	=	IDataFactory.create();
		
		if(null != this.name)
		{
			ValuesEmulator.put(idata, "name", this.name);
		}
		
		if(null != this.description)
		{
			ValuesEmulator.put(idata, "description", this.description);
		}
		
		if(null != this.inType)
		{
			ValuesEmulator.put(idata, "inType", this.inType);
		}
		
		if(null != this.payloads)
		{
			ValuesEmulator.put(idata, "payloads", this.getPayloadData());
		}			
		
		return idata;
	}
	
	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure
	 * 
	 * A payload is created for each content type under "schema", with its
	 * sample taken from "examples"; without "schema", payloads are created
	 * from "examples" alone.
	 */
	public void extractResourceRequestFromResponse(IData responseData)
	{
		if(null == responseData)
		{
			return;
		}
	
		IDataCursor cursor	=	responseData.getCursor();
		
		if(cursor.first("name"))
		{
			this.setName((String)cursor.getValue());
		}
		
		if(cursor.first("description"))
		{
			this.setDescription((String)cursor.getValue());
		}
		
		// Each key under "schema" is a content type and its value is that type's schema document.
		// Payloads are appended to any that already exist.
		if(cursor.first("schema"))
		{
			IData schema	=	(IData)cursor.getValue();
			IDataCursor schemaCursor	=	schema.getCursor();
			while(schemaCursor.next())
			{
				APIPayload	payload	=	new APIPayload();
				payload.setContentType(schemaCursor.getKey());
				payload.extractPayloadsFromResponse((IData) schemaCursor.getValue());
				
				// The sample is looked up under the same content type key in "examples" and must
				// be a String. Moving the outer cursor does not disturb the schemaCursor loop.
				if(cursor.first("examples"))
				{
					IData examples	=	(IData)cursor.getValue();
					IDataCursor examplesCursor	=	examples.getCursor();
					
					if(examplesCursor.first(schemaCursor.getKey()))
					{
						payload.setSample((String)examplesCursor.getValue());
					}
				}
				
				this.addPayload(payload);
			}
		}
		else if(cursor.first("examples"))
		{
			IData examples	=	(IData)cursor.getValue();
			IDataCursor examplesCursor	=	examples.getCursor();
			while(examplesCursor.next())
			{
				APIPayload	payload	=	new APIPayload();
				payload.setContentType(examplesCursor.getKey());
				payload.setSample((String)examplesCursor.getValue());
				this.addPayload(payload);
			}
		}
		
		cursor.destroy();					
	}
	
	/**
	 * Only existing payloads with contentType "schema" are affected
	 * @param consumesContentTypes
	 */
	public void populatePayloadSchemaContentTypes(List<String> consumesContentTypes)
	{
		// With a null or empty list, payloads with content type "schema" are kept unchanged.
		if(null == consumesContentTypes || consumesContentTypes.isEmpty())
		{
			return;
		}
		
		List<APIPayload>	newPayloads	=	new ArrayList<APIPayload>();
		
		// This iterates a view of the live list, which is not changed until setPayloads after the
		// loop.
		for(APIPayload payload:this.getPayloads())
		{
			// Each "schema" payload becomes one copy per consumed content type, in list order, and
			// other payloads keep their position. For example, one "schema" payload and the types
			// application/json and application/xml give two payloads.
			if("schema".equalsIgnoreCase(payload.getContentType()))
			{
				for(String consumesContentType:consumesContentTypes)
				{
					APIPayload newPayload	=	new APIPayload();
					// Copying through getIData and setIData makes each copy independent of the
					// source payload and of the other copies.
					newPayload.setIData(payload.getIData());
					newPayload.setContentType(consumesContentType);
					newPayloads.add(newPayload);
				}
			}
			else
			{
				newPayloads.add(payload);
			}
		}
		
		this.setPayloads(newPayloads);
	}	
}
