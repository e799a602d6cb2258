/*
 * Supplies the message texts that the routing, delivery, polling, queue and task-manager code
 * looks up by numeric string key, packaged as a Java resource bundle. The class holds one static
 * table of key and text pairs and hands it to the ListResourceBundle machinery through
 * getContents; the base class then builds its own key map from that table and answers lookups such
 * as getString("1004"). Most texts are java.text.MessageFormat patterns whose {n} slots are filled
 * with arguments at the point of use. Keys are grouped into ranges: 1000s delivery, 2000s polling,
 * 3000s delivery queues and schedules, 4000s processing rules and routing, 5000s task manager,
 * 6000s info and 9000s suggested fixes.
 */
package com.wm.app.tn.resources;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle, so ResourceBundle.getBundle can load it by its fully qualified class
 * name, com.wm.app.tn.resources.RoutingMsgRes, as the base bundle for that family. Locale-specific
 * bundles in the same family would take the same name with a suffix such as _de. ResourceBundle
 * falls back to this base bundle for any key they do not define. Calling getString with a key that
 * appears nowhere in the chain throws MissingResourceException rather than returning null. Because
 * every value here is a String, getString can be used for every key, not only getObject.
 */
public class RoutingMsgRes extends ListResourceBundle {

    /**
     * Each row is a two-element pair: the first element is the lookup key and the second is the
     * message text. Keys are decimal strings, and lookups must match them exactly, so "1004" is
     * found but the integer 1004 or "01004" would not be. ListResourceBundle requires that no key
     * or value is null, and throws NullPointerException when it loads the table otherwise. If a
     * key appeared more than once, the row read later would replace the earlier one in the built
     * map. Texts are meant for MessageFormat, where a doubled apostrophe prints one apostrophe.
     * For example, the Java literal Couldn\'\'t becomes Couldn''t in the string and formats as
     * Couldn't. A pattern may name only some slots; entry 2012 uses {0} and {2}, so an argument in
     * slot 1 is simply not printed. A slot with no matching argument is output literally, such as
     * {2}.
     */
    static final Object[][] contents = {

        {"1001", "wm.tn.delivery: Registering transport service {0} under delivery service name {1}"},

        {"1002", "Remote location == {0}"},

        {"1003", "Service manager create failed for server {0} - {1}"},

        {"1004", "Got destination info: {0}"},

        {"1005", "Unable to get profile for {0} - {1}"},

        {"1006", "Unable to remove delivery service {0} - {1}"},

        {"1007", "Attempting to get connection to partner"},

        {"1008", "Updated existing task {0}"},

        {"1009", "Task: {0}"},

        {"1010", "{0} cache: size before refresh {1}, size after refresh {2}"},

        {"1011", "New delivery task created: {0}"},

        {"1012", "Attempting to retrieve certificate info for {0}"},

        {"1013", "Got profile summary for {0}"},

        {"1014", "Unable to create delivery task {0} - service {1} does not exist"},

        {"1015", "Invoking {0} delivery service: {1}"},

        {"1016", "wm.tn.delivery: Refreshing {0} cache"},

        {"1017", "{0} inserting new delivery service {1}: {2}"},

        {"1018", "Ignoring destination info - protocols do not match"},

        {"1019", "Ignoring destination info - primary fields do not match: destination primary == {0}"},

        {"1020", "Attempting to retrieve delivery service limits for {0}"},

        {"1021", "Got connection to partner {0} using protocol {1} for TN type {2}"},

        {"1022", "Initializing task store"},

        {"1023", "wm.tn.delivery: Starting delivery via task manager for document {0} using the {1} service"},

        {"1024", "{0} updating existing delivery service {1}: {2}"},

        {"1025", "Creating ftp service data"},

        {"1026", "{0} inserting new task {1}: {2}"},

        {"1027", "Unable to create service data for partner {0} - {1}"},

        {"1028", "Unable to set private key and certificate chain - {0}"},

        {"1029", "Retrieving delivery service [{0}] info"},

        {"1030", "Certificate info for {0}: privKeyFile={1} certFiles=[{2}  {3}]"},

        {"1031", "DeliveryUtils init: mailHost[{0}]  mailFrom [{1}]  mailSubject [{2}]"},

        {"1032", "{0} refreshing {1} cache: {2}"},

        {"1033", ""},

        {"1034", "Status: {0}"},

        {"1035", "Transport: status = {0}, time = {1} ms"},

        {"1036", "{0} updating existing task {1}: {2}"},

        {"1037", "Registered delivery service {0}"},

        {"1038", "Error transporting via {0}: {1}"},

        {"1039", "Creating {0} service data"},

        {"1040", "{0} initializing task store: {1}"},

        {"1041", "{0} deleting delivery service {1}: {2}"},

        {"1042", "Warning: Trying to register delivery service {0} that is already registered"},

        {"1043", "Attempting to create delivery service input for [{0}] primary {1}  protocol {2}"},

        {"1044", "Warning: {0} retrieving {1} from database: {2}"},

        {"1045", "Limit values for {0}: retryLimit={1}  ttw={2}  retryFactor={3}"},

        {"1046", "wm.tn.delivery: Document {0} is not persisted.  Bypassing task mananger and using service [{1}] for delivery."},

        {"1047", "Removed delivery service {0}"},

        {"1048", "Creating smtp service data"},

        {"1049", "Setting ssl certificate info"},

        {"1050", "{0} deleting task {1}: {2}"},

        {"1051", "wm.tn.delivery: Removing delivery service {0}"},

        {"1052", "Invoking wm.tn.transport:{0}"},

        {"1053", "User == {0}"},

        {"1054", "DeliveryUtils init error: Unable to get profile store: {0}"},

        {"1055", "Unable to register delivery service {0} - {1}"},

        {"1056", "IS service == {0}:{1}"},

        {"1057", "DeliveryUtils init warning: - {0}"},

        {"1058", "Got profile for {0}"},

        {"1059", "wm.tn.delivery: Registering delivery service {0}. interface: {1};  service: {2}"},

        {"1060", "Service manager created for server {0}"},

        {"1061", "Delivery service: {0}"},

        {"1062", "Retries: {0} (of {1})"},

        {"1063", "wm.tn.delivery: Restarting delivery service {0}"},

        {"1064", "Unable to initialize delivery interface"},

        {"1065", "Unable to register delivery defaults"},

        {"1066", "Unable to deliver bizdoc by service"},

        {"1067", "Error delivering bizdoc"},

        {"1068", "Error getting delivery job"},

        {"1069", "Error getting delivery job output"},

        {"1070", "Error getting delivery job status"},

        {"1071", "Error removing delivery job"},

        {"1072", "Error restarting delivery job"},

        {"1073", "Error getting registered delivery service {0}"},

        {"1074", "Error getting registered delivery services"},

        {"1075", "Error determining if delivery service {0} is registered"},

        {"1076", "Error refreshing service cache"},

        {"1077", "Error registering service {0}"},

        {"1078", "Error removing service {0}"},

        {"1079", "Unable to update bizdoc {0} in active job {1}"},

        {"1080", "Retries remaining: {0}"},

        {"1081", "Couldn\'\'t query delivery service table"},

        {"1082", "Couldn\'\'t query delivery job table"},

        {"1083", "Property watt.server.smtpServer is not set"},

        {"1084", "Receiver of document cannot be self"},

        {"1085", "Receiver of document is not Active"},

        {"1086", "Unknown protocol: {0}"},

        {"1087", "Destination info not found"},

        {"1088", "Unable to get a connection from ProfileStore"},

        {"1089", "Partner type [{0}] is not a TN version"},

        {"1090", "Unable to initialize DeliveryStore {0}"},

        {"1091", "Delivery Service"},

        {"1092", "Service not registered"},

        {"1093", "Invoke via context failed - {0}"},

        {"1094", "{0} dequeuing task from queue {1}: {2}"},

        {"1095", "Created a DeliveryJob for document {0} and queued it for delivery from {1}"},

        {"1096", "Delivery queue {0} refers to Delivery service {1} which is not registered."},

        {"1097", "Cannot deliver document.  Receiver is not active. (DocID={0}, ReceiverD={1})"},

        {"1098", "Unable to get document content for delivery. (DocID={0})"},

        {"1099", "Cannot register a delivery service with the same name as a built-in delivery service ({0})."},

        {"1100", "Cannot get profile information from profile store for partner {0} in getting delivery information: {1}"},


        {"1101", "Cannot get certificate information from security store for partner {0} in getting delivery information: {1}"},



        {"1102", "Error while raising an IS event to notify the failed status of task {0} at it\'\'s final retry. The exception message is: {1}"},

       {"1103", "Got certificate info for {0}"},
       {"1104", "No certificate info for {0}"},
       {"1105", "Unable to get profile for partner {0} - {1}"},
       {"1106", "Unable to get destination info for partner {0} - {1}"},
       {"1107", "Encountered error while delivering by context: {0}"},
       {"1108", "Unable to deliver document {0}. Delivery service [{1}] does not exist"},
      {"1109", "The document (id={0}) was not persisted.  The \"{1}\" delivery service will not be invoked.  The document will not be delivered."},
      {"1110", "Secure FTP delivery of document (id={0}): {1}."},
      {"1111", "*******************Event Details : Start*******************"},
      {"1112", "Event Name : {0}"},
      {"1113", "Date / Time of Processing : {0}"},
      {"1114", "{0} : {1}"},
      {"1115", "Event found to be null"},
      {"1116", "*******************Event Details : End*********************"},
      {"1117", "Encountered error while creating TN document from service response: {0}"},
      {"1118", "Encountered error while adding service response to bizdoc: {0}"},
      {"1119", "Encountered error while creating TN document"},

     {"1150", "Processing Rule"},
     {"1151", "Processing Rule is deleted"},
     {"1152", "Processing Rule status is changed"},
     {"1153", "Processing Rule is moved"},
     {"1154", "Processing Rule \"{0}\" is moved from \"{1}\" ordinal to \"{2}\"."},
     {"1155", "Processing Rule \"{0}\" status is changed from \"{1} to \"{2}\"."},
     {"1156", "Disabled"},
     {"1157", "Enabled"},
     {"1158", "Processing Rule \"{0}\" is deleted."},
     {"1159", "Creating SFTP service data"},
     {"1160", "Document (id={0}){1} is delivered securely using SFTP."},
    {"1161", "Unable to find {0}."},

        {"2001", "Database error polling for docs for {0}: {1}"},

        {"2002", "An error occurred when this partner polled for documents on this server.  The original error message was {0}."},

        {"2003", "Polled this partner for incoming documents"},

        {"2004", "Initiated polling"},

        {"2005", "Error stopping polling job {1} for partner {0} ({2})"},

        {"2006", "No outbound documents waiting for {0}"},

        {"2007", "Requesting doc {0} from partner {1}"},

        {"2008", "Document accepted (w/ errors)"},

        {"2009", "This partner polled for documents on this server and got {0} documents in return"},

        {"2010", "Stopped polling job for partner {0} ({1})"},

        {"2011", "Not polling deleted partner {0}"},

        {"2012", "Partner {0} is in status {2}; not polling"},

        {"2013", "No profile available for {0}; not polling"},

        {"2014", "Error polling for documents"},

        {"2015", "Task {0} ==> fq {1} min."},

        {"2016", "Task {0} ==> pid {1}"},

        {"2017", "An error occurred when trying to connect to this partner for polling.  The original error was: {0}"},

        {"2018", "Error connecting for polling"},

        {"2019", "Creating job to poll partner {0}"},

        {"2020", "Error creating job to poll partner {0}"},

        {"2021", "The user account that schedules polling jobs is {0}. The account does not exist on the B2B  Server."},

        {"2022", "Stopped polling job for partner {0} ({1})"},

        {"2023", "Unable to connect to {0} for polling"},

        {"2024", "Doc {0}/{1}: {2}"},

        {"2025", "Error accepting doc {0} (polled from {1})"},

        {"2026", "Unable to connect for polling"},

        {"2027", "Couldn\'\'t connect to partner {0} for polling: {1}"},

        {"2028", "Connecting to {0} ({1}) for polling"},

        {"2029", "Submitting polled doc {0} from partner {1}"},

        {"2030", "Couldn\'\'t connect to profile store to get context for polling"},

        {"2031", "An error occurred in the process of accepting a document polled from this partner.  The original document ID was {0}.  The original error message was {1}."},

        {"2032", "Got {0} docs from {1}"},

        {"2033", "Accepting polled doc {0} from partner {1} (err? {2})"},

        {"2034", "Polling for documents on partner {0}"},

        {"2035", "Polling this partner for incoming documents resulted in {0} new inbound documents."},

        {"2036", "Polled for documents"},

        {"2037", "Error accepting document"},

        {"2038", "Document accepted"},

        {"2039", "This document was {0} of {1} received by polling partner {2}"},

        {"2040", "Received by polling"},

        {"2041", "Polled for documents"},

        {"2042", "Created job to poll partner {0}"},

        {"2043", "Couldn\'\'t connect to profile store to get partnerid for polling"},

        {"2044", "Looking for outbound documents for {0}"},

        {"2045", "{1} outbound documents waiting for {0}"},

        {"2046", "Must log in as valid partner"},

        {"2047", "Must supply doc ID list for acceptance"},

        {"2048", "Must supply pid"},

        {"2049", "Partner profile does not define a polling protocol.  Using Primary HTTP"},

        {"2050", "Polling: recognizing content of document {0} for partner {1}."},

        {"2051", "Polling: partner {0} encountered error: {1}"},

        {"2052", "Unable to initialize TN Polling."},

        {"2053", "User {0}  is not an administrator and attempted to accept a document (docID={1}) that does not belong to him."},

        {"2054", "You do not have the authority to accept this document.  Only administrators may accept documents that they did not receive."},

        {"2055", "No document with an ID of {0} exists.  No document accepted."},

        {"3001", "{0} is required."},

        {"3002", "Unable to save queue \"{0}\"."},

        {"3003", "Cannot reassign tasks to a private queue."},

        {"3004", "Unable to remove queue \"{0}\"."},

        {"3005", "Unable to update queue \"{0}\"."},

        {"3006", "The queue cannot be deleted because there is data that depends on it."},

        {"3007", "There are {0} tasks on the queue."},

        {"3008", "There are {0} partner profiles that refer to the queue."},

        {"3009", "There are {0} processing rules that refer to the queue."},

        {"3010", "Scheduled a task to deliver documents from DeliveryQueue {0}"},

        {"3011", "Scheduled a task to deliver documents from DeliveryQueue {0}, but wm.server.schedule:addUserTask did not return an ID so the schedule cannot be updated."},

        {"3012", "There is no task with the supplied ID ({0})."},

        {"3013", "updateQueuedTask may only be invoked for tasks that are currently being processed from a DeliveryQueue.  This task ({0}) has a status of {1}."},

        {"3014", "Cancelled the scheduled task that delivers documents from DeliveryQueue {0}."},

        {"3015", "Suspended the scheduled task that delivers documents from DeliveryQueue {0}."},

        {"3016", "Resumed the scheduled task that delivers documents from DeliveryQueue {0}."},

        {"3017", "Updated the scheduled task that delivers documents from DeliveryQueue {0}."},

        {"3018", "Attempted to update a DeliveryQueue that has not been registered (queue name={0})."},

        {"3019", "status must be \"success\" or \"fail\".  {0} was supplied."},

        {"3020", "Attempted to remove a DeliveryQueue that has not been registered (queue name={0})."},

        {"3021", "Unable to decode TypeData for a DeliveryJob (ID={0}) while dequeuing from {1}"},

        {"3022", "Error dequeuing from `{0}`.  While attempting to update status for DeliveryJob {1}, {2} rows would have been changed."},

        {"3023", "The scheduled delivery date/time is in the past."},

        {"3024", "The delivery schedule is empty.  It has been ignored."},

        {"3025", "Delivery schedule dates must be in the format \"YYYY/MM/DD\" and times must be in the format \"hh:mm:ss\""},

        {"3026", "Batch delivery initiated for queue \"{0}\""},

        {"3027", "Unable to schedule delivery for queue \"{0}\".  The pipeline for the delivery service does not contain \"queue\"."},

        {"3028", "The delivery schedule has no schedule type.  It has been ignored."},

        {"3029", "The queue \"{0}\" does not exist."},

        {"3030", "Scheduled delivery succeeded."},

        {"3031", "Scheduled delivery of document {0} succeeded.  Status Message=\"{1}\"; Transport Time={2}"},

        {"3032", "Scheduled delivery failed.  Will retry."},

        {"3033", "Scheduled delivery of document {0} failed.  Will retry.  StatusMessage=\"{1}\""},

        {"3034", "Batch delivery completed for queue \"{0}\".  {1}"},

        {"3035", "{0} tasks were in a DELIVERING status during server startup and were reset to a QUEUED status."},

        {"3036", "Batch delivery completed for queue \"{0}\"."},

        {"3037", "Scheduled delivery failed.  No more retries."},

        {"3038", "Scheduled delivery of document {0} failed.  No more retries.  {1}"},

        {"3039", "The queue \"{0}\" has a status of \"{1}\".  It is not accepting documents.  This document will not be delivered."},

        {"3040", "Unable to validate private queue/partner relationship (id={0}) because the partner could not be retrieved.  The queue has been saved with a \"disabled\" status."},

        {"3041", "Private queue \"{0}\" has a status of \"{1}\", but the partner\'\'s profile is not active.  The queue has been saved with a \"disabled\" status."},

        {"3042", "Delivery not scheduled from queue."},

        {"3043", "Document was not queued for delivery."},

        {"3044", "Document was not queued for delivery on queue {0}.  The receiver\'\'s profile was not found. (receiverID={1})."},

        {"3045", "Document was not queued for delivery on queue {0}.  The receiver is not active (receiverID={1})."},

        {"3046", "The queue \"{0}\" does not exist."},

        {"3047", "Unable to update scheduled task for DeliveryQueue {0}.  Internal scheduler ID is null."},

        {"3048", "The scheduled {0} is invalid.  Format must be YYYY/MM/DD"},

        {"3049", "The scheduled {0} is invalid.  Format must be hh:mm:ss"},

        {"3050", "date"},

        {"3051", "start date"},

        {"3052", "end date"},

        {"3053", "time"},

        {"3054", "start time"},

        {"3055", "end time"},

        {"3056", "Interval is required."},

        {"3057", "Interval is not a valid integer."},

        {"3058", "Interval must be greater than zero."},

        {"3059", "End date/time is in the past."},

        {"3060", "End date/time is before start date/time."},

        {"3061", "Could not construct a valid timestamp from this schedule.  Dates must be in YYYY/MM/DD format and times must be in hh:mm:ss format."},

        {"3062", "A queue with this name already exists."},

        {"3063", "There is a task on the queue (task id={0})."},

        {"3064", "The profile for {0} refers to the queue (partner id={1})."},

        {"3065", "The {0} processing rule refers to the queue."},

        {"3066", "If an end time is supplied, an end date must also be supplied."},

        {"3067", "Unable to import partner private queue {0}. Partner profile for {1} does not exist."},

        {"3068", "Error while persisting queue. For details check the full stack trace."},

        {"3069", "Error occurred while changing the status of the following queue: {0}."},

        {"3070", "Error occurred while changing the status of the queues."},

    ///////////////////////////////////////////////////////////////////////
        // Processing and routing codes: 4000 -> 4999
        ///////////////////////////////////////////////////////////////////////
        {"4001", "No profile summary available for sender"},

    {"4002", "Processing recursion was detected: the processing rule {0} invoked itself, most recently with document {1}.  Processing fails."},

    {"4003", ""},

    {"4004", "If alertPartner is not specified, neither alertContact, alertSubject nor alertMessage may be specified."},

    {"4005", "Re: {0}"},

    {"4006", "Invoked the {0} service to route this document.  The service completed successfully in {4} ms."},

    {"4007", "Sent an email to {0} re: {1}."},

    {"4008", "Error sending mail: {0}"},

    {"4009", "Service invoke: {0}"},

    {"4010", "PROCESSING ERROR: can\'\'t send email to unknown partner"},

    {"4011", "An error occurred invoking the processing service ({2}) for this document.  The original error was of type {0}; the message was {1} and the service output this pipeline: {3}"},

    {"4012", "Error signaled in processing service"},

    {"4013", "An internal error prevented processing from finishing normally on this document.  The aborted rule was {0}, and the original error message was {1}."},

    {"4014", "Internal processing error"},

    {"4015", "Sending alert email to Integration Server contact"},

    {"4016", "{0}: passed on {1}"},

    {"4017", "{0} loading rules"},

    {"4018", "Loading processing rules from database"},

    {"4019", "Bizdoc {0} queued for polling"},

    {"4020", "Bizdoc {0} was queued for polling but has not been persisted"},

    {"4021", "Asynch invoke: {0} (Service.doThreadInvoke)"},

    {"4022", "Bizdoc {0}: receiver\'\'s preferred protocol is {2}"},

    {"4023", "{0} saving rules"},

    {"4024", "Saving processing rules to database"},

    {"4025", "Profile store exception"},

    {"4026", "Processing: NO MATCHING RULE; creating default rule"},

    {"4027", "An exception occurred invoking a processing service for document {0}. The processing service was {1}, and the original error message was: {2}."},

    {"4028", "An error occurred invoking the processing service {0} for this document.  The original error was {1}."},

    {"4029", "Service invoke err: {0}"},

    {"4030", "Sent an email to the Integration Server contact re: {0}."},

    {"4031", "Done invoking {0} (Service.doInvoke)"},

    {"4032", "{0}: failed on {1}"},

    {"4033", "Error creating routing job: {0} - using Service.doThreadInvoke instead"},

    {"4034", "Error sending via {0}"},

    {"4035", "Fatal processing error: {0}"},

    {"4036", "Changing user status for {0} to {1}"},

    {"4037", "Sendmail: {0}"},

    {"4038", "Changing the user status on document {0} generated an error.  The original error message was: {1}"},

    {"4039", "Error changing status"},

    {"4040", "An error occurred sending via protocol {0}. The original error message was: {1}"},

    {"4041", "Error delivering document"},

    {"4042", "Checking processing rule {0}"},

    {"4043", "Processing on document {0} complete"},

    {"4044", "Processing document {0}"},

     {"4045", "This document (to {0}) was accepted for guaranteed delivery via {1}.  Delivery ID: {2}"},

      {"4046", "(SND) Sent via {0}"},

      {"4047", "This document (from {0}) was accepted for guaranteed delivery via {1}.  Delivery ID: {2}"},

      {"4048", "(REC) Sent via {0}"},

    {"4049", "Bizdoc {0} has delivery ID {1}"},

    {"4050", "Contact not defined"},

    {"4051", "No email could be sent to the {1} contact of partner {0};  there is no such contact or partner.  No email was sent."},

    {"4052", "Processing Alert Failed"},

    {"4053", "The server was unable to send email to {0} during processing.  The subject of the email was {1}.  The error message was: {2}."},

    {"4054", "PROCESSING ERROR: partner contact {0}/{1} is not defined"},

    {"4055", "Partner {1} sent this document posing as {0}."},

    {"4056", "Partner {1} sent document {2} posing as {0}."},

    {"4057", "Partner ID mismatch"},

    {"4058", "The sender of this document ({0}) has been deleted.  Documents from this partner are not permitted at this time."},

    {"4059", "The sender of document {2} ({0}) had been deleted.  Documents from this partner are not permitted at this time."},

    {"4060", "Partner deleted"},

    {"4061", "This document was set into a \'\'POLLABLE\'\' state for pickup.  Receiver: {0}"},

    {"4062", "Queued for polling (SND)"},

    {"4063", "This document was set into a \'\'POLLABLE\'\' state for pickup.  Sender: {0}"},

    {"4064", "Queued for polling (REC)"},

    {"4065", "Sending email alert to {0}/{1}"},

    {"4066", "Document received from deleted partner"},

    {"4067", "An attempt was made to send email to the {0} contact of the Unknown partner.  No email was sent."},

    {"4068", "Can\'\'t send to UNKNOWN"},

    {"4069", "PROCESSING ERROR: partner contact {0}/{1} has no email address"},

    {"4070", "Processing aborted"},

    {"4071", "The processing service, {0} aborted processing of this document.  The message was {1}."},

    {"4072", "Sent an email message to the {0} contact re: {1}"},

    {"4073", "Sent email"},

    {"4074", "The user that posted this document ({0}) could not be associated with a partner to check their identity."},

    {"4075", "The user that posted document {1} ({0}) could not be associated with a partner to check their identity."},

    {"4076", "No user ID"},

    {"4077", "Processing complete"},

    {"4078", "No email address"},

    {"4079", "No email address was available for sending to {0} ({1}).  No email was sent."},

    {"4080", "{0}: passed on {1} {2} {3}"},

    {"4081", "{0}: failed on {1} {2} {3}"},

    {"4082", "Routing rule {0} selected"},

    {"4083", "Invoking processing service {0}"},

    {"4084", "Document pid doesn\'\'t match user pid"},

    {"4085", "No partner for user ID {0}"},

    {"4086", "No SMTP server defined: check property watt.server.smtpServer"},

    {"4087", "Cannot specify a Sender of {0} and also supply a specific senderId\'\'s."},

    {"4088", "PROCESSING ERROR: couldn\'\'t get partner contact info {0}/{1}: {2}"},

    {"4089", "Cannot specify a DocType of {0} and also supply specific docTypeId\'\'s."},

    {"4090", "An exception prevented the sender\'\'s identity from being completely checked.  The original exception was {0}."},

    {"4091", "{0} matched!"},

    {"4092", "Profile store error"},

    {"4093", "Sending alert email to {2}"},

    {"4094", "The sender of this document ({0}/{1}) is in status {2}.  Documents from this partner are not permitted at this time."},

    {"4095", "The sender of document {3} ({0}/{1}) is in status {2}.  Documents from this partner are not permitted at this time."},

    {"4096", "Bad status"},

    {"4097", "An error occurred trying to send this document via {0} (intended receiver: {1}).  The original error message was: {2}."},

    {"4098", "An error occurred trying to send this document via {0} (sender: {1}).  The original error message was: {2}."},

    {"4099", "Couldn\'\'t send doc {0} via {1}: {2}"},

    {"4100", "An error occurred trying to fetch profile information for sending email to the {1} contact of partner {0}.  The original error was: {2}"},

    {"4101", "Profile error"},

    {"4102", "Processing aborted: {0}"},

    {"4103", "Security check failed"},

    {"4104", "{0} is not a known document attribute."},

    {"4105", "PROCESSING ERROR: no partner store for protocol lookup on {0}"},

    {"4106", "No protocol specified to send doc {0}; using preferred protocol"},

    {"4107", "No preferred protocol. Status changed to POLLABLE."},

    {"4108", "{0} disabled, skipping"},

    {"4109", "Document received from {0} partner"},

    {"4110", "Sending bizdoc {0} via {1}"},

    {"4111", "No profile summary was available for the sender of this document"},

    {"4112", "No profile summary was available for the sender of document {2}. The sender ID was {0}, and the sender logged in as {1}."},

    {"4113", "No profile summary available"},

    {"4114", "A supplied attribute condition has an invalid combination of datatype, operator and value ({0} {1} {2})."},

    {"4115", "An invalid value was supplied for the tn.recursion.max property.  No recursion of processing rules will be allowed."},

    {"4116", "Processing recursion exceeded the allowed recursion depth of {0}.  The processing rule {1} invoked itself, most recently with document {2}.  Processing fails."},

    {"4117", "Couldn\'\'t load routing schedule: {0}"},

        {"4118", "Couldn\'\'t save routing schedule: {0}"},


        {"4119", "Cannot specify a Receiver of Any and also supply a specific receiverId\'\'s."},

        {"4120", "Cannot specify a Receiver of Unknown and also supply a specific receiverId's."},

        {"4121", "Cannot specify a DocType of Any and also supply specific docTypeIds."},

        {"4122", "Cannot specify a DocType of Unknown and also supply specific docTypeIds."},

        {"4123", "If deliverUsing is \"Queue for delivery\", then deliveryQueue cannot be null"},

        {"4124", "Bizdoc {0} queued for delivery"},

        {"4125", "Cannot queue a bizdoc for deliver that has not been persisted.  This bizdoc (id={0}) has not been persisted."},

         {"4126", "This document was \"QUEUED\" for scheduled delivery from {0}.  Sender: {1}"},

         {"4127", "Queued for delivery (RECEIVER)"},

         {"4128", "This document was \"QUEUED\" for scheduled delivery from {0}.  Receiver: {1}"},

         {"4129", "Queued for delivery (SENDER)"},

         {"4130", "qname is required"},

         {"4131", "Invalid queue name ({0})."},

         {"4132", "Receiver does not have a delivery queue."},

         {"4133", "Receiver does not have a delivery queue.  Document has been made POLLABLE (document id={0})"},

          {"4134", "Receiver does not have a preferred protocol.  Document has been made POLLABLE. (document id={0})"},

           {"4135", "Error encountered in RoutingActions.invoke(): can not clone input pipeline."},

         {"4136", "Unable to save document: {0}."},

         {"4137", "Inserted processing rule {0} into the database."},

         {"4138", "The processing rule list has been modified by another user. Added this rule to the bottom of the list. Refresh your rule list."},

         {"4139", "Error encountered while inserting processing rule {0}. The exception message is : {1}."},

         {"4140", "Error encountered while updating processing rule {0}. The rule index cannot be changed during an update operation."},

         {"4141", "Error encountered while updating processing rule {0}. The exception message is : {1}."},

         {"4142", "Processing rule update failed. Processing rule update collision detected. This rule has been modified by another user. Refresh your rule list and retry this operation."},

         {"4143", "Updated processing rule {0} in the database."},

          {"4144", "Deleted processing rule {0} from the database."},

          {"4145", "Error encountered while deleting processing rule(s). The exception message is : {0}."},

          {"4146", "Processing rule delete operation aborted. The processing rule list has been modified by another user. Refresh your rule list and retry this operation."},

           {"4147", "Processing rule {0} does not exist."},

            {"4148", "Error encountered while reading processing rules from the database. The exception message is : {0}."},

             {"4149", "Error encountered while moving processing rules. The exception message is : {0}."},

              {"4150", "Processing rule move operation aborted. The processing rule list has been modified by another user. Refresh your rule list and retry this operation."},

              {"4151", "Illegal move operation. The insertAt position cannot be within the range of rules to be moved."},

              {"4152", "Illegal move operation. You cannot move a non-contiguous set of rules."},

             {"4153", "Processing rule update failed. Processing rule {0} has been deleted by another user. Refresh your rule list."},

              {"4154", "Document (id={0}) is not persisted.  Bypassing task manager and invoking {1} asynchronously."},

              {"4155", "Document (id={0}) is not persisted.  The \"{1}\" service will not be invoked."},

               {"4156", "Encountered an error retrieving the Profile Summary for partner ID {0}."},

                {"4157", "Encountered an error while sending MAPI event to Optimize for EventMap {0} and for Sender with PartnerID {1}."},

        {"4158", "MAPI event sent to Optimize for EventMap {0} and for Sender with PartnerID {1}."},

        { "4159", "Event Data - "},

          {"4160", "The content-length ({0}) specified in handleLargeDoc is less than the length of the content ({1}) sent."},

           {"4161", "The content-length ({0}) specified in handleLargeDoc is greater than the length of the content ({1}) sent."},

           {"4162", "Routing Aborted as the Receiver is disabled."},

           {"4163", "Routing Aborted as the Receiver is deleted."},

           {"4164", "Routing Aborted as the Sender is disabled."},

          {"4165", "Routing Aborted as the Sender is deleted."},

          {"4166", "The processing service aborted processing of this document.  The message was {0}."},

           {"4167", "Posting of BAM events failed because of following errors - {0}."},

           {"4168", "Exception encountered while listing all the processing rules."},

            {"4169", "Access denied, as the User \"{0}\" does not have the privilege to {1} {2}."},

          {"4170", "Error while recognizing the document."},

          {"4171", "Processing Rule"},

          {"4172", "Internal ID"},

          {"4173", "Name"},

          {"4174", "Description"},

          {"4175", "Disabled?"},

          {"4176", "Criteria"},

          {"4177", "Sender"},

          {"4178", "Sender Partner Group"},

          {"4179", "Receiver"},

          {"4180", "Receiver Partner Group"},


          {"4181", "DocType"},

          {"4182", "User Status"},

          {"4183", "Has Errors"},

          {"4184", "PreProcessing Flags"},

          {"4185", "Action - alert"},

          {"4186", "Alert ID"},

          {"4187", "Alert Type"},

          {"4188", "Alert Subject"},

          {"4189", "Alert Message"},


          {"4190", "Action - message"},

          {"4191", "Response Message"},

          {"4192", "Action: change status"},

          {"4193", "Intended User Status"},


          {"4194", "Action - invoke service"},

          {"4195", "Service Name"},

          {"4196", "Service Input"},

          {"4197", "ServiceAsync?"},


          {"4198", "Action - send"},

          {"4199", "Send To"},

          {"4200", "Last Modified Time"},

          {"4201", "attributes conditions: "},

          {"4201", "attribute name"},

          {"4202", "parameter"},

          {"4203", "value"},


           {"4204", "Delivery Queue"},

          {"4205", "Last Change ID"},

          {"4206", "Last Change User"},

          {"4207", "Enterprise"},

          {"4208", "Any"},

          {"4209", "Error encountered while getting the host ID"},

          {"4210", "Error encountered while getting all the Processing Rule matches for the document."},

          {"4211", "Error encountered while getting all the Delivery Services."},

          {"4212", "Error encountered while getting RuleName with the name - {0}."},

          {"4213", "Error encountered while getting Last Change ID."},

          {"4214", "Error encountered while getting Processing Rule with ID - {0}."},

          {"4215", "Error encountered while changing the ordinality of the Processing Rule."},

          {"4216", "Error encountered while deleting the processing rules."},


          {"4217", "Error encountered while updating the processing rule with Rule Name - {0}."},

          {"4218", "Error encountered while creating the processing rule with Rule Name - {0}."},

          {"4219", "Error encountered while querying the processing rules."},

          {"4220", "Access denied, as the User \"{0}\" does not have the permission to {1} processing rule."},

           {"4221", "Access denied, as the User \"{0}\" does not have the permission to {1} processing rule - \"{2}\"."},

          {"4222", "create"},

          {"4223", "edit"},

          {"4224", "view"},

          {"4225", "delete"},

          {"4226", "managing (changing the ordinatility)"},

          {"4227", "Processing rule"},

           {"4228", "Exception while changing the processing rule status."},

           {"4229", "Processing rule"},

          {"4230", "Replaced"},

          {"4231", "with"},

          {"4232", "Criteria | Sender"},

          {"4233", "Criteria | Receiver"},


          {"4234", "Criteria | Sender Profile Group"},

          {"4235", "Criteria | Receiver Profile Group"},

          {"4236", "Criteria | User Status"},

          {"4237", "Error encountered while getting the profiles associated with Profile Group."},

          {"4238", "Access denied, as the User \"{0}\" does not have the permission to {1} processing rule - \"{2}\"."},

          {"4239", "change the status of the"},

          {"4240", "Last Change Session"},

          {"4241", "Processing rule \"{0}\" change status failed. Processing rule update collision detected. This rule has been modified by another user. Refresh your rule list and retry this operation."},

          {"4242", "Document Type: "},

          {"4243", "Processing Status: "},

          {"4244", "User Status: "},

          {"4245", "Sender: "},

          {"4246", "Receiver: "},

          {"4247", "Exception encountered while moving the processing rule. Invalid Ordinal given in Select Location."},

             {"4258", "Error encountered while creating the processing rule with Rule Name - \"{0}\". Rule name already exists. Change the name and save again."},

              {"4259", "is replaced by"},

             {"4260", "Name:"},

             {"4261", "Description:"},

             {"4262", "is deleted."},

             {"4263", "is inserted."},

             {"4264", "Enabled:"},

             {"4265", "Criteria | Recognition Errors:"},

              {"4266", "PreRouting Flags - Verify:"},

             {"4267", "PreRouting Flags - Validate:"},

              {"4268", "PreRouting Flags - Persist:"},

             {"4269", "PreRouting Flags - Unique Option:"},

             {"4270", "PreRouting Flags - Persist Option:"},

             {"4271", "PreRouting Flags - Duplicate Check Service:"},

             {"4272", "Any"},

              {"4273", "Enterprise"},

             {"4274", "Error encountered while querying for the delivery queues."},

             {"4275", "Administrative"},

             {"4276", "Technical"},

             {"4277", "May have errors"},

             {"4278", "Has no errors"},

             {"4279", "Has errors"},

             {"4280", "Extended Criteria"},

             {"4281", "Unknown"},

             {"4282", "Criteria | Document Type"},

             {"4283", "Extended Criteria"},

             {"4284", "is replaced by extended criteria"},

             {"4285", "Extended criteria is deleted"},

             {"4286", "Extended criteria is inserted"},

             {"4287", "Yes"},

             {"4288", "No"},

             {"4289", "Defer to document type"},

             {"4290", "Only if unique"},

             {"4291", "Persist all"},

             {"4292", "Persist none"},

             {"4293", "Persist content"},

             {"4294", "Persist attributes"},

             {"4295", "Persist activity logs"},

             {"4296", "Persist content and attributes"},

             {"4297", "Persist content and activity logs"},

             {"4298", "Persist attributes and activity logs"},

             {"4300", "Custom service"},

             {"4301", "Document ID"},

             {"4302", "Document ID, sender"},

             {"4303", "Document ID, sender, receiver"},

             {"4304", "Document ID, sender, document type"},

             {"4305", "The following sender(s) and receiver(s) configured in the processing rule do not exist in the system. Sender(s):\"{0}\" Receiver(s):\"{1}\""},

             {"4306", "The following sender(s) configured in the processing rule do not exist in the system: \"{0}\""},

             {"4307", "The following receiver(s) configured in the processing rule do not exist in the system: \"{0}\""},

             {"4308", "prtIgnoreDocument is set to true. Therefore the document will not be forwarded to business process."},

        {"5001", "Task {0} stopped "},

        {"5002", "Delivery service for {0} failed with a status of {1} and status message of {2}"},

        {"5003", "Task {0} started and inserted into database at {1}"},

        {"5004", "Unable to get output for task {0} - Task has not finished.  Status is {1}"},

        {"5005", "Unable to refresh {0} cache on server {1} - {2}"},

        {"5006", "Unable to shutdown task manager - Active jobs remain"},

        {"5007", "Unable to remove task {0} - Does not exist"},

        {"5008", "Task manager main processing thread started at {0}"},

        {"5009", "Removing task {0}"},

        {"5010", "Task {0} unable to stop - {1}"},

        {"5011", "Disabling reliable task manager at {0} - Fatal error: {1}"},

        {"5012", "Task {0} moved to server {1}"},

        {"5013", "Unable to restart task {0} upon initialization"},

        {"5014", "Task {0} completed at {1} - took {2} milliseconds to complete with a transport time of {3} milliseconds"},

        {"5015", "Unable to persist task {0}"},

        {"5016", "Task {0} failed but retrying, status is {1}"},

        {"5017", "Task {0} completed, status is {1}"},

        {"5018", "{0} cache refreshed"},

        {"5019", "Task {0} unable to move to server {1} - {2}"},

        {"5020", "Unable to refresh {0} cache - {1}"},

        {"5021", "Processing task {0}"},

        {"5022", "Task {0} failed at {1} attempting retry {2}: Probable reason for failure - {3}"},

        {"5023", "Warning: Setting sweepTime to {0} is greater than the minimum partner profile time-to-wait of {1}.  The effect may be undesirable."},

        {"5024", "Starting task: {0}"},

        {"5025", "Task {0} failed, status changed to {1}"},

        {"5026", "Unable to init task manager for server {0} - {1}"},

        {"5027", "Task {0} started, status is {1}"},

        {"5028", "Task {0} restarted, status is {1}"},

        {"5029", "Refresh {0} cache on server {1}"},

        {"5030", "Warning: Forcing shutdown of the task manager while active jobs remain"},

        {"5031", "Error invoking service {0} -  message: {1} - stacktrace: {2}"},

        {"5032", "Task manager sweepTime = {0}"},

        {"5033", "Task manager created for server {0}"},

        {"5034", "Unable to persist task {0} in database - {1}"},

        {"5035", "Shutting down task manager at {0}"},

        {"5036", "Task {0} failed with no more retries available.  Reason for failure - {1}"},

        {"5037", "Unable to restart task {0} - {1}"},

        {"5038", "Shutting down the task manager."},

        {"5039", "Unable to shut down the task manager."},

        {"5040", "Changed task manager properties."},

        {"5041", "Unable to change task manager properties."},

        {"5042", "Unable to initialize task manager."},

        {"5043", "Unable to reset task manager."},

        {"5044", "Unable to retrieve tasks."},

        {"5045", "Unable to retrieve task {0}."},

        {"5046", "Unable to get output for task {0}."},

        {"5047", "Unable to get status for task {0}."},

        {"5048", "Unable to change server for task {0}."},

        {"5049", "Unable to remove task {0}."},

        {"5050", "Unable to restart task {0}."},

        {"5051", "Unable to stop task {0}."},

        {"5052", "Unable to move task {0} to server {1}. Task does not exist."},

        {"5053", "Unable to move task {0} to server {1}. Task has completed."},

        {"5054", "Unable to move task {0} to server {1}. Could not \'\'ping\'\' server: {2}"},

        {"5055", "Unable to move task {0} to server {1}. Server {2} is up, but the task has not failed."},

        {"5056", "Unable to move task {0} to server {1}. Server {2} is down, but the task is done."},

        {"5057", "Unable to stop task {0}. Job has completed."},

        {"5058", "Unable to stop task {0}. Job does not exist."},

        {"5059", "TN Task manager is disabled."},

        {"5060", "Delivery Job Manager error: task {0} is not NEW."},

        {"5061", "Delivery Job Manager error with task {0}.  {1}"},

        {"5062", "Task {0} unable to restart.  Does not exist."},

        {"5063", "Task {0} unable to restart.  Status is {1}.  Must be {2} or {3}."},

        {"5064", "Unable to remove task {0}. {1}"},

        {"5065", "Cannot get job output.  Job does not exist."},

        {"5066", "Unable to initialize task manager.  ServerId is null."},

        {"5067", "Unable to initialize task manager for server {0}.  {1}"},

        {"5068", "Unable to delete tasks. There are {0} active jobs in the list of jobs to be deleted. Stop the active jobs and retry"},

        {"5069", "Unable to get task"},

        {"5070", "Error getting task"},

        {"5071", "unknown"},

        {"5072", "Unable to restart queued task (id={0}).  Its delivery queue no longer exists.  You can resubmit the document to process it again."},

        {"5073", "WARNING: Cannot use more than {0} of the B2B Thread Pool for delivery and routing jobs."},

        {"5074", "WARNING: Using a `tn.task.threadpool.pct` value of {0}"},

        {"5075", "WARNING: Cannot use less than {0} of the B2B Thread Pool for delivery and routing jobs."},

        {"5076", "Unable to change the \"{0}\" property to \"{1}\": {2}"},

        {"5077", "TN Task Manager processing active jobs."},

        {"5078", "TN Task Manager caught an InterruptedException and will continue processing."},

        {"5079", "{0}"},

        {"5080", "Unable to determine type of task.  Statistics were not recorded.  ({0})"},

        {"5081", "Error invoking service, {0} -  Service did not return valid output"},

        {"5082", "ERROR: Unable to update task {0} due to database error : {1}. Since task update retry is turned off, manual correction is required. Please correct the database errors and manually update the task using the additional task details provided. Additional Details of this task : Task ID={2}; DocID={3}; TaskStatus={4}; Retries={5}; TransportStatus={6}; TransportStatusMessage={7}; TransportTime={8}"},

        {"5083", "Task {0} has been successfully updated in the database after {1} attempts to update the task in the database. No manual action is required for this task."},

        {"5084", "Task {0} has been successfully updated in the database after {1} attempts to update the task in the database. No manual action is required for this task. Task status is PENDING."},

        {"5085", "WARNING: Unable to update task {0} due to database error : {1}. This task is now added to the database update retry list. If the Server is restarted or shutdown prior to the next database update retry attempt, manual correction will be required. Please correct the database errors and manually update the task using the additional task details provided. Additional Details of this task : Task ID={2}; DocID={3}; TaskStatus={4}; Retries={5}; TransportStatus={6}; TransportStatusMessage={7}; TransportTime={8}"},

        {"5086", "WARNING: Attempt {0} to update task {1} in the database has FAILED due to database error: {2}. If the Server is restarted or shutdown prior to the next database update retry attempt, manual correction will be required. Please correct the database errors and manually update the task using the additional task details provided. Additional Details of this task : Task ID={3}; DocID={4}; TaskStatus={5}; Retries={6}; TransportStatus={7}; TransportStatusMessage={8}; TransportTime={9}"},

        {"5087", "Starting TN_Tasks_DbUpdateRetryThread thread to retry updating tasks that failed during database update."},

        {"5088", "Stopping TN_Tasks_DbUpdateRetryThread thread because there are no tasks that require database update retry"},

        {"5089", "ERROR: Unable to update task {0} due to IOException : {1}. Task update will continue to fail until this exception is rectified. Until this error is rectified, manual correction is required. Manually update the task using the additional task details provided. Additional Details of this task : Task ID={2}; DocID={3}; TaskStatus={4}; Retries={5}; TransportStatus={6}; TransportStatusMessage={7}; TransportTime={8}"},

        {"5090", "Unable to publish task update retry event due to error : {0} ; StackTrace is : {1}"},

        {"5091", "TN Job Manager sweep time property tn.task.sweepTime contains ({0}), which is not a numeric value. Using the default value 300 seconds"},

        {"5092", "Moving all tasks from {0} to {1}."},

        {"5093", "Moved {0} tasks from {1} to {2}."},

        {"5094", "Task {0} failed at {1}: Probable reason for failure - {2}. {3} more retries left."},

        {"5095", "Error while disabling delivery for the partner {0}"},

        {"5096", "\nDocument delivered via ActiveTransfer.\nVFS Path: {0} \nActiveTransfer Transaction ID: {1}"},

        {"5097", "{0}. Delivery service for {1} completed with a status of {2} and status message of {3}"},

        ///////////////////////////////////////////////////////////////////////
        // INFO codes: 6000 -> 6999
        ///////////////////////////////////////////////////////////////////////
        {"6001", "Document has been reprocessed."},

        {"6002", "Task {0} has been deleted."},

        {"6003", "Task {0} has been restarted."},

        {"6004", "Task {0} has been stopped."},

        {"6005", "Queue {0} is empty."},

        {"6006", "Running scheduled service wm.tn.transport:batchFtp to deliver from queue {0}. Queue is empty."},

        {"6007", "Queue {0} has tasks."},

        {"6008", "Running scheduled service wm.tn.transport:batchFtp to deliver from queue {0}. Queue has tasks."},

        {"6009", "New Processing Rule"},

        {"6010", "Created from document ID {0}"},

        ///////////////////////////////////////////////////////////////////////
        // FIX codes:  9000 -> 9999
        ///////////////////////////////////////////////////////////////////////
        {"9001", "Either change the name, or remove and re-register the delivery service."},

        {"9002", "Please create this account and restart the server."},

        {"9003", "Please supply a future date/time."},

        {"9004", "Add queue name to the inputs for the delivery service."},

        {"9005", "To be able to enable the queue, you must first activate the profile."},

        {"9006", "Please supply a valid date."},

        {"9007", "Please supply a valid time."},

        {"9008", "Please supply an interval."},

        {"9009", "Please supply an integer, greater than zero."},

        {"9010", "Please supply a future end date/time."},

        {"9011", "Make sure end date/time is later than start date/time."},

        {"9012", "Make sure dates and times are formatted correctly."},

        {"9013", "Please select another name."},

        {"9014", "Please enter an end date."},

        {"9015", "Database error in getting prepared statement or Set proper dequeue strategy map entry"}
    };

    /**
     * ListResourceBundle calls this method when a key is first looked up, then keeps its own key
     * map for later lookups. The table is therefore read to build that map rather than searched on
     * each getString call. Entries must already be complete when the class is initialised, since
     * rows added after loading would not appear in the bundle's map.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy. The same table object is
        // handed to every instance of the bundle that the ResourceBundle cache creates for this
        // base name.
        return contents;
    }
}
