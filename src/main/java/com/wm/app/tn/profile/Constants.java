/*
 * Defines the string keys and values used when storing and exchanging trading partner profiles:
 * field and group names, status and protocol codes, default delivery locations, template types and
 * payload keys. It also holds a read-only table that maps delivery method labels to an integer and
 * a protocol code. Reflection helpers list the public fields whose names start with a prefix,
 * either by name or by value. getUniqueName turns either a field constant name or a field's
 * metadata into a "Table.Column" string. The helpers read the constants' names as well as their
 * values, so renaming a constant changes what they return.
 */
package com.wm.app.tn.profile;

import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.I18NUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

// ProfileManager Constants.
public class Constants {

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private Constants () {}

// Partner Profile Storage - Fields are divided into two categories:
// Corporate - Information which something IS
// Remote - Information that describes how another TN partner can interact with it

    // General purpose fields
    public static final String FLD_PARTNERID = "PartnerID";
    /**
     * Several constants in different groups share the value "PartnerID", so getConstantValues can
     * return that string more than once.
     */
    public static final String FLD_VALUE = "Value";
    public static final String FLD_METADATA = "MetaData";

    // Partner profile groups
    public static final String GRP_CORPORATE = "Corporate";
    public static final String GRP_CONTACT = "Contact";
    public static final String GRP_CONNECTIONS = "Delivery";
    public static final String GRP_CUSTOM = "Custom";
    public static final String GRP_IDS = "ID";
    public static final String GRP_ADDRESS = "Address";
    public static final String GRP_GROUPS = "ProfileGroups";

    public static final String GRP_GROUPNAMES = "ProfileGroupNames";
    public static final String GRP_USERS = "Users";

    // Corporate profile fields
    public static final String FLD_CORP_ID = "PartnerID";
    /**
     * getUniqueName maps names with the FLD_CORP_ prefix to "Partner." plus the value, for example
     * FLD_CORP_NAME to "Partner.CorporationName".
     */
    public static final String FLD_CORP_NAME = "CorporationName";
    public static final String FLD_CORP_ORGUNIT = "OrgUnitName";
    public static final String FLD_CORP_DELETED = "Deleted";
    public static final String FLD_CORP_TYPE = "Type";
    public static final String FLD_CORP_STATUS = "Status";
    public static final String FLD_CORP_SELF = "Self";
    public static final String FLD_CORP_VERSION = "TNVersion";
    public static final String FLD_CORP_B2BCOM = "B2BcomMember";
    public static final String FLD_CORP_PREFLOCALE = "PreferredLocale";
    public static final String FLD_CORP_ROUTINGOFF = "RoutingOff";
    public static final String FLD_CORP_SUBSTATUS = "Substatus";

    // Remote profile fields
        public static final String FLD_REMOTE_PARTNERID = "PartnerID";
        /**
         * getUniqueName maps names with the FLD_REMOTE_ prefix to "Remote." plus the value, for
         * example FLD_REMOTE_STATUS to "Remote.RemoteStatus".
         */
        public static final String FLD_REMOTE_STATUS = "RemoteStatus";
            public static final String FLD_REMOTE_CERT = "Certificate";
            public static final String FLD_REMOTE_CACERT = "CACertificate";
        public static final String FLD_REMOTE_PRIVKEY = "PrivateKey";
        public static final String FLD_REMOTE_PROTOCOL = "PreferredProtocol";
        public static final String FLD_REMOTE_POLLFREQ = "PollingFrequency";
        public static final String FLD_REMOTE_DELMAXRETRY = "DeliveryMaxRetries";
        public static final String FLD_REMOTE_DELRETRYWAIT = "DeliveryRetryWait";
        public static final String FLD_REMOTE_POLLPROTO = "PollingProtocol";
        public static final String FLD_REMOTE_RETRYFACTOR = "RetryFactor";
        public static final String FLD_REMOTE_QUEUE = "DeliveryQueue";

