package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Model object represent the Operation Bindings of API
 */
public class APIOperationBinding implements IDataCodable
{
	
	private String				name;	
	
	/**
	 * An instance of APIOperationBinding class corresponds either the operation binding
	 * of SOAP operation or REST resource, thus, attribute "type" identifies the corresponding
	 * value of binding to exactly determine the type, which is either "rest" or "soap"
	 */
	private String type;
	
	/**
	 * Stores the value of attribute "specifier" of element "inputWrapper" and
	 * "outputWrapper", only used when operation type is "soap" 
	 */
	private String specifier;
	
	/**
	 * Stores the reference name of API: input
	 */
	private String inputMessage;
	
	/**
	 * Stores the reference name of API: output
	 */
	private String outputMessage;
	
	/**
	 * Stores the list of API Fault Message Reference names
	 */
	private List<String>		faultMessages;
	
	public APIOperationBinding()
	{
		// The list is created once and never replaced, so the fault message methods never meet a
		// null list.
		this.faultMessages	=	new ArrayList<String>();		
	}
	
	public String getName() 
	{
		return name;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}
	
	public List<String> getFaultMessages() 
	{
		// A read-only view of the live list, so later setter calls show through it.
		return Collections.unmodifiableList(this.faultMessages);
	}	

	public String getSpecifier() 
	{
		return specifier;
	}

	public void setSpecifier(String specifier) 
	{
		this.specifier = specifier;
	}

	public void setFaultMessages(List<String> faultMessages) 
	{
		// A null list is ignored and the current entries are kept; setFaultMessagesData empties
		// the list on null instead.
		if(null==faultMessages)
		{
			return;
		}
		
		clearFaultMessages();
		// Entries are copied in, so later changes to the caller's list do not reach this binding.
		this.faultMessages.addAll(faultMessages);
	}
	
	public void clearFaultMessages()
	{
		this.faultMessages.clear();
	}	
	
	/**
	 * Only be used to form expected IData of faultMessages and function
	 * operates independently
	 * @return String[]
	 */
	private String[] getFaultMessagesData()
	{
		int len	=	(null==this.faultMessages)?0:this.faultMessages.size();
		
		if(len == 0)
		{
			return new String[0];
		}

		String[] data	=	new String[this.faultMessages.size()];
		return this.faultMessages.toArray(data);
	}	
	
	public void setFaultMessagesData(Object[] faultMessages) 
	{
		// The list is cleared before the null check, so a null array leaves no fault messages.
		this.faultMessages.clear();
		
		if(null == faultMessages)
		{
			return;
		}
		
		for(Object faultMessage:faultMessages)
		{
			// Every element must be a String, or the cast fails partway with the earlier entries
			// already added.
			addFaultMessage((String)faultMessage);
		}		
	}
	
	public void addFaultMessage(String faultMessage)
	{
		this.faultMessages.add(faultMessage);
	}	

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getInputMessage() 
	{
		return inputMessage;
	}

	public void setInputMessage(String inputMessage) 
	{
		this.inputMessage = inputMessage;
	}

	public String getOutputMessage() 
	{
		return outputMessage;
	}

	public void setOutputMessage(String outputMessage) 
	{
		this.outputMessage = outputMessage;
	}

	@Override
	public void setIData(IData idata) 
	{
		IDataCursor cursor	=	idata.getCursor();
		
		// A missing key leaves its field unchanged, so this merges onto whatever the instance
		// already holds.
		if(cursor.first("name"))
		{
			this.setName((String)cursor.getValue());
		}			
		
		if(cursor.first("type"))
		{
			this.setType((String)cursor.getValue());
		}		
		
		if(cursor.first("specifier"))
		{
			this.setSpecifier((String)cursor.getValue());
		}		
		
		if(cursor.first("inputMessage"))
		{
			this.setInputMessage((String)cursor.getValue());
		}		
		
		if(cursor.first("outputMessage"))
		{
			this.setOutputMessage((String)cursor.getValue());
		}		
		
		if(cursor.first("faultMessages"))
		{
			// Here the stored value must be an Object[] whose elements are Strings.
			this.setFaultMessagesData((Object[])cursor.getValue());
		}		
		
		cursor.destroy();
	}
	
	@Override
	public IData getIData()
	{
		IData		idata				=	IDataFactory.create();
		
		// Unlike the other models, every key is written even when its field is null.
		ValuesEmulator.put(idata, "name", this.name);
		ValuesEmulator.put(idata, "type", this.type);
		ValuesEmulator.put(idata, "specifier", this.specifier);
		ValuesEmulator.put(idata, "inputMessage", this.inputMessage);
		ValuesEmulator.put(idata, "outputMessage", this.outputMessage);
		// Always written, as an empty array when there are no fault messages.
		ValuesEmulator.put(idata, "faultMessages", this.getFaultMessagesData());
		
		return idata;
	}	

	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure
	 */
	public void extractOperationBindingFromResponse(IData responseData)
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
		
		if(cursor.first("type"))
		{
			this.setType((String)cursor.getValue());
		}		
		
		if(cursor.first("specifier"))
		{
			this.setSpecifier((String)cursor.getValue());
		}		
		
		if(cursor.first("inputMessage"))
		{
			this.setInputMessage((String)cursor.getValue());
		}		
		
		if(cursor.first("outputMessage"))
		{
			this.setOutputMessage((String)cursor.getValue());
		}		
		
		if(cursor.first("faultMessages"))
		{
			// In the response structure the value must be a String[]; a plain Object[] fails this
			// cast.
			this.setFaultMessages(Arrays.asList((String[])cursor.getValue()));
		}		
		
		cursor.destroy();	
	}
}
