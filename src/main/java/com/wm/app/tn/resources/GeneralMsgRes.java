/*
 * Supplies the base-name text for numbered Trading Networks messages as a
 * java.util.ResourceBundle. Each row of one static two-column table pairs a numeric string code
 * with its text. Many texts are MessageFormat-style patterns with {n} slots, which callers fill in
 * themselves. getContents hands the table to ListResourceBundle, which builds its key lookup from
 * it the first time any key is requested. Callers then fetch text by code through getString or
 * getObject. The class keeps no state beyond the constant table, and its methods need no
 * particular call order.
 */
package com.wm.app.tn.resources;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle, this class answers key lookups only from the rows returned by
 * getContents. A key that appears in no row, such as a code skipped in a numbering run, makes
 * getString throw MissingResourceException unless a parent bundle in the lookup chain supplies it.
 * Every value here is a String, so getString can be used for any code without a
 * ClassCastException. Because the class has no locale suffix, ResourceBundle.getBundle resolves to
 * it for this base name when no locale-specific class of the same family exists.
 */
public class GeneralMsgRes extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this when the first key lookup is made and copies each row into an
	 * internal map, using the first column as the key and the second as the value. A row with a
	 * null key or value fails that load with a NullPointerException. If two rows share a key, the
	 * later row silently replaces the earlier one. Keep every code unique whenever a row is added.
	 */
	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself, not a copy. The superclass reads it once per
		// bundle instance and then serves lookups from its own map, so edits to the array after
		// that first lookup do not reach an already loaded bundle.
		return contents;
	}

	/**
	 * Row order does not matter, because lookup goes through the map built from these rows; the
	 * 9000 codes, for example, sit before the 8000 codes and are still found. The strings joined
	 * with + are compile-time constants, so each value is a single String. When a text is passed
	 * to MessageFormat, a doubled apostrophe prints as one apostrophe ("Can''t" gives "Can't"),
	 * and '{' and '}' print literal braces. For example, code 26047 with arguments X and Y gives
	 * "...application {applicationID=X} for the partner {partnerID=Y}...". A text read without
	 * MessageFormat keeps these marks as written. A slot may be used more than once or out of
	 * order. Code 1002 with a, b, 1, 2 gives "\"a\" and \"b\" are required (a=1, b=2).", and code
	 * 5011 with status, A, B gives "status changed to \"B\" from \"A\"".
	 */
	static final Object[][] contents = {
						
		{"1001", "\"{0}\" is empty.  At least one {1} must be supplied.  " +
			"Please supply the required value."},
		
		{"1002", "\"{0}\" and \"{1}\" are required ({0}={2}, {1}={3}).  " 
			+ "Please supply the required values."},
			
		{"1003", "wm.tn.jobmanagement: Restarting job {0}"},
		
		{"1004", "wm.tn.jobmanagement: Removing job {0}"},
		
		{"1005", "wm.tn.jobmanagement: Moving job {0} to server {1}"},
		
		{"1006", "wm.tn.jobmanagement: Initialized"},
		
		{"1007", "Unrecognized lookup type."},

		{"1008", "\"{0}\" is required."},

		{"1009", "The value originally supplied as sender ID for this document " +
			"was not a valid partner ID.  The value was {0}."},
		
		{"1010", "Error formatting error message {0}: {1}"},
		
		{"1011", "The value originally supplied as receiver ID for this " +
			"document was not a valid partner ID.  The value was {0}."},

		{"1012", "{0} is null."},
			
		{"1013", "At least one of \"{0}\" and \"{1}\" is required."},

		{"1015", "wm.tn.jobmanagement: Reset"},
		
		{"1016", "\"sourceVersion\" is required.  Please supply the required " +
			"value."},
		
		{"1017", "\"feature\" is required.  Please supply the required " +
			"value."},
		
		{"1018", "At least one input is required."},
		
		{"1019", "Enumeration contains elements that are not Strings."},
		
		{"1020", "Bad indexing in {0}."},
		
		{"1021", "schema cannot be null."},
		
		{"1022", "schema rows must be 2 wide"},
		
		{"1023", "keys cannot be null"},
		
		{"1024", "index out of bounds: {0}"},
		
		{"1025", "TNFixedData does not support setKey"},
		
		{"1026", "Null keys not supported"},
		
		{"1027", "TNFixedData does not support delete"},

		{"1028", "illegal null key"},

		{"1029", "Timer is already started"},

		{"1030", "Timer has not been started"},

		{"1031", "Must supply props"},

		{"1032", "Must shutdown before starting up again"},

		{"1033", "Starting webMethods Trading Networks"},

		{"1034", "Loading system configuration"},

		{"1035", "IOException initializing: {0}"},

		{"1036", "Can''t find Trading Networks config file"},

		{"1037", "Using server locale: {0}"},

		{"1038", "No URL specified for testing"},

		{"1039", "Couldn''t load driver class: {0}"},

		{"1040", "Couldn''t get driver for JDBC URL: {0}"},

		{"1041", "Couldn''t connect to JDBC URL: {0}"},

		{"1042", "No such enum: {0}"},

		{"1043", "Either {0} or {1} must be supplied.  Please " +
			"supply one of these values."},

		{"1044", "{0} is required whenever a value for {1} is " +
			"supplied.  Please supply a value for {0}."},

		{"1045", "Registered TN''s XML content handler."},

		{"1046", "Error registering TN''s XML content handler."},

		{"1047", "The following TN properties can only take numeric values: {0}"},
		
		{"1048", "Error setting features on SAX parser. Exception message is: {0}"}, 
		
		{"1049", "{0} has an invalid value.  It must be \"{1}\" or \"{2}\"."},
		
		{"1050", "ContentHandler_FF.putOutputValues: pipeline contains \"{0}\" but it is not an OutputStream or a byte[].  No data returned."},
		
		{"1051", "Cluster-Synchronization: Error notifying cache changes to remote servers. The exception message is: {0}"}, 
		
		{"1052", "Cluster-Synchronization: Error processing change request from remote server. The exception message is: {0}"}, 
		
		{"1053", "Cluster-Synchronization: Refreshed {0} cache as per the notification received from the remote server."},
		
		{"1054", "Cluster-Synchronization: Created IS user account for {0} based on the information received from the remote server."},
		
		{"1055", "Cluster Synchronization: Updated Trading Networks properties based on the information received from the remote server."},
		
		{"1056", "The {0} service is for Trading Networks internal use only."},		
		
		{"1057", "Error encountered in invoking service wm.tn.samples.helpServices:installTNSamplesACLs"},
		
		{"1058", "Error encountered in writing TN ACL information to disk"},
		
		{"1059", "ThreadQueue: too many jobs waiting"},
		
		{"1060", "ThreadQueue: {0} jobs waiting"},
		
		{"1061", "{0} is not an Integer"},
		
		{"1062", "Unable to delete doc type. There are some documents associated with this doc type. " +
				"Either delete the associated documents or run this service again with \"deleteDocuments=true\" " +
				"to have them deleted automatically."},
		
		{"1063", "Not enough reserved space."},
		
		{"1064", "Unregistered TN''s XML content handler and activated default XML content handler"},
		
		{"1065", "Error encountered while unregistering TN''s XML content handler. The exception message is: {0}"},

		{"1066", "When scheduleType is {0}, a value must be supplied for {1}.  " +
			"Please supply a value for {1}."},
		
		{"1067", "Unable to update password for {0} with handle {1}"},
		
		{"1068", "Unable to retrieve password for {0} with handle {1}"},
		
		{"1069", "Unable to insert password for {0} with handle {1}"},
		
		{"1070", "Unable to save password for {0} with handle {1}"},
		
		{"1071", "Unable to delete password for {0} with handle {1}"},
		
		{"1072", "Either {0} or {1} must be supplied, but not both.  " +
			"Please supply a value for only one of these."},
		
		{"1073", "Unable to import document type {0}. Attribute {1} is used in the document type but, it is not defined."},

		{"1074", "Warning: Imported document type {0} uses attribute {1} with attribute id {2} but, this attribute is defined with attribute id {3} on your target system. The imported type attribute is mapped."},
		
		{"1075", "Unable to import processing rule {0}. Sender profile {1} is used in the processing rule but, it is not defined."},
		
		{"1076", "Unable to import processing rule {0}. Receiver profile {1} is used in the processing rule but, it is not defined."},
		
		{"1077", "Unable to import processing rule {0}. Document type {1} is used in the processing rule but, it is not defined."},
		
		{"1078", "Warning: Processing rule {0} uses sender {1} with sender id {2} but, this sender is defined with id {3} on your Trading Networks System. Sender id is mapped."},
		
		{"1079", "Warning: Processing rule {0} uses receiver {1} with receiver id {2} but, this receiver is defined with id {3} on your Trading Networks System. Receiver id is mapped."},
		
		{"1080", "Warning: Processing rule {0} uses document type {1} with document type id {2} but, this document type is defined with id {3} on your Trading Networks System. Document type id is mapped."},
		
		{"1081", "Error encountered while extracting doctype with doctypeID {0}. Please check whether it is a valid ID."},
		
		{"1082", "{0}"},
		
		{"1083", "Error encountered while setting TN BAM Monitoring status to {0}"},
		
		{"1084", "View Transactions"},
		
		{"1085", "Reprocess"},
		
		{"1086", "Resubmit"},
		
		{"1087", "Edit User Status Attributes"},
		
		{"1088", "Edit Comment"},
		
		{"1089", "View Comment"},
		
		{"1090", "Edit Content"},
		
		{"1091", "View Task"},
		
		{"1092", "Restart Task"},
		
		{"1093", "Stop Task"},
		
		{"1094", "Delete Task"},
		
		{"1095", "Reassign Task"},
		
		{"1096", "View ActivityLog"},
		
		{"1097", "Delete ActivityLog"},
		
		{"1098", "View Profile"},
		
		{"1099", "Edit Profile Summary"},
		
		{"1100", "Edit External IDs"},
		
		{"1101", "Edit Addresses"},
		
		{"1102", "Edit Porfile Group Membership"},
		
		{"1103", "View Contacts"},
		
		{"1104", "Edit Contacts"},
		
		{"1105", "View Delivery Settings"},
		
		{"1106", "Edit Delivery Settings"},
		
		{"1107", "View Extended Fields"},
		
		{"1108", "Edit Extended Fields"},
		
		{"1109", "View Users"},
		
		{"1110", "Edit Users"},
		
		{"1111", "View Certificates"},
		
		{"1112", "Edit Certificates"},
		
		{"1113", "Manage Public Queues"},
		
		{"1114", "Manage Profile Groups"},
		
		{"1115", "Create Partner Profile"},
		
		{"1116", "Delete Partner Profile"},
		
		{"1117", "Manage Extended Profile Fields"},
		
		{"1118", "Add External ID Types"},
		
		{"1119", "Show SQL"},
		
		{"1120", "Manage TN BAM Configuration"},
		
		{"1121", "Show User Preferences"},
		
		{"1122", "Edit User Preferences"},
		
		{"1123", "Show B2B Properties"},
		
		{"1124", "Edit B2B Properties"},
		
		{"1125", "Certificate Query"},
		
		{"1126", "Trading Networks"},
		
		{"1127", "Database"},
		
		{"1128", "Document"},
		
		{"1129", "General"},
		
		{"1130", "Partner"},
		
		{"1131", "Query"},
		
		{"1132", "Routing"},
		
		{"1133", "Security"},
		
		{"1134", "Web Manager"},
		
		{"1135", "Manage Archival Services"},
		
		{"1136", "Submit Document to Trading Networks Server"},
		
		{"1137", "Manage EDI Control Number Sequences"},
		
		{"1138", "View EDI Control Number Sequences"},
		
		{"1139", "Edit EDI Control Number Sequences"},
		
		{"1140", "Edit EDI FA Status"},
		
		{"1141", "Manage Delivery Services"},
		
		{"1142", "View Document Type"},
		
		{"1143", "Edit Document Type"},
		
		{"1144", "Create Document Types"},
		
		{"1145", "View Attributes"},
		
		{"1146", "Manage Attributes"},
		
		{"1147", "View Processing Rule"},
		
		{"1148", "Edit Processing Rule"},
		
		{"1149", "Create Processing Rules"},
		
		{"1150", "Manage Processing Rules"},
		
		{"1151", "View Trading Partner Agreement"},

		{"1152", "Edit Trading Partner Agreement"},

		{"1153", "Create Trading Partner Agreement"},

		{"1154", "Manage Trading Partner Agreement"},
		
		{"1155", "Processing Rule"},
		
		{"1156", "Processing Rule \"{0}\" is deleted."},
		
		{"1157", "Processing Rule status"},
		
		{"1158", "Processing Rule \"{0}\" moved."},
		
		{"1159", "Processing Rule \"{0}\" moved from \"{1}\" ordinal to \"{2}\"."},
		
		{"1160", "Asset already exists in Trading Networks"},
		
		{"1161", "An error occurred while retrieving package names."},

        {"1162", "All processing rules were imported successfully. Processing rules " +
        		"that existed before the import were removed."},

        {"1163", "EDI"},
        
        {"1164", "Administering Partner Onboarding"},
        
        {"1165", "Partner Onboarding - non admin user access"},
        
        {"1166", "Unable to delete doc type. There are some activity logs associated with this doc type. " +
		"Either delete the associated activity logs or run this service again with \"deleteLogs=true\" " +
		"to have them deleted automatically."},
        
        {"1167", "Resume AS2 Transfer"},
        
        {"1168", "Cluster-Synchronization: Cleared {0} cache as per the notification received from the remote server."},
        
        {"1169", "Cluster-Synchronization: Removed {0} profile from TNProfile cache as per the notification received from the remote server."},
        
        {"1170", "Unable to import processing rule {0}. Document type(s) used in the processing rule is not defined."},
        
        {"1171", "inserted"},
        
        {"1172", "updated"},
        
        {"1173", "deleted"},
        
        {"1174", "Inserted."},
        
        {"1175", "Updated."},
        
        {"1176", "Deleted."},
        
        {"1177", "Invalid status provided. Provide the proper status."},
        
        {"1178", "Manage Export Import"},
        
        {"1179", "The {0} you are trying to save has been modified by another user. " + 
        		"To ensure that you are using the latest version, cancel your changes and " +
        		"reopen the {1}. Modify the latest version and save your changes"},
        
        {"1180", "Invalid \"{0}\". It should not start with \"=\"."},
        
        {"1181", "No Validator found for \"{0}\" Service: \"{0}\"."},
        
        {"1182", "View API"},
        
        {"1183", "Edit API"},
        
        {"1184", "A service named {0} does not exist."},
		
		{"1187", " Specify a valid input for {0}"},
		
		{"1188", " Invalid Processing rule name. Special characters are not allowed."},
		
		{"2001", "Initializing datastore connection"},
		
		{"2003", "Trading Networks datastore initialized"},
		
		{"2004", "Prefetching attribute/type/processing rule/profile info"},
		
		{"2005", "Error(s) encountered in WmTN initialization: {0}"},
		
		{"2006", "Error initializing the datastore: {0}"},
		
		{"2007", "Prefetching BizDocType definitions"},
		
		{"2008", "Prefetching ProcessingRule definitions"},
		
		{"2009", "Prefetching ProfileSummaries"},
		
		{"2010", "Prefetching BizDocAttribute definitions"},
		
		{"2011", "Loading profile labels for the {0} locale."},
		
		{"2012", "The OEMUpgradeRes ResourceBundle is missing. Trading Networks cannot display the OEM upgrade message."},
		
		{"2013", "The wm.tn.access:getConsoleRestrictions service has been deleted, renamed or replaced.  Aborting Trading Networks initialization."},
		
		{"2014", "Error filling BizDocAttributeStore cache"},
		
		{"2015", ""},

		{"2016", "Registered content type \"{0}\" for ContentHandler_FlatFile."},
		
		{"2017", "Registering Content Handlers."},
		
		{"2018", "Unable to register content types with the FlatFile Content Handler."
				+ " The WmFlatFile package may be disabled. "
				+ " The WmFlatFile package must be enabled in order to use FlatFile capabilities in Trading Networks."},
		
		{"2019", "Initialized Monitoring for TN events for BAM Integration."},
		
		{"2020", "Error occurred while publishing event messages to ERF."},
		
		{"2021","Successfully published event message of type {0} to ERF."},
		
		{"3001", "TN ACL map: {0} ==> {1}"},
		
		{"3002", "Installing TN ACLs: TNGuests, TNPartners, TNAdministrators"},
		
		{"3003", "TNPartners group detected"},
		
		{"3004", "Installing TN groups: TNGuests, TNPartners, TNAdministrators"},
		
		{"3005", "Installing TN users: TNGuest"},
		
		{"3006", "Installing TN ACL map"},
		
		{"3007", "wm.tn.admin:installACLs: Unable to find group, {0}"},
		
		{"3008", "Creating Trading Networks ACL Group {0}"},
		
		{"3009", "Adding allow ACL Group {0}"},
		
		{"3010", "Can not create IS user group {0}"},
		
		{"3011", "Can not create IS user {0}"},
		
		{"3012", "Encountered error while enabling the {0} package."},
		
		{"3013", "Encountered error while disabling the {0} package."},

		{"4001", "Trading Networks Server"},

		{"4002", "Trading Networks Partner Server"},

		{"4003", "Other Trading Networks Server"},

		{"4004", "Unlimited"},
		
		{"4005", "Trading Networks Server"},
		
		{"4006", "Task Manager"},
		
		{"4007", "Temporary Storage Space"},
		
		{"4008", "Database Connection Pool"},
		
		{"4009", "MaxThreadPoolPercentage must be between 25% and 80%"},
		
		{"4010", "SweepTime must be greater than 0"},
		
		{"4011", "Error encountered during TN server starting: {0}"},
		
		{"4012", "Error encountered during TN server stopping: {0}"},
		
		{"4013", "Error encountered during TN server restarting: {0}"},
		
		{"4014", "Unknown"},
		
		{"4015", "TNServer Omi notification"},
		
		{"4016", "TNTaskManager Omi notification"},
		
		{"4017", "TNTempSpace Omi notification"},
		
		{"4018", "TNDBConnectionPool Omi notification"},
		
		{"4019", "TN database connection pool failed: error initializing Datastore"},
		
		{"4020", "TN Server failed starting up: error initializing database connection pool"},
		
		{"4021", "TN Server failed starting up: OEM restriction was hacked"},
		
		{"4022", "TN Server shut down successfully"},
		
		{"4023", "TN task manager shut down successfully"},
		
		{"4024", "TN task manager encountered error: {0}"},
		
		{"4025", "TN temporary storage space initialization failed: {0}"},
		
		{"4026", "OmiTimer task is null, return without doing anything"},
		
		{"4027", "OmiTimer interval set to less than zero, no retries performed"},
		
		{"4028", "Invalid notification type encountered in pkginit:sendNotif"},
		
		{"4029", "Got null TNServer mbean, cannot send {0} notification for {1}"},
		
		{"4030", "Got null TNTaskManager mbean, cannot send {0} notification"},
		
		{"4031", "Got null TNTempSpace mbean, cannot send {0} notification"},
		
		{"4032", "Got null TNDBConnectionPool mbean, cannot send {0} notification"},
		
		{"4033", "Invoking WmTN startup service omi.wm.tn.pkginit:init"},
		
		{"4034", "Invoking WmTN shutdown service omi.wm.tn.pkginit:shutdown"},
		
		{"4035", "Sent TNServer status change notification: {0}"},
		
		{"4036", "Sent TNTaskManager status change notification: {0}"},
		
		{"4037", "Sent TNTempSpace status change notification: {0}"},
		
		{"4038", "Sent TNDBConnectionPool status change notification: {0}"},
		
		{"4039", "MBean cannot record statistics for document id {0}.  Document does not exist."},
		
		{"4040", "Exception thrown while saving document processing statistics."},
		
		{"4041", "Error encountered in writing WmOmiTN service ACL information to disk."},
		
		{"4042", "Error encountered initializing DocStatistics: {0}."},
		
		{"4043", "Error encountered shutting down DocStatistics: {0}."},
		
		{"4044", "StatsPersistFrequency must be greater than 0"},
		
		{"4045", "Unable to set StatsPersistFrequency for TNServer"},
		
		{"4046", "MaxThreadPoolPercentage should be between 0.2 and 0.8"},
		
		{"4047", "Unable to set MaxThreadPoolPercentage for TNTaskManager"},
		
		{"4048", "Unable to set SweepTime for TNTaskManager"},
		
		{"5001", "TPA created"},
		
		{"5002", "TPA deleted"},
		
		{"5003", "TPA updated"},
		
		{"5004", "TPA created on {0} at {1} by {2}:"},
		
		{"5005", "Sender: {0}"},
		
		{"5006", "Receiver: {0}"},
		
		{"5007", "AgreementID: {0}"},
		
		{"5008", "TPA deleted on {0} at {1} by {2}:"},
		
		{"5009", "TPAs deleted on {0} at {1} by {2}:"},
		
		{"5010", "TPA updated on {0} at {1} by {2}:"},
		
		{"5011", "{0} changed to \"{2}\" from \"{1}\""},
		
		{"5012", "New values for {0} added {1}"},
		
		{"5013", "{0} was deleted. Old value was {1}"},
		
		{"5014", "Created Time: {0}"},
		
		{"5015", "Control Number: {0}"},
		
		{"5016", "Data Status: {0}"},
		
		{"5017", "Export Service: {0}"},
		
		{"5018", "Initialization Service: {0}"},
		
		{"5019", "IS Document Type: {0}"},
		
		{"5020", "Description: {0}"},
		
		{"5021", "{0} entry deleted from {1}"},
		
		{"5022", "{0} entries deleted from {1}"},
		
		{"5023", "{0} new entry added to  {1}"},
		
		{"5024", "{0} new entries added to  {1}"},
		
		{"5025", "..Continued from previous activity log record"},
		
		{"5026", "Continued in next activity log record.."},
		
		{"5027", "Parameters changed : "},
		
		{"5028", "Parameters added : "},
		
		{"5029", "Parameters deleted : "},
		
		{"5030", "Exception encountered while adding a new TPA."},
		
		{"5031", "Exception encountered while updating the TPA."},
		
		{"5032", "Exception encountered while fetching the TPA."},
		
		{"5033", "Exception encountered while deleting the TPA."},
		
		{"5034", "No initial value created for tpaData."},
		
		{"5035", "TPA Data: {0}"},
		
		{"5036", "An exception occurred while retrieving TPA names."},
		
		{"5037", "An exception occurred while executing the validation service."},
		
		{"5038", "No output data was returned by the validation service."},
		
		{"5039", "Validation Service: {0}"},
		
		{"5040", " (Public Queue)"},
		
		{"5041", " (Private Queue)"},
		
		{"5042", "Queue"},
		
		{"5043", "TPA updated on {0} at {1}"},
		
		{"5044", "Exception encountered while adding a new TPA. " +
				 "Cause : {0} "},
			
		{"6001", "At least one composite type is required"},

		{"6003", "No data available for export for {0} composite"},

		{"6004", "Invalid value for composite type: {0}"},

		{"6005", "Error while exporting data for {0} composite. Error message:{1}"},

		{"6006", "Export file location not specified"},

		{"6007", "Deployment for asset type:{0} completed with out errors."},

		{"6008", "Deployment successful with out any errors."},
		
		{"6009", "No assets available to roll back to the previous state."},

		{"6010", "Asset deleted as it was not present during checkpoint - rolled back to previous state."},
		
		{"6011", "Asset deletion failed - roll back to previous state failed."},
		
		{"6012","Asset not available for deletion and was not present for checkpoint - rolled back to previous state."},

		{"6013", "The binary file is either corrupt or not as expected."},

		{"6014", "The artifact ID is not available in the corresponding artifact properties file."},
		
		{"6015", "checkpointId is required."},
		
		{"6016", "Delete Archive Schedule failed during rollback."},
		
		{"6017", "Delete Private Queue for Partner failed during rollback."},
		
		{"6018", "Delete Public Queue failed during rollback."},
		
		{"6019", "There are no assets to be deployed."},
		
		{"6020", "The asset is not available in the target runtime."},		
		
		{"6021", "Checkpoint of the asset is done successfully."},
		
		{"6022", "Checkpoint of asset(s) is done successfully."},
		
		{"6023", "The CompositeType is not specific to Trading Networks."},
		
		{"6024", "The ProductNamespace \"{0}\" is not specific to Trading Networks."
					+ "The expected ProductNamespace is \"TN\"."},
		
		{"6025", "The runtime type is not specific to Trading Networks."},
		
		{"6026", "deploymentId is required."},
		
		{"6027", "There are no artifacts to take checkpoint on the target runtime."},
		
		{"6028", "compositeName is required."},
		
		{"6029", "There are no assets to take checkpoint on the target runtime."},
		
		{"6030", "assetIdentifier(s) is required."},
		
		{"6031", "Asset has been successfully deleted."},
		
		{"6032", "Asset deletion has failed."},
		
		{"6033", "Asset is not available in the runtime and cannot be deleted."},

		{"6034", "Trading Networks is not able to retrieve the asset references for the " +
				 "asset: \"{0}\" of asset type: \"{1}\". \"{2}\""},
		
		{"7001", "Migrate Trading Networks?"},
		
		{"7002", "\tMigrate Trading Networks data? (Note: If you have a cluster "
				+ "of Trading Networks instances, Trading Networks data is shared "
				+ "by all instances in the cluster, \n\tso only migrate "
				+ "the data for one instance.)"},
		
		{"7003", "\tMigrate Trading Networks configuration file? (Note: If you have a cluster "
				+ "of Trading Networks instances, you must migrate the configuration "
				+ "file for each instance.)"},
		
		{"7004", "Migration selected for Trading Networks."},
		
		{"7005", "Migration not selected for Trading Networks."},
		
		{"7006", "Migration selected for Trading Networks data."},
		
		{"7007", "Migration not selected for Trading Networks data."},
		
		{"7008", "Migration selected for Trading Networks configuration file."},
		
		{"7009", "Migration not selected for Trading Networks configuration file."},
		
		{"7010", "{0} is not a valid Trading Networks version. "
				+ "Rerun this program by specifying the supported version of your old Trading Networks."},
		
		{"7011", "Source Server version is not provided. "
				+ "Rerun this program by specifying the source server version of Trading Networks."},
		
		{"7012", "Trading Networks data migration completed successfully."},
		
		{"7013", "Migrating Trading Networks data."},
		
		{"7014", "Migrating Trading Networks configuration file."},
		
		{"7015", "Updating the TYPE column of BIZDOCTYPEDEF table..."},
		
		{"7016", "Moving ProfileGroup association to Partner association for DLS Rules..."},
		
		{"7017", "Moving CreateProfile permission from General Functional permissions to DLS Rules..."},
		
		{"7018", "Updating RuleName in the ProcessingRule table to have unique rule names..."},
		
		{"7019", "The property file {0} does not exist."},
		
		{"7020", "Unable to read from {0} file."},
		
		{"7021", "The Trading Networks tn.default.idType property is not defined."},
		
		{"7022", "The value of the tn.default.idType property is not defined in the database."},
		
		{"7023", "Creating Partner-User mappings..."},
		
		{"7024", "Successfully converted {0}."},
		
		{"7025", "The converted file is saved as {0}."},
		
		{"7026", "Trading Networks migration for configuration file"},
		
		{"7027", "Trading Networks migration for data"},
		
		{"7028", "Creating System Attributes in the BizDocAttribute Definition table."},
		
		{"7029", "Updating System Attribute details for each individual docType."},
		
		{"7030", "Trading Networks configuration file"},
			
		{"7031", "The Trading Networks configuration file was successfully migrated."},
		
		{"7032", "Trading Networks data"},
		
		{"7033", "The Trading Networks data was successfully migrated."},
		
		{"7034", "Started migrating onboarding templates data."},
		
		{"7035", "Successfully completed migrating onboarding templates data."},
		
		{"7036", "Migrating onboarding templates data failed."},
		
		{"7037", "Started migrating onboarding idtype."},
		
		{"7038", "Successfully completed migrating onboarding idtype."},
		
		{"7039", "Migrating onboarding idtype failed."},
		
		{"7040", "Migrating Trading Networks dashboard data."},
		
		{"7041", "Trading Networks dashboard data"},
		
		{"7042", "Trading Networks dashboard data was successfully migrated."},
		
		{"7043", "Migrating summary data from runtime tables."},
		
		{"7044", "Successfully migrated Trading Networks dashboard data."},
		
		{"7045", "Failed to migrate Trading Networks dashboard data."},
		
		{"7046", "\tMigrate Trading Networks dashboard data? (Note: This will take longer if "
				+ "runtime data size is big. This operation involves purging of existing "
				+ "data in the dashboard tables, followed by populating data in the dashboard "
				+ "tables from runtime tables.)"},
		
		{"7047", "Migration selected for Trading Networks dashboard data."},
		
		{"7048", "Migration not selected for Trading Networks dashboard data."},

		{"9001", "Please supply the required value."},

		{"9002", "Please restore the original version of this service."},
		
		{"9003", "Could not configure Ehcache. Either the ZallaDor-IS-TN.xml file is missing from the config folder "
				+ "or it is an invalid XML file."},
		
		{"9004", "Trading Networks Server startup failed. Error initializing Ehcache manager {0}. "
				+ "Contact your administrator to restore the ZallaDor-IS-TN.xml file."},
		
		{"9005", "Successfully initialized cache manager {0}."},
		
		{"9006", "Successfully accessed cache {0} from cache manager."},
		
		{"9007", "Error occurred while initializing Ehcache cache manager and accessing cache from it. Error message : {0}."},
		
		{"9008", "Failed to initialize cache manager for Ehcache. The ZallaDor_IS_TN.xml file is missing, replaced, or invalid."},
		
		{"9009", "Error occurred while initializing Trading Networks because the following caches are not configured: {0}"},
		
		{"9010", "Error occurred while adding Ehcache Manager for tenantId: {0} and stageId: {1}. The exception message is: {2}"},

		{"8001", "Error encountered while creating TPA for corporation {0}. Please see error log for more details."},			
		
		{"8002", "Error encountered while populationg EDI TPA IData fields. Please see error log for more details."},			
		
		{"8003", "File \"{0}\"  does not exist. Provide valid file path."},			
		
		{"8004", "This instance of the CSVReader class has already been closed. Please contact your Administrator"},			
		
		{"8005", "Error encountered while uploading partner details from CSV file. Please see error log "
			+ "for more details, contact your Administrator"},			
		
		{"8006", "Invalid file, the file doesn''t support UTF8 Encoding. Please provide valid CSV file."},			
		
		{"8007", "Number of columns in the provided file exceeded 100,000, Please contact your Administrator or set safety flag false."},			
		
		{"8008", "\"{0}\" must be a valid value."},			
		
		{"8009", "Error encountered while quick add. Provide valid values."},			
		
		{"8010", "Error encountered reading the CSV file. Please see error log for more details."},			
		
		{"8011", "Error encountered while fetching IData from encoded string. Please contact your Administrator"},			
		
		{"8012", "Error encountered while fetching encoded string from IData. Please contact your Administrator"},			

		{"8013", "Successfully added TPA for corporation \"{0}\"."},			
		
		{"8014", "Successfully updated TPA for corporation \"{0}\"."},		
		
		{"19000", "Invalid facet provided to API - {0}."},		

		{"19001", "Error occurred while initializing Trading Networks charts during initialization of Trading Networks."},		

		{"19002", "Error occurred while initializing Trading Networks dashboarding store during initialization of Trading Networks."},		
		
      	{"19003", "Hour value {0} is not in range."},
      	
      	{"19004", "Dashboarding API inputs not valid."},
      	
      	{"19005", "Error occurred during Analytics API call."},
      	
      	{"19006", "afterDays parameter cannot be null."},
      	
      	{"19007", "afterDays parameter should be a positive integer."},
      	
      	{"19008", "batchSize parameter should be a positive integer."},
		
		{"24000","Transaction summary data for the following Document ID was successfully written to TRANSACTIONSUMMARYDATA table: {0}."},
		
		{"24001","Error occurred for the following Document ID while writing to TRANSACTIONSUMMARYDATA table:{0}."},
		
		{"24002","Volume value summary data for the following Document ID was successfully "
                + "written to CUSTOMATTRIBUTEVOLUMEVALUE table: {0}."},
		
		{"24003","Error occurred for the following Document ID while writing to "
                   + "CUSTOMATTRIBUTEVOLUMEVALUE table:{0}."},
		
		{"24004","Success and failed transactions summary data for the following Document ID "
				+ "was successfully written to TRANSACTIONSUCCESSFAILEDDATA and "
				+ "SUCCESSFAILEDCHARTDOCIDMAP tables: {0}."},
		
		{"24005","Error occurred for the following Document ID while writing to "
				+ "TRANSACTIONSUCCESSFAILEDDATA and SUCCESSFAILEDCHARTDOCIDMAP "
				+ "tables:{0}."},
		
		{"24006","Success and failed transactions summary data for the following Document ID "
				+ "was successfully updated in TRANSACTIONSUCCESSFAILEDDATA and "
				+ "SUCCESSFAILEDCHARTDOCIDMAP tables: {0}."},
		
		{"24007","Error occurred for the following Document ID while updating "
				+ "TRANSACTIONSUCCESSFAILEDDATA and SUCCESSFAILEDCHARTDOCIDMAP "
				+ "tables:{0}."},
		
		{"24008","Late FA summary data for the following Document ID "
                + "was successfully written to TRANSACTIONLATEFADATA table: {0}."},
		
		{"24009","Error occurred for the following Document ID while writing to "
                   + "TRANSACTIONLATEFADATA table:{0}."},
		
		{"24010", "The following custom class required to filter " +
				"run-time events of type Document Attribute Added based on event's attribute name was not found in classpath: {0}"},
		
		{"24011", "The following error occurred while trying to filter " +
				"run-time events of type Document Attribute Added: {0}"},

		{"24500","Exception {0} occured during execution of event processor {1} "},
		
		{"25000", "Successfully subscribed to {0} run-time event."},
		
		{"25001", "Successfully unsubscribed from {0} run-time event."},

		{"25002", "Error occurred while subscribing to {0} run-time event. The dashboards may not display any data."},
		
		{"25003", "Error occurred while unsubscribing from {0} run-time event." },
		
		{"25500","The following error occurred while suspending or unsuspending "
                + "document delivery for a partner:  {2}. The PartnerId is {0}, "
                + "and the Id of the schedule is {1}."},		  

		{"25501", "Error occurred while adding a delivery suspension schedule."},
		
		{"25502", "Error occurred while updating a delivery suspension schedule."},
		
		{"25503", "Error occurred while viewing a delivery suspension schedule."},
		
		{"25504", "Error occurred while deleting a delivery suspension schedule."},
		
		{"25505", "Error occurred while activating a delivery suspension schedule."},
		
		{"25506", "Error occurred while deactivating a delivery suspension schedule."},
		
		{"25507", "Error occurred while changing the Suspension Status of a delivery suspension schedule."},
		
		{"25508", "Error occurred while checking the validity of a delivery suspension schedule."},
		
		{"25509", "Error occurred while checking or unchecking the Suspend Delivery checkbox."},
		
		{"26000", "Error occurred while adding a delivery suspension schedule to Integration Server."},
		
		{"26001", "Error occurred while updating a delivery suspension schedule on Integration Server."},
		
		{"26002", "Error occurred while viewing a delivery suspension schedule on Integration Server."},
		
		{"26003", "Error occurred while cancelling a delivery suspension schedule on Integration Server."},
		
		{"26004", "Error occurred on Integration Server while changing the status of a delivery suspension schedule to inactive."},
		
		{"26005", "Error occurred on Integration Server while changing the status of a delivery suspension schedule to active."},
		
		{"26006", "Successfully added the following delivery suspension schedule to Integration Server: {0}"},
		
		{"26007", "Successfully updated the following delivery suspension schedule on Integration Server: {0}"},
		
		{"26008", "Successfully fetched the following delivery suspension schedule from Integration Server: {0}"},
		
		{"26009", "Successfully cancelled the following delivery suspension schedule on Integration Server: {0}"},
		
		{"26010", "Successfully suspended the following delivery suspension schedule on Integration Server: {0}"},
		
		{"26011", "Successfully resumed the following delivery suspension schedule on Integration Server: {0}"},
		
		{"26012", "Error occurred on Integration Server while checking for the existence of a delivery suspension schedule."},
		
		{"26013", "Error occurred while parsing the date and time of a delivery suspension schedule."},
		
		{"26014", "Error invoking remote service - {0} for alias - {1}."},
		
		{"26015", "Error invoking local service -  {0}."},
		
		{"26016", "Error occured retriving VFS list from ActiveTransfer aliases"},
		
		{"26017", "ActiveTransfer service is not executable, please check alias - {0} is accessible or not."},	
		
		{"26018", "Large Document Delivery to remote ActiveTransfer not supported"},	
		
		{"26019", "View Transaction Settings"},
		
		{"26020", "Edit Transaction Settings"},
		
		{"26021", "Unable to connect to ActiveTransfer. Contact your System Administrator"},
		
		{"26022", "API Gateway server details are not configured."},
		
		{"26023", "Remote server details are not found for alias: {0}."},
		
		{"26024", "An error occurred while retrieving the remote server details from Integration Server."},
		
		{"26025", "Unable to connect to the API Gateway instance - {0}"},
		
		{"26026", "Condition is a mandatory field if you use multiple search criteria."},
		
		{"26027", "An invalid response received from associated API Gateway instance. StatusCode - {0}, Message - {1}"},
		
		{"26028", "Either the API Gateway user credentials are invalid or the user does not have the required permissions."},
		
		{"26029", "An error occurred while communicating with the associated API Gateway instance."},
		
		{"26030", "An error occurred while retrieving APIs from the associated API Gateway instance. Try Again."},

	 	{"26031", "An error occurred while adding APIs for the partner in the associated API Gateway instance. Try Again."},

		{"26032", "An error occurred while deleting APIs for the partner in the associated API Gateway instance. Try Again."},

		{"26033", "An error occurred while retrieving APIs for the partner from the associated API Gateway instance. Try Again."},

		{"26034", "An error occurred while retrieving API details from the associated API Gateway instance. Try again."},
		
		{"26035", "An error occurred while retrieving Access Token from the associated API Gateway instance. Try again."},
		
		{"26036", "An error occurred while retrieving partners for given API from the associated API Gateway instance. Try again."},
		
		{"26037", "The specified API (apiID={0}) does not exist in the associated API Gateway instance."},
		
		{"26038", "The specified Application (applicationID={0}) does not exist in the associated API Gateway instance."},
		
		{"26039", "One or more APIs do not exist in the associated API Gateway instance."},
		
		{"26040", "An error occurred while communicating with the associated API Gateway instance - {0}"},
		
		{"26041", "An error occurred while retrieving APIs. Try again."},

		{"26042", "An error occurred while adding APIs. Try again."},

		{"26043", "An error occurred while deleting APIs. Try again."},
		
		{"26044", "An error occurred while retrieving API details. Try again."},
		
		{"26045", "An error occurred while retrieving Access Token. Try again."},
		
		{"26046", "An error occurred while retrieving partners for given group API. Try again."},
		
		{"26047", "An error occurred while deleting the application '{'applicationID={0}'}' for the partner '{'partnerID={1}'}' in the associated API Gateway instance."},
		
		{"26048", "An error occurred while deleting the application in the associated API Gateway instance. "},
		
		{"26049", "An application not found for partner (partnerID={0})."},
		
		{"26050", "The From Date should be less than the To Date."},
		
		{"26051", "An error occurred while retrieving API Invocations from the associated API Gateway instance. Try again."},
		
		{"26052", "An error occurred while retrieving APIs Invocations. Try again."},
		
		{"26053", "View API Usage"},
		
		{"26054", "The From Date and To Date accepts long values."},
		
		{"26055", "The associated API Gateway instance is not compatible with the current TN installation. The supported API Gateway version is {0} and above."}};
}