    // PartnerID fields
    public static final String FLD_ID_ID = "PartnerIDID";
    public static final String FLD_ID_EXTID = "ExternalID";
    public static final String FLD_ID_INTID = "InternalID";
    /**
     * getUniqueName special-cases FLD_ID_TYPE and returns "IDType.Description" instead of
     * "PartnerID.IDType".
     */
    public static final String FLD_ID_TYPE = "IDType";
    public static final String FLD_ID_SEQNO = "SequenceNumber";
    /**
     * The second underscore token here is NAME, not TYPE, so getUniqueName gives
     * "PartnerID.IDTypeName" and not the IDType special case.
     */
    public static final String FLD_ID_NAME_OF_TYPE = "IDTypeName";

    // Contact fields
    public static final String FLD_CONT_PARTNERID = "PartnerID";
    public static final String FLD_CONT_CONTACTID = "ContactID";
    public static final String FLD_CONT_SURNAME = "Surname";
    public static final String FLD_CONT_GIVENNAME = "GivenName";
    /**
     * getUniqueName special-cases FLD_CONT_TYPE and returns "ContactType.Description" instead of
     * "Contact.Type".
     */
    public static final String FLD_CONT_TYPE = "Type";
    public static final String FLD_CONT_ROLE = "Role";
    public static final String FLD_CONT_EMAIL = "EmailAddress";
    public static final String FLD_CONT_TELNO = "TelNumber";
    public static final String FLD_CONT_TELEXT = "TelExtension";
    public static final String FLD_CONT_FAXNO = "FaxNumber";
    public static final String FLD_CONT_PAGERNO = "PagerNumber";
    public static final String FLD_CONT_SEQNO = "SequenceNumber";
    /**
     * The token after CONT is NAME, so getUniqueName gives "Contact.TypeName" rather than the
     * ContactType special case.
     */
    public static final String FLD_CONT_NAME_OF_TYPE = "TypeName";

    // Address fields
    public static final String FLD_ADDR_ADDRID = "AddressID";
    public static final String FLD_ADDR_PARTNERID = "PartnerID";
    public static final String FLD_ADDR_CONTACTID = "ContactID";
    public static final String FLD_ADDR_CONTACTSURNAME = "ContactSurname";
    public static final String FLD_ADDR_CONTACTGIVENNAME = "ContactGivenName";
    public static final String FLD_ADDR_LINE1 = "AddressLine1";
    public static final String FLD_ADDR_LINE2 = "AddressLine2";
    public static final String FLD_ADDR_LINE3 = "AddressLine3";
    public static final String FLD_ADDR_CITY = "City";
    public static final String FLD_ADDR_STATE_PROV = "State_Province";
    public static final String FLD_ADDR_ZIP_POSTAL = "Zip_PostalCode";
    public static final String FLD_ADDR_COUNTRY = "Country";
    public static final String FLD_ADDR_SEQNO = "SequenceNumber";

    // Destination profile fields
    public static final String FLD_DEST_PARTNERID = "PartnerID";
    public static final String FLD_DEST_PROTOCOL = "Protocol";
    public static final String FLD_DEST_HOST = "Host";
    public static final String FLD_DEST_PORT = "Port";
    public static final String FLD_DEST_LOCATION = "Location";
    public static final String FLD_DEST_USER = "UserName";
    public static final String FLD_DEST_PASSWORD = "Password";
    public static final String FLD_DEST_PRIMARY = "PrimaryAddr";
    public static final String FLD_DEST_CUSTOM = "CustomData";
    public static final String FLD_DEST_DESTID = "DestinationID";
    public static final String FLD_DEST_B2BIFC = "B2BInterface";
    public static final String FLD_DEST_B2BSVC = "B2BService";
    public static final String FLD_DEST_CUSTOMSTR = "CustomDataString";
    public static final String FLD_DEST_NATIVEPROTOCOL = "NativeProtocol";

