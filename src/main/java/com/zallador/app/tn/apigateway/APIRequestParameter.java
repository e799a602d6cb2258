package com.zallador.app.tn.apigateway;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Model object represents the input of
 *
 * 1.	ResourceRequest - resource header, path, query, formData parameters
 * 2.	Rest Resource Operation - contains a flat list of 
 * all parameters for all bindings, differentiated by binding type via property "inType"
 * 3.	OperationInput - corresponds the wsdlBinding of a soap operation
 *
 * Besides, it also represents Properties and Sub properties of Object
 */
public class APIRequestParameter implements IDataCodable
{
	private	String	name;
	private	String	description;
	
	/**
	 * If this instance corresponds an input parameter of
	 * ResourceRequest or restResourceOperation, then this field
	 * will determine the type of input: query, path, query, header
	 */
	private	String	inType;
	
	/**
	 * Determines the datatype of parameter or property, 
	 * for e.g: string, integer, boolean
	 */
	private	String	dataType;
	
	/**
	 * Determines the default value of parameter
	 */
	private	String	defaultValue;
	
	/**
	 * List of possible enumeration values of result
	 */
	private List<String>	possibleValues;
	
	/**
	 * Determines if this parameter is required
	 */
	private	boolean	isRequired	=	false;
	
	/**
	 * Determines if the input accepts multiple values
	 * (e.g: corresponds to multiple query parameters with 
	 * same name). It also identifies if property or subproperty 
	 * is array.
	 */
	private	boolean	isRepeat	=	false;	
	
	private	APIXpath		apiXpath;
	
	public APIRequestParameter()
	{
		// The list is created once and never replaced, so the possible value methods never meet a
		// null list.
		this.possibleValues	=	new ArrayList<String>();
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
	
	public String getDataType() 
	{
		return dataType;
	}

	public void setDataType(String dataType) 
	{
		this.dataType = dataType;
	}	

	public String getDefaultValue() 
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) 
	{
		this.defaultValue = defaultValue;
	}

	public List<String> getPossibleValueList() 
	{
		// A read-only view of the live list, so later setter calls show through it.
		return Collections.unmodifiableList(this.possibleValues);
	}

	public void setPossibleValueList(List<String> possibleValues) 
	{
		// The list is cleared before the null check, so null leaves no possible values.
		clearPossibleValues();
		
		if(null == possibleValues)
		{
			return;
		}
		
		this.possibleValues.addAll(possibleValues);
	}
	
	public void addPossibleValue(String possibleValue)
	{
		this.possibleValues.add(possibleValue);
	}
	
	public void clearPossibleValues()
	{
		this.possibleValues.clear();
	}	
	
	/**
	 * Only be used to form expected IData of possibleValues and
	 * function operates independently
	 * @return String[]
	 */
	public String[] getPossibleValues()
	{
		int len	=	(null==this.possibleValues)?0:this.possibleValues.size();
		
		if(len == 0)
		{
			return new String[0];
		}

		String[] data	=	new String[this.possibleValues.size()];
		return this.possibleValues.toArray(data);
	}	
	
	public void setPossibleValues(Object[] possibleValues) 
	{
		this.possibleValues.clear();
		
		if(null == possibleValues)
		{
			return;
		}
		
		for(Object possibleValue:possibleValues)
		{
			// Every element must be a String, or the cast fails partway with the earlier entries
			// already added.
			addPossibleValue((String)possibleValue);
		}
	}	

	public boolean isRequired() 
	{
		return isRequired;
	}

	public void setRequired(boolean isRequired) 
	{
		this.isRequired = isRequired;
	}	
	
	public boolean isRepeat() 
	{
		return isRepeat;
	}
	
	public void setRepeat(boolean isRepeat) 
	{
		this.isRepeat = isRepeat;
	}

	public APIXpath getApiXpath() {
		return apiXpath;
	}
	
	public void setApiXpath(APIXpath apiXpath) 
	{
		if(null == apiXpath)
		{
			return;
		}
		
		// Null is ignored and the current xpath is kept, so a set xpath cannot be cleared through
		// this setter.
		this.apiXpath	=	apiXpath;
	}

	private IData getAPIXpathData()
	{
		// Only called from getIData after a null check on apiXpath.
		return this.apiXpath.getIData();
	}

	private void setAPIXpathData(Object apiXpath)
	{
		if(null == apiXpath)
		{
			return;
		}
		
		APIXpath	apiXPATH	=	new APIXpath();
		// The stored value must be an IData.
		apiXPATH.setIData((IData)apiXpath);
		this.setApiXpath(apiXPATH);
	}	
	
