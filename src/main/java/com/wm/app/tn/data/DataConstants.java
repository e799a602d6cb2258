/*
 * String constants shared by the data import code: asset type names, the keys under which each
 * asset list sits in import data, import message codes, rule import options and delivery protocol
 * labels. All are plain values with no behaviour of their own, so renaming or changing any of them
 * changes what existing import data and callers must contain.
 */
package com.wm.app.tn.data;

/**
 * this class contains the constants types
 */
public class DataConstants {

	/**
	 * Lower-case asset type names, one per kind of asset; DLS is the only type whose name equals
	 * its data key below.
	 */
	public static final String IMPORT_TYPE_DOCTYPE = "documenttype";
	public static final String IMPORT_TYPE_DOCATTRIBUTE = "documentattribute";
	public static final String IMPORT_TYPE_PROCRULE = "processingrule";
	public static final String IMPORT_TYPE_PARTNER = "partner";
	public static final String IMPORT_TYPE_FIELDGROUP = "fieldgroup";
	public static final String IMPORT_TYPE_FIELDDEF = "fielddefinition";
	public static final String IMPORT_TYPE_EXTIDTYP = "externalidtype";
	public static final String IMPORT_TYPE_CONTACTTYPE = "contacttype";
	public static final String IMPORT_TYPE_BINARYTYPE = "binarytype";
	public static final String IMPORT_TYPE_PROFGROUP = "profilegroup";
	public static final String IMPORT_TYPE_QUEUE = "queue";
	public static final String IMPORT_TYPE_TPA = "tpa";
	public static final String IMPORT_TYPE_DLS = "dls";
	public static final String IMPORT_TYPE_FP = "functionalpermission";
	public static final String IMPORT_TYPE_ARCHIVESCHEDULE = "archiveschedule";
	public static final String IMPORT_TYPE_EXTENDEDFIELD = "extendedfield";
	public static final String IMPORT_TYPE_ESBSERVICES = "esbservices";
	public static final String IMPORT_TYPE_ESBDOCTYPE = "esbdoctype";
	public static final String IMPORT_TYPE_MWSROLE = "mwsrole";
	public static final String IMPORT_TYPE_SECURITY = "security";
	public static final String IMPORT_TYPE_QUERY = "queries";
	public static final String IMPORT_TYPE_DEL_SUSPEND = "deliverySuspendData";

	/**
	 * Keys under which the matching asset lists are stored in import data; not every type above
	 * has one, for example esbservices, esbdoctype, mwsrole and queries have no key here.
	 */
	public static final String IMP_DATA_KEY_DOCTYPE = "types";
	public static final String IMP_DATA_KEY_DOCATTRIBUTE = "attribs";
	public static final String IMP_DATA_KEY_PROCRULE = "rules";
	public static final String IMP_DATA_KEY_PARTNER = "profiles";
	public static final String IMP_DATA_KEY_FIELDGROUP = "fldgrps";
	public static final String IMP_DATA_KEY_FIELDDEF = "flddefs";
	public static final String IMP_DATA_KEY_EXTIDTYP = "idTypes";
	public static final String IMP_DATA_KEY_CONTACTTYPE = "contactTypes";
	public static final String IMP_DATA_KEY_BINARYTYPE = "binaryTypes";
	public static final String IMP_DATA_KEY_PROFGROUP = "profileGroups";
	public static final String IMP_DATA_KEY_QUEUE = "queues";
	public static final String IMP_DATA_KEY_TPA = "tpas";
	public static final String IMP_DATA_KEY_DLS = "dls";
	public static final String IMP_DATA_KEY_FP = "fp";
	public static final String IMP_DATA_KEY_ARCHIVESCHEDULE = "archSvcs";
	public static final String IMP_DATA_KEY_EXTENDEDFIELD = "extflds";
	public static final String IMP_DATA_KEY_SECURITY = "securityData";
	/**
	 * Unlike the others, this key has no matching import type name above.
	 */
	public static final String IMP_DATA_KEY_DEPENDENCY = "depends";
	public static final String IMP_DATA_KEY_DEL_SUSPEND = "deliverySuspendSchedules";

	public static final String PROP_CONFIG_USERSTATUS = "tnInternal.taSettings.configUserStatus";

	/**
	 * Codes 0 to 4 for the kind of each import result message, from insert through plain message;
	 * the values are distinct, so each code can tell one kind apart.
	 */
	public static int IMPORT_MSG_INSERT = 0;
	public static int IMPORT_MSG_UPDATE = 1;
	public static int IMPORT_MSG_ERROR = 2;
	public static int IMPORT_MSG_WARNING = 3;
	public static int IMPORT_MSG_MESSAGE = 4;

	/**
	 * The two values the rule import option can take, matching the REPLACE_LIST and APPEND_TO_LIST
	 * choices named in AssetManager's installData documentation.
	 */
	public static final String IMP_OPT_RULE_REPLACE_LIST = "REPLACE_LIST";
	public static final String IMP_OPT_RULE_APPEND_TO_LIST = "APPEND_TO_LIST";

	public static final String IMP_OPT_ALL_ASSETS = "ALL_ASSETS";

	/**
	 * Bare protocol names; the labels below pair each with a Primary or Secondary prefix and a
	 * space.
	 */
	public static final String HTTP = "HTTP";
	public static final String HTTPS = "HTTPS";
	public static final String FTP = "FTP";
	public static final String FTPS = "FTPS";
	public static final String SFTP = "SFTP";

	public static final String PRIMARY_HTTP = "Primary HTTP";
	public static final String PRIMARY_HTTPS = "Primary HTTPS";
	public static final String SECONDARY_HTTP = "Secondary HTTP";
	public static final String SECONDARY_HTTPS = "Secondary HTTPS";
	public static final String PRIMARY_FTP = "Primary FTP";
	public static final String PRIMARY_FTPS = "Primary FTPS";
	public static final String PRIMARY_SFTP = "Primary SFTP";
	public static final String SECONDARY_SFTP = "Secondary SFTP";
	public static final String SECONDARY_FTP = "Secondary FTP";
	public static final String SECONDARY_FTPS = "Secondary FTPS";
	/**
	 * Single colon kept as a separator constant.
	 */
	public static final String OP_COLON = ":";
}
