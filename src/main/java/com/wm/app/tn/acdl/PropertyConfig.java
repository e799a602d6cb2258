/*
 * Holds one named property with a display name, a value, a secure flag and a data type, and
 * converts it to and from a property element with a value child. getXML and fromXML form a round
 * trip. A secure property is written with an isSecure attribute and its value is encrypted through
 * CipherUtil. Reading an element whose attribute is true decrypts the value back. Equality and
 * hashing use only the name and the value.
 */
package com.wm.app.tn.acdl;

import com.webmethods.deployer.common.cipher.CipherUtil;
import com.wm.app.tn.err.SystemLog2;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.Namespace;

public class PropertyConfig {

	private static final long serialVersionUID = 1L;

	protected String name;

    protected String displayName;

    protected String value;

    protected boolean isSecure;
    
    protected String dataType;

    /**
     * The display name defaults to the name; isSecure starts false and dataType null.
     */
    public PropertyConfig(String name, String value) {
        this.name = name;
        this.displayName = name;
        this.value = value;
    }

    public PropertyConfig(Element elem) {
        fromXML(elem);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSecure() {
        return this.isSecure;
    }

    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }

    /**
     * @return the dataType
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * @param dataType the dataType to set
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * The value element is created in the same namespace as the property, because fromXML looks
     * the child up in the property element's own namespace.
     */
    public Element getXML(Namespace scaNS) {
        // <property name="{name}" displayName="{displayName}"><value>{value}</value></property>
        Element prop = new Element(ACDLConfigConstants.PROPERTY_TAG, scaNS);
        prop.setAttribute(ACDLConfigConstants.PROPERTY_NAME_TAG, getName());
        prop.setAttribute(ACDLConfigConstants.DISPLAY_NAME_TAG, getDisplayName());

		// if is secure, then write the attribute to the element
		if(this.isSecure) {
			prop.setAttribute(ACDLConfigConstants.PROP_ATTR_IS_SECURE, "true");
		}
		Element valueElement = new Element(ACDLConfigConstants.VALUE_TAG, scaNS);		
		// check if is secure and then encrypt the values before storing them in the deployment descriptor
		if(this.isSecure) {
			valueElement.addContent(encryptData(getValue()));
		} else {
			valueElement.addContent(getValue());
		}
        prop.addContent(valueElement);
        return prop;
    }

    /**
     * Attributes or a value child that are missing leave the matching field null, because JDOM
     * returns null for them. isSecure changes only when the attribute is present. A value that
     * does not parse as a boolean leaves the flag as it was, which is false for an element-built
     * object, so no decryption happens in that case.
     */
    public void fromXML(Element elem) {
        this.name = elem.getAttributeValue(ACDLConfigConstants.PROPERTY_NAME_TAG);
        this.displayName = elem.getAttributeValue(ACDLConfigConstants.DISPLAY_NAME_TAG);
        this.value = elem.getChildText(ACDLConfigConstants.VALUE_TAG, elem.getNamespace());
		
		// check for secured property attribute
		Attribute attribute = elem.getAttribute(ACDLConfigConstants.PROP_ATTR_IS_SECURE);
		if(attribute != null) {
			try {
				this.isSecure = attribute.getBooleanValue();
			} catch(DataConversionException e) {
				// ignore
			}
			// if secured, then decrypt it and set the value
			if(this.isSecure) {
				setValue(decryptData(getValue()));
			}
		}
    }
    
	//Encrypt the data
	private String encryptData(String data) {
		String encryptedData = null;
		try {
			encryptedData =  CipherUtil.encrypt(data);			
		} catch (Exception e) {
			SystemLog2.logError(e);
			encryptedData = data;
		}
		return encryptedData;
	}
	
	
	//Decrypt the data
	private String decryptData(String encryptedData) {
		String decryptedData = null;
		try {
				decryptedData = CipherUtil.decrypt(encryptedData);	
				} catch (Exception e) {
				SystemLog2.logError(e);
				decryptedData = encryptedData;
				}
				return decryptedData;
			}

    /**
     * Hashes the name joined to the value, which stays consistent with equals. For example, name
     * "a" with value "bc" hashes as "abc", the same as name "ab" with value "c".
     */
    public int hashCode() {
    	return (name + value).hashCode();
    }

    /**
     * Only name and value are compared; displayName, isSecure and dataType are ignored.
     */
    public boolean equals(Object obj) {
    	if(obj instanceof PropertyConfig) {
    		PropertyConfig config = (PropertyConfig)obj;
    		return (this.name.equals(config.name) && this.value.equals(config.value));
    	}
    	
        return false;
    }
}
