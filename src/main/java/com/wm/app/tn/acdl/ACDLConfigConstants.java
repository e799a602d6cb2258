/*
 * Holds the string and integer constants shared by the ACDL code: XML element and attribute names,
 * implementation type names, data keys, namespaces, deployer property names, message type codes
 * and status labels. It has no state or methods. PropertyConfig reads the property tag names and
 * the secure attribute from it when it writes and reads elements. ReferenceConfig reads the
 * dependency tag, the namespaces, the role prefix and the native service prefixes from it.
 */
package com.wm.app.tn.acdl;

/**
 * This class will contain all the necessary configuration for the ACDL document.
 */
public class ACDLConfigConstants {
	// ACDL constants
	public static final String COMPOSITE_TAG 			= "asset_composite";
	public static final String COMPONENT_TAG 			= "asset";
	public static final String COMPONENTS_TAG 			= "components";
	/**
	 * These three constants all hold "name", so they give the same attribute text on different
	 * elements; PropertyConfig writes and reads a property's name through PROPERTY_NAME_TAG, so
	 * changing one of them changes only the code that uses that constant.
	 */
	public static final String PROPERTY_NAME_TAG 		= "name";
	public static final String COMPONENT_NAME_TAG 		= "name";
	public static final String COMPOSITE_NAME_TAG 		= "name";
	public static final String COMPOSITE_VALUE_TAG 		= "value";
	public static final String BUILDINFO_NAME_TAG 		= "buildInfo";
	public static final String COMPOSITE_DISPLAYNAME_TAG	= "displayName";
	/**
	 * Same text as COMPOSITE_DISPLAYNAME_TAG; PropertyConfig writes and reads the displayName
	 * attribute through this one.
	 */
	public static final String DISPLAY_NAME_TAG 		= "displayName";
	
	/**
	 * The child element PropertyConfig.getXML creates for the value and fromXML reads back with
	 * getChildText; it holds the same text as COMPOSITE_VALUE_TAG.
	 */
	public static final String VALUE_TAG		 		= "value";
	public static final String TARGET_NAMESPACE_TAG 	= "targetNamespace";
	public static final String IMPLEMENTATION_TAG 		= "implementation.generic";
	public static final String IMPL_TYPE_TAG 			= "type";
	/**
	 * The element ReferenceConfig.getXML writes; its text is a prefix such as "TN:" or "IS:"
	 * followed by the target.
	 */
	public static final String REFERENCE_TAG 			= "dependsOn";
	public static final String PROPERTY_TAG 			= "property";
	public static final String PROPERTIES_TAG 			= "properties";
	public static final String PROPERTY_PARTNERID 		= "partnerid";
	public static final String PROPERTY_DOCTYPEID 		= "typeid";
	public static final String PROPERTY_ATTRIBUTEID		= "attributeid";
	/**
	 * Field groups and field definitions both use "id" as their property name.
	 */
	public static final String PROPERTY_FILEDGROUPID 	= "id";
	public static final String PROPERTY_FILEDEFID 		= "id";
	public static final String PROPERTY_DLSRULEID 		= "ruleid";
	public static final String PROPERTY_FPPERMISSION 	= "permission";
	public static final String PROPERTY_FPROLE 			= "role";

	/**
	 * IMPL_TYPE_DLS has the same text "dls" as DATA_KEY_DLS, but they are separate constants, so
	 * either can change without the other.
	 */
	public static final String IMPL_TYPE_DOCTYPE 		= "documenttype";
	public static final String IMPL_TYPE_DOCATTRIBUTE 	= "documentattribute";
	public static final String IMPL_TYPE_PROCRULE 		= "processingrule";
	public static final String IMPL_TYPE_PARTNER 		= "partner";
	public static final String IMPL_TYPE_FIELDGROUP 	= "fieldgroup";
	public static final String IMPL_TYPE_FIELDDEF 		= "fielddefinition";
	public static final String IMPL_TYPE_EXTIDTYP 		= "externalidtype";
	public static final String IMPL_TYPE_CONTACTTYPE 	= "contacttype";
	public static final String IMPL_TYPE_BINARYTYPE 	= "binarytype";
	public static final String IMPL_TYPE_PROFGROUP 		= "profilegroup";
	public static final String IMPL_TYPE_QUEUE 			= "queue";
	public static final String IMPL_TYPE_TPA 			= "tpa";
	public static final String IMPL_TYPE_DLS 			= "dls";
	/**
	 * ReferenceConfig puts this, a dot and the role name in front of MWS dependency targets,
	 * giving "Role." followed by the name.
	 */
	public static final String ROLE 					= "Role";
	public static final String IMPL_TYPE_FP 			= "functionalpermission";
	public static final String IMPL_TYPE_ARCHIVESCHEDULE = "archiveschedule";
	public static final String IMPL_TYPE_EXTENDEDFIELD 	= "extendedfield";
	