    // ProfileFieldDefs table Fields
    public static final String FLDDEF_ID = "ProfileFieldID";
    /**
     * FLDDEF_ names also begin with "FLD", so getFieldNames includes them. getUniqueName rejects
     * them because they lack any of its FLD_<group>_ prefixes.
     */
    public static final String FLDDEF_NAME = "Name";
    public static final String FLDDEF_TBL = "ProfileTbl";
    public static final String FLDDEF_COL = "ProfileCol";
    public static final String FLDDEF_REG = "Registration";
    public static final String FLDDEF_REQD = "Required";
    public static final String FLDDEF_DEL = "Deleted";
    public static final String FLDDEF_TYPE = "DataType";
    public static final String FLDDEF_VALIDVALS = "ValidValues";
    public static final String FLDDEF_DEFLTVAL = "DefaultValue";
    public static final String FLDDEF_DESC = "Description";
    public static final String FLDDEF_LENGTH = "MaxLength";
    public static final String FLDDEF_GRP = "GroupID";

    // Profile Partner types (values for profile Type field)
    public static final String PARTNER_TYPE_SERVER = "TNServer";
    public static final String PARTNER_TYPE_PARTNER = "TNPartner";
    public static final String PARTNER_TYPE_BROWSER = "Browser";
    public static final String PARTNER_TYPE_OTHER = "Other";

    // Profile Partner status values
    public static final String PARTNER_STATUS_NEW = "New";
    public static final String PARTNER_STATUS_PENDING = "Pending";
    public static final String PARTNER_STATUS_ACTIVE = "Active";
    public static final String PARTNER_STATUS_INACTIVE = "Inactive";

    // Remote Partner statuses
    public static final String PARTNER_STATUS_REJECTED = "Rejected";
    public static final String PARTNER_STATUS_APPROVED = "Approved";

    // Remote Partner substatuses
    public static final String PARTNER_SUBSTATUS_NEW = "New";
    public static final String PARTNER_SUBSTATUS_INVITED = "Invited";
    public static final String PARTNER_SUBSTATUS_REINVITED = "ReInvited";
    public static final String PARTNER_SUBSTATUS_RESPONDED = "Responded";
    public static final String PARTNER_SUBSTATUS_TESTING = "Testing";
    /**
     * The value is "Approved", the same string as PARTNER_STATUS_APPROVED, so a stored value alone
     * cannot tell this substatus from that status.
     */
    public static final String PARTNER_SUBSTATUS_CERTIFIED = "Approved";
    public static final String PARTNER_SUBSTATUS_EXPIRED = "Expired";
    public static final String PARTNER_SUBSTATUS_REJECTED = "Rejected";

    // Profile Remote protocol values
    public static final String REM_PROTOCOL_HTTP1 = "http1";
    /**
     * The same protocols appear with a 1 suffix and a 2 suffix, as separate codes.
     */
    public static final String REM_PROTOCOL_HTTPS1 = "https1";
    public static final String REM_PROTOCOL_FTP1 = "ftp1";
    public static final String REM_PROTOCOL_FTPS1 = "ftps1";
    public static final String REM_PROTOCOL_SMTP1 = "smtp1";
    public static final String REM_PROTOCOL_SFTP1 = "sftp1";
    public static final String REM_PROTOCOL_HTTP2 = "http2";
    public static final String REM_PROTOCOL_HTTPS2 = "https2";
    public static final String REM_PROTOCOL_FTP2 = "ftp2";
    public static final String REM_PROTOCOL_FTPS2 = "ftps2";
    public static final String REM_PROTOCOL_SMTP2 = "smtp2";
    public static final String REM_PROTOCOL_SFTP2 = "sftp2";
    public static final String REM_PROTOCOL_POLL = "poll";

 // ActiveTransfer Protocol
    public static final String REM_PROTOCOL_ACTIVETRANSFER  = "activeTransfer";


    // Profile destination protocol values
    public static final  String DEST_PROTOCOL_HTTP = "http";
    /**
     * These lowercase codes are the second element of the Primary and Secondary entries in
     * deliveryMethodNames.
     */
    public static final  String DEST_PROTOCOL_HTTPS = "https";
    public static final  String DEST_PROTOCOL_FTP = "ftp";
    public static final  String DEST_PROTOCOL_FTPS = "ftps";
    public static final  String DEST_PROTOCOL_SFTP = "sftp";
    public static final  String DEST_PROTOCOL_SMTP = "smtp";

