package com.wm.app.tn.acdl;

import com.wm.app.tn.db.DLSOperations;

import java.io.Serializable;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A dependency written as a dependsOn element whose text is the namespace prefix plus the target.
 */
public class ReferenceConfig implements Serializable {
	
	static final String DEPENDS_ON_PREFIX_TN 	= "TN:";
	static final String DEPENDS_ON_PREFIX_ESB 	= "IS:";
	static final String DEPENDS_ON_PREFIX_MWS 	= "MWS:";
	
	private static final long serialVersionUID = 1L;
	
    private String name;
    private String target;
    private String nameSpace;

    /**
     * With no namespace, the reference is treated as TN.
     */
    public ReferenceConfig(String name,  String target) {
        this.name   = name;
        this.target = target;
    }

    public ReferenceConfig(String name, String target, String nameSpace) {
        this.name   	= name;
        this.target 	= target;
        this.nameSpace 	= nameSpace;
    }

    public ReferenceConfig(Element elem) {
        fromXML(elem);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * Returns the XML element equivalent of this reference.
     * 
     * @param scaNS
     *      Namespace to be used.
     * 
     * @return Element
     * 		Reference as Element, or null if the target is skipped.
     */
    public Element getXML(Namespace scaNS) {
        // <dependsOn>{target}</dependsOn>
    	Element ref = null;
    	String targetStr = validateAndFormat(getTarget());
    	// A null target here means the dependency is skipped, and getXML returns null.
    	if(targetStr != null) {
        	String dependsPrefix = getDependsPrefix(); 
        	   	
        	// An MWS target is replaced by "Role." plus the role name that
        	// DLSOperations.getRoleName returns for it.
        	if (DEPENDS_ON_PREFIX_MWS.equals(dependsPrefix)) {
        		targetStr = validateMWSDependencies(targetStr);
        	}
        	ref = new Element(ACDLConfigConstants.REFERENCE_TAG, scaNS); 
        	ref.addContent(dependsPrefix + targetStr);
    	}
    	
        return ref;
    }

    private String validateMWSDependencies(String targetStr) {
        //get the role name and prefix it with "Role."
    	targetStr = ACDLConfigConstants.ROLE + "." + DLSOperations.getRoleName(targetStr);
        return targetStr;
    }

    /**
     * @return the dependency prefix matching the namespace, or null for an unknown namespace
     */
    private String getDependsPrefix() {
        String dependsPrefix = null;
        if (getNameSpace() == null) {
        	dependsPrefix = DEPENDS_ON_PREFIX_TN;
        } else if (ACDLConfigConstants.ESB_NS.equals(getNameSpace())) {
        	dependsPrefix = DEPENDS_ON_PREFIX_ESB;
        } else if (ACDLConfigConstants.MWS_NS.equals(getNameSpace())) {
        	dependsPrefix = DEPENDS_ON_PREFIX_MWS;
        }
        return dependsPrefix;
    }

    /**
     * Populates this object with the data contained in the XML element.
     * 
     * @param element
     *             XML element.
     */
    public void fromXML(Element element) {
        // Only the TN: and IS: prefixes are stripped. The namespace is not set, and the ':' to '.'
        // change for IS targets is not undone. For example, "IS:a.b.c" reads back as "a.b.c".
        this.target = element.getText();     
        if(this.target.startsWith(DEPENDS_ON_PREFIX_TN)) {
            this.target = this.target.substring(DEPENDS_ON_PREFIX_TN.length());
        } else if(this.target.startsWith(DEPENDS_ON_PREFIX_ESB)) {
            this.target = this.target.substring(DEPENDS_ON_PREFIX_ESB.length());
        }
    }

    /**
     * Identity rests on target alone; name and namespace are ignored. target must be non-null.
     */
    public int hashCode() {
    	return this.target.hashCode();
    }

    public boolean equals(Object obj) {
    	if(obj instanceof ReferenceConfig) {
    		ReferenceConfig config = (ReferenceConfig)obj;
    		return this.target.equals(config.target);
    	}
    	
        return false;
    }
    
    private String validateAndFormat(String depends) {
        String retDepends = null;
        // IS dependencies use '.' instead of ':'; other namespaces are kept as they are
     
        if (ACDLConfigConstants.ESB_NS.equals(getNameSpace())) {
            if(depends != null) {
                // For example, "pkg.folder:svc" becomes "pkg.folder.svc". The skip check tests the
                // original text, which gives the same result because the prefixes contain no ':'.
                retDepends = depends.replace(':', '.');
                //skip dependencies on the TN and EDIINT native services
                if(depends.startsWith(ACDLConfigConstants.NATIVE_PREFIX_TN) || depends.startsWith(ACDLConfigConstants.NATIVE_PREFIX_EDIINT)) {
                    retDepends = null;
                }
            }
        } else {
            // Targets outside IS, including null, pass through unchanged. A null target is then
            // skipped by getXML.
            retDepends = depends;
        }
        return retDepends;
    }
}