	// ACDL Data Keys
	public static final String DATA_KEY_DOCTYPE 		= "types";
	/**
	 * Each DATA_KEY_ constant has an IMPL_TYPE_ counterpart with the same suffix, sixteen pairs in
	 * all.
	 */
	public static final String DATA_KEY_DOCATTRIBUTE = "attribs";
	public static final String DATA_KEY_PROCRULE 		= "rules";
	public static final String DATA_KEY_PARTNER 		= "profiles";
	public static final String DATA_KEY_FIELDGROUP 		= "fldgrps";
	public static final String DATA_KEY_FIELDDEF 		= "flddefs";
	public static final String DATA_KEY_EXTIDTYP 		= "idTypes";
	public static final String DATA_KEY_CONTACTTYPE 	= "contactTypes";
	public static final String DATA_KEY_BINARYTYPE 		= "binaryTypes";
	public static final String DATA_KEY_PROFGROUP 		= "profileGroups";
	public static final String DATA_KEY_QUEUE 			= "queues";
	public static final String DATA_KEY_TPA 			= "tpas";
	public static final String DATA_KEY_DLS 			= "dls";
	public static final String DATA_KEY_FP 				= "fp";
	public static final String DATA_KEY_ARCHIVESCHEDULE = "archSvcs";
	public static final String DATA_KEY_EXTENDEDFIELD 	= "extflds";
	
	// Generic Property Attributes
	public static final String PROP_ATTR_IS_SECURE		= "isSecure";
	/**
	 * PropertyConfig writes isSecure="true" only for secure properties, and on reading it decrypts
	 * the value when this attribute parses as true.
	 */
	public static final String PROP_ATTR_DATATYPE		= "data_type";
	
	/* Constants used for properties understood by Deployer */
	public static final String BUILD_TIMESTAMP_PROP_NAME = "BuildTimestamp";
	
	public static final String RUNTIME_VERSION_ATTRIB_NAME = "runtimeVersion";
	
	public static final String MINM_TARGET_VERSION = "MinimumTargetRuntimeVersion";
	public static final String BUILD_VERSION 		= "BuildVersion";
	
	// Namespace for the ACDL document
	static final String ACDL_NS 			= "http://namespaces.zallador.com/acdl/1.0";
	/**
	 * These namespaces have no public modifier, so only classes in this package can read them;
	 * ReferenceConfig gives the "IS:" prefix for ESB_NS, "MWS:" for MWS_NS and "TN:" when the
	 * namespace is null.
	 */
	static final String TN_NS 			= "http://namespaces.zallador.com/webMethods/TN";
	static final String ESB_NS 				= "http://namespaces.zallador.com/webMethods/IS";
	static final String MWS_NS 				= "http://namespaces.zallador.com/webMethods/MWS";
	// Folder names in the deployment descriptor
	static final String REPOSITORY_FOLDER_TN = "TN";
	/**
	 * Package-private like the namespaces; each folder name equals a ReferenceConfig dependency
	 * prefix without its trailing colon.
	 */
	static final String REPOSITORY_FOLDER_ESB = "IS";
	static final String REPOSITORY_FOLDER_MWS = "MWS";
	// export util
	public final static String EXPORT_INPUT_NAME = "name";
	public final static String EXPORT_INPUT_IDS = "ids";
	
	// deployer related constants
	public final static String PROPERTY_KEY_EXPORTDIR = "tn.deployer.export.dir";

	// some constants
	public static final String NATIVE_PREFIX_TN = "wm.tn.";
	/**
	 * ReferenceConfig drops IS dependencies whose target starts with either prefix. It checks the
	 * text before colons are turned into dots, so a target such as "wm.tn.doc:view" is dropped.
	 */
	public static final String NATIVE_PREFIX_EDIINT = "wm.EDIINT.";
	
	public static final String TPA_DSIPLAYNAME_SEPARATOR = "-";
	
	// Message types.
	public static final int MSG_TYPE_SUCCESS				= 0x0000;
	/**
	 * The codes run from 0 to 9 with one distinct value each, so they can be compared with == or
	 * used as switch labels.
	 */
	public static final int MSG_TYPE_ERROR					= 0x0001;
	public static final int MSG_TYPE_WARNING				= 0x0002;
	public static final int MSG_TYPE_MESSAGE				= 0x0003;
	public static final int MSG_TYPE_ADD					= 0x0004;
	public static final int MSG_TYPE_UPDATE					= 0x0005;
	public static final int MSG_TYPE_IMPORT					= 0x0006;
	public static final int MSG_TYPE_EXTRACT				= 0x0007;
	public static final int MSG_TYPE_MISSING				= 0x0008;
	public static final int MSG_TYPE_DELETE				    = 0x0009;
	
	// Pre-defined constants
	public static final String VAR_STATUS					= "Status";
	public static final String VAR_ARCHSERV_STATUS			= "Archive Schedule Status";
	public static final String VAR_DOCATTR_STATUS			= "Document Attribute Status";
	public static final String VAR_DOCTYPE_STATUS			= "Document Type Status";
	public static final String VAR_PARTNER_STATUS			= "Partner Profile Status";
	public static final String VAR_PROCRULE_STATUS			= "Processing Rule Status";
	public static final String VAR_TPA_STATUS				= "TPA Status";
	public static final String VAR_QUEUE_STATUS				= "Queue Status";
	public static final String VAR_ENABLE					= "Enable";
	public static final String VAR_ENABLED					= "enabled";
	public static final String VAR_DISABLED					= "disabled";
	public static final String VAR_ACTIVE					= "active";
	public static final String VAR_INACTIVE					= "inactive";
	public static final String VAR_HOST						= "Host";
	public static final String VAR_PORT						= "Port";
	public static final String VAR_USERNAME					= "User Name";
	public static final String VAR_PASSWORD					= "Password";
		
	/**
	 * The same separator ReferenceConfig ends its dependency prefixes with; for IS targets it
	 * replaces this character with a dot.
	 */
	public static final String OP_COLON					= ":";
}