    /**
     * Unlike the other DEST_PROTOCOL_ codes, this one has no entry in deliveryMethodNames. That
     * map lists only the capitalised PROF_PROTOCOL_WEBSERVICE.
     */
    public static final  String DEST_PROTOCOL_WEBSERVICE = "webservice";
     // Protocol types for ActiveTransfer
     public static final  String DEST_PROTOCOL_ACTIVETRANSFER = "activeTransfer";
     /**
      * This value is also a key in deliveryMethodNames, where it maps to the integer 1 and
      * DEST_PROTOCOL_ACTIVETRANSFER.
      */
     public static final  String DEST_SERVICE_ACTIVETRANSFER = "ActiveTransfer";
     /**
      * A fully qualified service name, in folder:service form.
      */
     public static final  String ACTIVE_TRANSFER_SERVICENAME= "wm.mft.external.tn:deliverDocument";


    // Profile protocol names
    public static final  String PROF_PROTOCOL_HTTP = "HTTP";
    public static final  String PROF_PROTOCOL_HTTPS = "HTTPS";
    public static final  String PROF_PROTOCOL_FTP = "FTP";
    public static final  String PROF_PROTOCOL_FTPS = "FTPS";
    /**
     * The SMTP protocol is labelled "E-mail", and that is the word used in the "Primary E-mail"
     * and "Secondary E-mail" keys of deliveryMethodNames.
     */
    public static final  String PROF_PROTOCOL_SMTP = "E-mail";
    public static final  String PROF_PROTOCOL_SFTP = "SFTP";

    public static final  String PROF_PROTOCOL_WEBSERVICE = "WebService";