	/**
	 * <p>
	 * This function extracts content of keys in source
	 * <code>IData</code> to configure its model attributes
	 * @param idata	Source <code>IData</code> holding the parameter keys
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
		
		if(cursor.first("dataType"))
		{
			this.setDataType((String)cursor.getValue());
		}
		
		if(cursor.first("defaultValue"))
		{
			this.setDefaultValue((String)cursor.getValue());
		}
		
		if(cursor.first("possibleValues"))
		{
			this.setPossibleValues((Object[])cursor.getValue());
		}
		
		if(cursor.first("isRequired"))
		{
			// The value must be a non-null Boolean, because it is unboxed into the primitive
			// field.
			this.setRequired((Boolean)cursor.getValue());
		}
		
		if(cursor.first("isRepeat"))
		{
			this.setRepeat((Boolean)cursor.getValue());
		}
		
		if(cursor.first("xpath"))
		{
			this.setAPIXpathData(cursor.getValue());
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
	 * <p>
	 * Moreover, this function also wraps primitive types into
	 * corresponding java wrapper objects, for e.g: objects of boolean type
	 * will be converted to Boolean objects
	 * @return Created <code>IData</code>-compatible object resembed from this container attributes
	 */
	@Override
	public IData getIData()
	{
		IData		idata				=	IDataFactory.create();
		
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
		
		if(null != this.dataType)
		{
			ValuesEmulator.put(idata, "dataType", this.dataType);
		}
		
		if(null != this.defaultValue)
		{
			ValuesEmulator.put(idata, "defaultValue", this.defaultValue);
		}
		
		// An empty list is left out, which reads back as an empty list anyway.
		if(null != this.possibleValues && !this.possibleValues.isEmpty())
		{
			ValuesEmulator.put(idata, "possibleValues", this.getPossibleValues());
		}
		
		if(null != this.apiXpath)
		{
			ValuesEmulator.put(idata, "xpath", this.getAPIXpathData());
		}
		
		// Both flags are always written as Boolean objects, including their false defaults.
		ValuesEmulator.put(idata, "isRequired", Boolean.valueOf(this.isRequired));
		ValuesEmulator.put(idata, "isRepeat", Boolean.valueOf(this.isRepeat));				
		
		return idata;
	}
	
	
	/**
	 * This function is a customization of <code>setIData</code> function
	 * specified for API response data structure
	 * <p>
	 * Enumerations are read from key "_enum". If the type is "array",
	 * the parameter is marked as repeating and type, format and
	 * enumerations are taken from "items". A "format" is appended to
	 * the data type, separated by "-".
	 */
	public void extractRequestParameterFromResponse(IData responseData)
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
		
		// The response key "type" fills dataType and "in" fills inType, unlike the "dataType" and
		// "inType" keys read by setIData.
		if(cursor.first("type"))
		{
			this.setDataType((String)cursor.getValue());
		}
		
		if(cursor.first("in"))
		{
			this.setInType((String)cursor.getValue());
		}		
		
		if(cursor.first("default"))
		{
			this.setDefaultValue((String)cursor.getValue());
		}
		
		if(cursor.first("required"))
		{
			this.setRequired((Boolean)cursor.getValue());
		}		

		if(cursor.first("xpath"))
		{
			this.setAPIXpathData(cursor.getValue());
		}			
		
		/**
		 * Case 1: type is string
		 */
		if(cursor.first("_enum"))
		{
			// A top-level "_enum" is replaced below by "items._enum" when the type is array and
			// the items carry one.
			this.setPossibleValues((Object[])cursor.getValue());
		}
		
		/**
		 * Case 2: type is array
		 */
		if("array".equalsIgnoreCase(dataType))
		{
			
			if(cursor.first("items"))
			{
				// Marks the parameter as an array, because dataType is replaced by the item type
				// below and no longer reads "array".
				this.setRepeat(true);
				IData items	=	(IData)cursor.getValue();
				
				IDataCursor itemCursor	=	items.getCursor();
				
				if(itemCursor.first("type"))
				{
					// The item type replaces "array"; without an item "type", dataType stays
					// "array".
					this.setDataType((String)itemCursor.getValue());					
				}
				
				if(itemCursor.first("format")){

					String format = (String) itemCursor.getValue();
					// Type and format are joined with "-", and entries that Strings.isEmpty
					// reports empty are dropped. For example, "integer" and "int64" give
					// "integer-int64", and a missing type gives "int64".
					List<String> filteredList = Arrays.asList(this.dataType, format).stream()
							.filter(item -> !Strings.isEmpty(item)).collect(Collectors.toList());
					this.setDataType(StringUtils.join(filteredList, "-"));	
				}
				
				if(itemCursor.first("_enum"))
				{
					this.setPossibleValues((Object[])itemCursor.getValue());
				}			
			}
		}
		// This runs after the items handling, so a top-level format is appended to the item type.
		// For example, item type "integer" with item format "int32" and top-level format "x" gives
		// "integer-int32-x".
		if(cursor.first("format")){

			String format = (String) cursor.getValue();
			List<String> filteredList = Arrays.asList(this.dataType, format).stream()
					.filter(item -> !Strings.isEmpty(item)).collect(Collectors.toList());
			this.setDataType(StringUtils.join(filteredList, "-"));	
		}		
		
		cursor.destroy();		
	}
}