    /**
     * The map is built with double-brace initialisation, an anonymous HashMap subclass, and then
     * wrapped unmodifiable. Any later put or remove throws UnsupportedOperationException, and
     * iteration order follows the HashMap, not the order of the put calls.
     */
    public static final  Map<String, TuplePair<Integer, String>> deliveryMethodNames
    = Collections.unmodifiableMap(new HashMap<String, TuplePair<Integer, String>>() {{
        // "Primary ..." labels pair the integer 1 with a lowercase DEST_PROTOCOL_ code.
        put("Primary HTTP", new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_HTTP));
        put("Primary HTTPS", new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_HTTPS));
        put("Primary FTP", new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_FTP));
        put("Primary FTPS", new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_FTPS));
        put("Primary E-mail", new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_SMTP));
        put("Primary SFTP", new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_SFTP));
        // "Secondary ..." labels pair the integer 0 with the same lowercase codes as their Primary
        // counterparts.
        put("Secondary HTTP", new TuplePair<Integer, String>(Integer.valueOf(0), DEST_PROTOCOL_HTTP));
        put("Secondary HTTPS", new TuplePair<Integer, String>(Integer.valueOf(0), DEST_PROTOCOL_HTTPS));
        put("Secondary FTP", new TuplePair<Integer, String>(Integer.valueOf(0), DEST_PROTOCOL_FTP));
        put("Secondary FTPS", new TuplePair<Integer, String>(Integer.valueOf(0), DEST_PROTOCOL_FTPS));
        put("Secondary E-mail", new TuplePair<Integer, String>(Integer.valueOf(0), DEST_PROTOCOL_SMTP));
        put("Secondary SFTP", new TuplePair<Integer, String>(Integer.valueOf(0), DEST_PROTOCOL_SFTP));

        // Bare protocol labels pair the integer 2 with an uppercase name equal to the key. Here
        // SMTP is spelt "SMTP", not "E-mail".
        put("HTTP", new TuplePair<Integer, String>(Integer.valueOf(2), "HTTP"));
        put("HTTPS", new TuplePair<Integer, String>(Integer.valueOf(2), "HTTPS"));
        put("FTP", new TuplePair<Integer, String>(Integer.valueOf(2), "FTP"));
        put("FTPS", new TuplePair<Integer, String>(Integer.valueOf(2), "FTPS"));
        put("SMTP", new TuplePair<Integer, String>(Integer.valueOf(2), "SMTP"));
        put("SFTP", new TuplePair<Integer, String>(Integer.valueOf(2), "SFTP"));
        // The key and the value are both "WebService", the same string as WEB_SERIVCE.
        put(PROF_PROTOCOL_WEBSERVICE, new TuplePair<Integer, String>(Integer.valueOf(2), PROF_PROTOCOL_WEBSERVICE));

        // ActiveTransfer delivery destination
        put(DEST_SERVICE_ACTIVETRANSFER,new TuplePair<Integer, String>(Integer.valueOf(1), DEST_PROTOCOL_ACTIVETRANSFER));
    }});

    // Default destination delivery locations
    public static final  String DFLT_LOC_HTTP = "/invoke/wm.tn/receive";
    public static final  String DFLT_LOC_HTTPS = "/invoke/wm.tn/receive";
    public static final  String DFLT_LOC_FTP = "/ns/wm/tn/receive";
    public static final  String DFLT_LOC_FTPS = "/ns/wm/tn/receive";
    public static final  String DFLT_LOC_SFTP = "/ns/wm/tn/receive";
    /**
     * SMTP has no default location, so getConstantValues("DFLT_LOC") returns a Vector holding a
     * null element for it.
     */
    public static final  String DFLT_LOC_SMTP = null;

    // Profile datatypes
    public static final  String PROFFLD_DATATYPE_STRING = "String";
    public static final  String PROFFLD_DATATYPE_FIXED = "Fixed";
    public static final  String PROFFLD_DATATYPE_BINARY = "Binary";
    public static final  String PROFFLD_DATATYPE_INT = "Integer";
    public static final  String PROFFLD_DATATYPE_SHORT = "SmallInt";
    public static final  String PROFFLD_DATATYPE_LONG = "LongInt";
    public static final  String PROFFLD_DATATYPE_CHAR = "Char";
    public static final  String PROFFLD_DATATYPE_FLOAT = "Float";
    public static final  String PROFFLD_DATATYPE_BOOLEAN = "Boolean";

    // Profile field group types
    public static final  short PROFFLD_GROUPID_CORPORATE = 1;
    /**
     * The numbers 1 to 6 run in the same order as the GRP_ constants from GRP_CORPORATE to
     * GRP_ADDRESS.
     */
    public static final  short PROFFLD_GROUPID_CONTACT = 2;
    public static final  short PROFFLD_GROUPID_CONNECTION = 3;
    public static final  short PROFFLD_GROUPID_CUSTOM = 4;
    public static final  short PROFFLD_GROUPID_ID = 5;
    public static final  short PROFFLD_GROUPID_ADDRESS = 6;

    // Types of binary information stored in the Binary Table
    public static final  String BINTYPE_FLDDEFS = "Extended Field Defs";
    public static final  String BINTYPE_LOGO = "Company Logo";
    public static final  String BINTYPE_XCHNGDATA = "Temporary Exchange Data";
    public static final  String BINTYPE_CATEGORIES = "DocType Categories";

    public static final  String SOAP_FAULT = "fault";
    public static final  String SUCCESS = "success";
    public static final  String FAIL = "FAIL";
    public static final  String MESSAGE = "message";
    public static final  String TRANSACTION_ID = "transactionId";
    public static final  String ACTIVE_TRANSFER_TRANSACTION_ID = "AT Transaction ID";
    

    public static final  String TEMPLATE_TYPE_PROFILE = "Profile";
    public static final  String TEMPLATE_TYPE_PROFILE_EDI_EXTENDEDFIELD = "Profile-EDI-Ext";
    public static final  String TEMPLATE_TYPE_EDI_DOCTYPE = "EDI-DocType";
    public static final  String TEMPLATE_TYPE_EDI_TPA = "EDI-TPA";
    public static final  String TEMPLATE_TYPE_OTHER = "Other";

    public static final  String EDIINT_SIMPLE_DELIVERY = "EDIINT SimpleDelivery";
    public static final String VFS_ID = "vfsId";
    public static final String VFS_PATH = "vfsPath";

    public static final String RECEIVER_PARTNER_ID = "receiverPartnerId";
    public static final String SENDER_PARTNER_ID = "senderPartnerId";
    public static final String FILE_NAME = "fileName";

    public static final String DOCUMENT_BYTES = "documentBytes";
    public static final String DOCUMENT_STREAM = "documentStream";
    /**
     * Separator placed between joined error messages.
     */
    public static final String ERROR_SEP = "\n";

    /**
     * An SQL expression fragment whose "?" is a bind parameter, filled in by whoever prepares the
     * statement.
     */
    public static final String AES_DECRYPT_CONTENT = "aes_decrypt(Content, ?)";
    public static final int REUSABILITY_SEARCH_MAX_KW_LENGTH = 100;

    // Service protocol type
    public static final String WEB_SERIVCE = "WebService";

    // Returns the names of the public constants starting with the given prefix (all when null)
    public static Vector getConstantNames(String fieldName) {
        // Walks every public field of this class and collects the name of each one that matches. A
        // null prefix collects all names, and an empty prefix matches every name too.
        Vector constants = new Vector();
        try {
            // The class is loaded by its literal name. If the class is renamed or moved, this
            // throws, the catch logs it, and the method returns null.
            Class classObj = Class.forName("com.wm.app.tn.profile.Constants");
            // getFields returns only public fields, in no particular order. The list includes the
            // short, int and Map constants as well as the Strings, so callers should not depend on
            // the Vector's order.
            Field[] fldObjs = classObj.getFields();

            String fieldval = null;
            int size = fldObjs.length;
            for (int i = 0; i < size; i++) {
                if (fieldName == null) constants.addElement(fldObjs[i].getName());
                else {
                    fieldval = fldObjs[i].getName();
                    // startsWith is case-sensitive. For example, prefix "GRP" matches
                    // GRP_CORPORATE but "grp" matches nothing.
                    if (fieldval.startsWith(fieldName))
                        constants.addElement(fldObjs[i].getName());
                }
            }
        } catch (Exception ex) {
            // On any failure the error goes to the server log and the result is null rather than
            // an empty Vector, so callers must check for null.
            ServerAPI.logError(ex);
            return null;
        }
        return constants;
    }

    // Returns the values of the public constants whose names start with the given prefix (all when null)
    public static Vector getConstantValues(String fieldName) {
        // Same scan as getConstantNames, but it collects each matching field's value instead of
        // its name.
        Vector vector = new Vector();
        try {
            Class classObj = Class.forName("com.wm.app.tn.profile.Constants");

            Field[] fldObjs = classObj.getFields();
            int size = fldObjs.length;
            String fieldval = null;
            for (int i = 0; i < size; i++) {
                // get(null) reads a static field without an instance. Short and int constants come
                // back boxed, DFLT_LOC_SMTP contributes null, and the Map constant is added as a
                // Map object.
                if (fieldName == null) vector.addElement(fldObjs[i].get(null));
                else {
                    fieldval = fldObjs[i].getName();
                    if (fieldval.startsWith(fieldName))
                        vector.addElement(fldObjs[i].get(null));
                }
            }
        } catch (Exception ex) {
            // On failure the stack trace goes to standard error rather than the server log, and
            // the caller gets null.
            ex.printStackTrace();
            return null;
        }
        return vector;
    }

    // Returns all the field names which match the filter criteria.
    // The filter that has to be used is "FLD".
    // An example of the field would be FLD_CORP_ID
    public static Vector getFieldNames() {
        // Besides FLD_CORP_ID and the other grouped names, the result also includes FLD_PARTNERID,
        // FLD_VALUE, FLD_METADATA and every FLDDEF_ name.
        return Constants.getConstantNames("FLD");
    }

    // Returns the group names which match
    // the filter criteria. The filter that has to be used is "GRP".
    // An example of the field would be GRP_CORPORATE
    public static Vector getGroupNames() {
        // Besides the six profile groups, the result also includes GRP_GROUPNAMES and GRP_USERS.
        return Constants.getConstantNames("GRP");
    }

    // Maps a field constant name (e.g. FLD_CORP_NAME) to its "Table.Column" name
    public static String getUniqueName(String fieldName) throws IllegalArgumentException {

        // A null argument throws NullPointerException here. Each accepted prefix ends in an
        // underscore, so names like FLD_PARTNERID and FLDDEF_NAME fail this check.
        if (!(fieldName.startsWith("FLD_CORP_") || fieldName.startsWith("FLD_REMOTE_")
            || fieldName.startsWith("FLD_ADDR_") || fieldName.startsWith("FLD_CONT_")
            || fieldName.startsWith("FLD_DEST_") || fieldName.startsWith("FLD_ID_"))) {
            throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4181));
        }

        // Splits the constant name on underscores. For example, FLD_DEST_NATIVEPROTOCOL gives FLD,
        // DEST and NATIVEPROTOCOL. Token 1 selects the table and token 2 detects the TYPE special
        // cases.
        StringTokenizer st = new StringTokenizer(fieldName, "_");
        String[] results = new String[st.countTokens()];

        Vector vConst = new Vector();
        try {
            // getField finds only public fields. An unknown name such as FLD_CORP_FOO throws
            // NoSuchFieldException, which is swallowed so that the size check below reports it.
            vConst.addElement(Constants.class.getField(fieldName).get(null));
        } catch (Exception ex) {
            // no constant with this exact name; reported below
        }
        // The Vector holds zero or one element, so this rejects exactly the names with no matching
        // constant.
        if(vConst.size() != 1) {
            throw new IllegalArgumentException(SystemLog2.clientFormat(3, 4182));
        }
        // The cast holds because every constant with an accepted prefix is a String.
        String constValue = (String) vConst.elementAt(0);
        int i = 0;
        while (st.hasMoreTokens()) {
            results[i++] = st.nextToken();
        }

        // Indexing results[2] cannot overflow here. Any name that passed the field lookup has at
        // least three tokens, because the prefix check requires two underscores with text after
        // them in a real constant name.
        if(I18NUtil.isEqual(results[1], "ID") && I18NUtil.isEqual(results[2], "TYPE")) {
            return "IDType.Description";
        }
        if(I18NUtil.isEqual(results[1], "CONT") && I18NUtil.isEqual(results[2], "TYPE")) {
            return "ContactType.Description";
        }
        // Because of the prefix check, token 1 is always one of these six group words, so exactly
        // one branch adds a table name.
        StringBuffer out = new StringBuffer();
        if(I18NUtil.isEqual(results[1], "CORP")) {
            out = out.append("Partner.");
        } else if(I18NUtil.isEqual(results[1], "REMOTE")) {
            out = out.append("Remote.");
        } else if(I18NUtil.isEqual(results[1], "ADDR")) {
            out = out.append("Address.");
        } else if(I18NUtil.isEqual(results[1], "DEST")) {
            out = out.append("Destination.");
        } else if(I18NUtil.isEqual(results[1], "ID")) {
            out = out.append("PartnerID.");
        } else if(I18NUtil.isEqual(results[1], "CONT")) {
            out = out.append("Contact.");
        }
        // Worked example: FLD_ADDR_CITY gives tokens FLD, ADDR, CITY and the value "City",
        // producing "Address.City".
        return out.append(constValue).toString();
    }

    /**
     * The metadata counterpart of the String overload: it builds the name from the field's table
     * and column rather than from a constant name, and returns null for null metadata.
     */
    public static String getUniqueName(ProfileFieldMetaData pfmd) {

        if (pfmd == null) {
            return null;
        }
        String tbl = pfmd.getTable();
        String col = pfmd.getColumn();
        // These two checks give the same special cases as the String overload. "PartnerID" with
        // "IDType" matches the table and value behind FLD_ID_TYPE, and "Contact" with "Type"
        // matches FLD_CONT_TYPE.
        if(I18NUtil.isEqual(tbl, "PartnerID") && I18NUtil.isEqual(col, "IDType")) {
            return "IDType.Description";
        }
        if(I18NUtil.isEqual(tbl, "Contact") && I18NUtil.isEqual(col, "Type")) {
            return "ContactType.Description";
        }
        // Joins table, dot and column. For example, table "Partner" and column "CorporationName"
        // give "Partner.CorporationName", the same result as getUniqueName("FLD_CORP_NAME").
        return I18NUtil.concat(new String[] {tbl, ".", col});
    }
    
}
