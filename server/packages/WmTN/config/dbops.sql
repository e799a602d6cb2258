# TN's named SQL statements (MySQL/MariaDB dialect). Format: see com.wm.app.tn.db.SQLStatements.
tnmv: 8.0

# --- 00-core
version.select: SELECT MajorVersion, MinorVersion FROM TNModelVersion
version.delete: DELETE FROM TNModelVersion
version.insert: INSERT INTO TNModelVersion (MajorVersion, MinorVersion) VALUES (?, ?)
db.table.version.select: SELECT Version FROM DBTableVersion WHERE ProductCode = ?

# --- 10-doc
# ---- 10-doc: documents (BizDoc and its content, attributes, relationships, activity log),
# ---- document types, attribute definitions, processing rules.

# -- one document (BDSingleDocOperations)
# accept/accerr: receiver, doc; only a pollable document of that receiver
bd.poll.accept: UPDATE BizDoc SET RoutingStatus = 'ACCEPTED', LastModified = CURRENT_TIMESTAMP(3)
	WHERE ReceiverID = ? AND DocID = ? AND RoutingStatus = 'POLLABLE'
bd.poll.accerr: UPDATE BizDoc SET RoutingStatus = 'ACCEPTED W/ ERRORS', LastModified = CURRENT_TIMESTAMP(3)
	WHERE ReceiverID = ? AND DocID = ? AND RoutingStatus = 'POLLABLE'
bd.poll.queue: UPDATE BizDoc SET RoutingStatus = 'POLLABLE', LastModified = CURRENT_TIMESTAMP(3) WHERE DocID = ?
bd.exists: SELECT DocID FROM BizDoc WHERE DocID = ?
archive.bd.exists: SELECT DocID FROM ARCHIVE_BizDoc WHERE DocID = ?
bd.unique.webm: SELECT DocID FROM BizDoc WHERE DocID = ?
# envelope columns read by BDSingleDocOperations.unpickleDocument
bd.select: SELECT DocTimestamp, DocTypeID, SenderID, ReceiverID, NativeID, GroupID, ConversationID,
	RoutingStatus, UserStatus, ReceiveSvc, OrigSenderID, OrigReceiverID, LastModified, Comments, RepeatNum
	FROM BizDoc WHERE DocID = ?
bd.archive.select: SELECT DocTimestamp, DocTypeID, SenderID, ReceiverID, NativeID, GroupID, ConversationID,
	RoutingStatus, UserStatus, ReceiveSvc, OrigSenderID, OrigReceiverID, LastModified, Comments, RepeatNum
	FROM ARCHIVE_BizDoc WHERE DocID = ?
# prefixes completed with "( ?, ... )"
bd.select.list: SELECT DocID, DocTimestamp, DocTypeID, SenderID, ReceiverID, NativeID, GroupID, ConversationID,
	RoutingStatus, UserStatus, ReceiveSvc, OrigSenderID, OrigReceiverID, LastModified, Comments, RepeatNum
	FROM BizDoc WHERE DocID IN
bd.archive.select.list: SELECT DocID, DocTimestamp, DocTypeID, SenderID, ReceiverID, NativeID, GroupID, ConversationID,
	RoutingStatus, UserStatus, ReceiveSvc, OrigSenderID, OrigReceiverID, LastModified, Comments, RepeatNum
	FROM ARCHIVE_BizDoc WHERE DocID IN
bd.insert: INSERT INTO BizDoc (DocID, DocTimestamp, DocTypeID, SenderID, ReceiverID, NativeID, GroupID,
	ConversationID, RoutingStatus, UserStatus, LastModified, ReceiveSvc, OrigSenderID, OrigReceiverID, Comments,
	RepeatNum, DateID, TimeID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)

# content: PartName, MimeType, StorageType, ContentLength, Content, PartIndex. The code cuts
# bd.select.(archive)content(.mysql) at "WHERE" and "ORDER BY" to add part filters, and the
# .mysql ones decrypt with the key bound first ("aes_decrypt(Content, ?)" exactly).
bd.select.content: SELECT PartName, MimeType, StorageType, ContentLength, Content, PartIndex
	FROM BizDocContent WHERE DocID = ? ORDER BY PartIndex
bd.select.content.mysql: SELECT PartName, MimeType, StorageType, ContentLength, aes_decrypt(Content, ?), PartIndex
	FROM BizDocContent WHERE DocID = ? ORDER BY PartIndex
bd.select.archivecontent: SELECT PartName, MimeType, StorageType, ContentLength, Content, PartIndex
	FROM ARCHIVE_BizDocContent WHERE DocID = ? ORDER BY PartIndex
bd.select.archivecontent.mysql: SELECT PartName, MimeType, StorageType, ContentLength, aes_decrypt(Content, ?), PartIndex
	FROM ARCHIVE_BizDocContent WHERE DocID = ? ORDER BY PartIndex
bd.select.contentpart: SELECT PartName, MimeType, StorageType, ContentLength, Content, PartIndex
	FROM BizDocContent WHERE DocID = ? AND PartName = ?
bd.select.contentpart.mysql: SELECT PartName, MimeType, StorageType, ContentLength, aes_decrypt(Content, ?), PartIndex
	FROM BizDocContent WHERE DocID = ? AND PartName = ?
bd.select.contentpart.bypartindex: SELECT PartName, MimeType, StorageType, ContentLength, Content, PartIndex
	FROM BizDocContent WHERE DocID = ? AND PartIndex = ?
bd.select.contentpart.bypartindex.mysql: SELECT PartName, MimeType, StorageType, ContentLength, aes_decrypt(Content, ?),
	PartIndex FROM BizDocContent WHERE DocID = ? AND PartIndex = ?
# several documents' content (prefixes completed with "( ?, ... ) ORDER BY bdc.DocID, bdc.PartIndex");
# with encryption the keys come from the session's temporary table filled per document.
bd.create.temptable.mysql: CREATE TEMPORARY TABLE IF NOT EXISTS tmp_BizDocKeys (DocID VARCHAR(24) NOT NULL PRIMARY KEY,
	DocKey VARCHAR(64))
bd.insert.temptable.mysql: REPLACE INTO tmp_BizDocKeys (DocID, DocKey) VALUES (?, ?)
bd.drop.temptable.mysql: DROP TEMPORARY TABLE tmp_BizDocKeys
bd.select.content.list: SELECT bdc.DocID, bdc.PartName, bdc.MimeType, bdc.StorageType, bdc.ContentLength, bdc.Content,
	bdc.PartIndex FROM BizDocContent bdc WHERE bdc.DocID IN
bd.select.content.list.mysql: SELECT bdc.DocID, bdc.PartName, bdc.MimeType, bdc.StorageType, bdc.ContentLength,
	aes_decrypt(bdc.Content, k.DocKey), bdc.PartIndex FROM BizDocContent bdc JOIN tmp_BizDocKeys k ON k.DocID = bdc.DocID
	WHERE bdc.DocID IN
bd.select.archivecontent.list: SELECT bdc.DocID, bdc.PartName, bdc.MimeType, bdc.StorageType, bdc.ContentLength,
	bdc.Content, bdc.PartIndex FROM ARCHIVE_BizDocContent bdc WHERE bdc.DocID IN
bd.select.archivecontent.list.mysql: SELECT bdc.DocID, bdc.PartName, bdc.MimeType, bdc.StorageType, bdc.ContentLength,
	aes_decrypt(bdc.Content, k.DocKey), bdc.PartIndex FROM ARCHIVE_BizDocContent bdc
	JOIN tmp_BizDocKeys k ON k.DocID = bdc.DocID WHERE bdc.DocID IN
# large (tspace) parts: count for one document (doc, storage type); documents having any (prefix)
bd.count.largeparts: SELECT COUNT(*) FROM BizDocContent WHERE DocID = ? AND StorageType = ?
bd.count.archivelargeparts: SELECT COUNT(*) FROM ARCHIVE_BizDocContent WHERE DocID = ? AND StorageType = ?
bd.count.largeparts.list: SELECT DISTINCT DocID FROM BizDocContent WHERE StorageType = 'tspace' AND DocID IN
bd.count.largeparts.list.mysql: SELECT DISTINCT DocID FROM BizDocContent WHERE StorageType = 'tspace' AND DocID IN
bd.count.archivelargeparts.list: SELECT DISTINCT DocID FROM ARCHIVE_BizDocContent WHERE StorageType = 'tspace'
	AND DocID IN
bd.count.archivelargeparts.list.mysql: SELECT DISTINCT DocID FROM ARCHIVE_BizDocContent WHERE StorageType = 'tspace'
	AND DocID IN
# DocID, PartName, MimeType, ContentLength, Content, StorageType, StorageRef, PartIndex; the .mysql
# ones take the key after the content
bd.insert.content: INSERT INTO BizDocContent (DocID, PartName, MimeType, ContentLength, Content, StorageType,
	StorageRef, PartIndex) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
bd.insert.content.mysql: INSERT INTO BizDocContent (DocID, PartName, MimeType, ContentLength, Content, StorageType,
	StorageRef, PartIndex) VALUES (?, ?, ?, ?, aes_encrypt(?, ?), ?, ?, ?)
bd.replace.content: UPDATE BizDocContent SET MimeType = ?, ContentLength = ?, Content = ?, StorageType = ?,
	StorageRef = ?, PartIndex = ? WHERE DocID = ? AND PartName = ?
bd.replace.content.mysql: UPDATE BizDocContent SET MimeType = ?, ContentLength = ?, Content = aes_encrypt(?, ?),
	StorageType = ?, StorageRef = ?, PartIndex = ? WHERE DocID = ? AND PartName = ?

# status, repeat count, envelope fields, comments
bd.status.both: UPDATE BizDoc SET RoutingStatus = ?, UserStatus = ?, LastModified = ? WHERE DocID = ?
bd.status.usronly: UPDATE BizDoc SET UserStatus = ?, LastModified = ? WHERE DocID = ?
bd.status.archiveusronly: UPDATE ARCHIVE_BizDoc SET UserStatus = ?, LastModified = ? WHERE DocID = ?
bd.status.sysonly: UPDATE BizDoc SET RoutingStatus = ?, LastModified = ? WHERE DocID = ?
bd.update.repeat: UPDATE BizDoc SET RepeatNum = ? WHERE DocID = ?
bd.update.repeat.resubmit: UPDATE BizDoc SET RepeatNum = RepeatNum + 1 WHERE DocID = ?
bd.update.convId: UPDATE BizDoc SET ConversationID = ? WHERE DocID = ?
bd.update.sysattrs: UPDATE BizDoc SET SenderID = ?, ReceiverID = ?, NativeID = ?, GroupID = ?, ConversationID = ?,
	RoutingStatus = ?, UserStatus = ?, LastModified = CURRENT_TIMESTAMP(3) WHERE DocID = ?
bd.update.comments: UPDATE BizDoc SET Comments = ? WHERE DocID = ?
bd.update.archivecomments: UPDATE ARCHIVE_BizDoc SET Comments = ? WHERE DocID = ?
# doc, doc: the comments with the time and user of their last change (a "Comments" log entry)
bd.select.comments: SELECT bd.Comments, al.EntryTimestamp, al.B2BUser FROM BizDoc bd
	LEFT JOIN ActivityLog al ON al.RelatedDocID = ? AND al.EntryClass = 'Comments'
	WHERE bd.DocID = ? ORDER BY al.EntryTimestamp DESC LIMIT 1
bd.select.comments.archive: SELECT bd.Comments, al.EntryTimestamp, al.B2BUser FROM ARCHIVE_BizDoc bd
	LEFT JOIN ARCHIVE_ActivityLog al ON al.RelatedDocID = ? AND al.EntryClass = 'Comments'
	WHERE bd.DocID = ? ORDER BY al.EntryTimestamp DESC LIMIT 1
# the statuses in use: those registered and those of stored documents
bd.unique.routestatus: SELECT Status FROM BizDocStatus WHERE StatusType = 'ROUTING'
	UNION SELECT DISTINCT RoutingStatus FROM BizDoc WHERE RoutingStatus IS NOT NULL ORDER BY 1
bd.unique.userstatus: SELECT Status FROM BizDocStatus WHERE StatusType = 'USER'
	UNION SELECT DISTINCT UserStatus FROM BizDoc WHERE UserStatus IS NOT NULL ORDER BY 1
bd.insert.unique.routingstatus: INSERT IGNORE INTO BizDocStatus (StatusType, Status) VALUES ('ROUTING', ?)
bd.insert.unique.userstatus: INSERT IGNORE INTO BizDocStatus (StatusType, Status) VALUES ('USER', ?)
# 1 when the EDI module's EDIStatus table has the column TimeCreated
bd.edistatus.column.check: SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE()
	AND TABLE_NAME = 'EDIStatus' AND COLUMN_NAME = 'TimeCreated'

# -- several documents (BDMultiDocOperations)
# (doc, doc, routing status, routing status, user status, user status, type, type): null matches all
bd.select.ids.filter: SELECT DocID FROM BizDoc WHERE (? IS NULL OR DocID = ?) AND (? IS NULL OR RoutingStatus = ?)
	AND (? IS NULL OR UserStatus = ?) AND (? IS NULL OR DocTypeID = ?)
bd.delete.content: DELETE FROM BizDocContent WHERE DocID = ?
bd.delete: DELETE FROM BizDoc WHERE DocID = ?
bd.poll.select: SELECT DocID FROM BizDoc WHERE ReceiverID = ? AND RoutingStatus = 'POLLABLE' ORDER BY DocTimestamp
bd.select.group: SELECT DocID FROM BizDoc WHERE GroupID = ? ORDER BY DocTimestamp
# other documents with the same native ID and: -, sender, sender and receiver, sender and type
bd.unique.d: SELECT DocID FROM BizDoc WHERE NativeID = ? AND DocID <> ?
bd.unique.ds: SELECT DocID FROM BizDoc WHERE NativeID = ? AND SenderID = ? AND DocID <> ?
bd.unique.dsr: SELECT DocID FROM BizDoc WHERE NativeID = ? AND SenderID = ? AND ReceiverID = ? AND DocID <> ?
bd.unique.dst: SELECT DocID FROM BizDoc WHERE NativeID = ? AND SenderID = ? AND DocTypeID = ? AND DocID <> ?
# SimpleDocQuery: its VISIBLE_COLS, then " WHERE ..." on the alias bd; attribute conditions in EXISTS (... AND a.x = ..)
bd.query: SELECT bd.DocID, bd.DocTimestamp, bd.DocTypeID, bd.SenderID, bd.ReceiverID, bd.NativeID, bd.GroupID,
	bd.ConversationID, bd.RoutingStatus, bd.UserStatus, bd.LastModified FROM BizDoc bd
bd.query.attribute: SELECT 1 FROM BizDocAttribute a WHERE a.DocID = bd.DocID
# the value of one attribute of the row's document (its AttributeID appended), as a column of the row
bd.query.attribute.value: SELECT COALESCE(a.StringValue, a.NumberValue, a.DateValue) FROM BizDocAttribute a
	WHERE a.DocID = bd.DocID AND a.AttributeID =
bd.query.attribute.list: SELECT GROUP_CONCAT(COALESCE(a.StringValue, a.NumberValue, a.DateValue) ORDER BY a.ArrayIndex)
	FROM BizDocArrayAttribute a WHERE a.DocID = bd.DocID AND a.AttributeID =
bdrel.insert: INSERT INTO BizDocRelationship (DocID, RelatedDocID, Relationship) VALUES (?, ?, ?)
bdrel.select: SELECT DocID, RelatedDocID, Relationship FROM BizDocRelationship WHERE DocID = ? OR RelatedDocID = ?
bdrel.delete: DELETE FROM BizDocRelationship WHERE DocID = ? OR RelatedDocID = ?

# -- attribute values of documents (BDDocAttributeOperations)
bdda.select: SELECT AttributeID, StringValue, NumberValue, DateValue FROM BizDocAttribute WHERE DocID = ?
bdda.archive.select: SELECT AttributeID, StringValue, NumberValue, DateValue FROM ARCHIVE_BizDocAttribute WHERE DocID = ?
bdda.select.list: SELECT DocID, AttributeID, StringValue, NumberValue, DateValue FROM BizDocAttribute WHERE DocID IN
bdda.archive.select.list: SELECT DocID, AttributeID, StringValue, NumberValue, DateValue FROM ARCHIVE_BizDocAttribute
	WHERE DocID IN
bdda.insert: INSERT INTO BizDocAttribute (DocID, AttributeID, StringValue, NumberValue, DateValue) VALUES (?, ?, ?, ?, ?)
bdda.delete: DELETE FROM BizDocAttribute WHERE DocID = ?
# (doc, attribute): the stored value, single or list
bdda.delete.attribute: DELETE ba, aa FROM (SELECT ? AS DocID, ? AS AttributeID) x
	LEFT JOIN BizDocAttribute ba ON ba.DocID = x.DocID AND ba.AttributeID = x.AttributeID
	LEFT JOIN BizDocArrayAttribute aa ON aa.DocID = x.DocID AND aa.AttributeID = x.AttributeID
# list elements grouped by attribute, in order (ArrayIndex -1: empty list)
bdaa.select: SELECT AttributeID, ArrayIndex, StringValue, NumberValue, DateValue FROM BizDocArrayAttribute
	WHERE DocID = ? ORDER BY AttributeID, ArrayIndex
bdaa.archive.select: SELECT AttributeID, ArrayIndex, StringValue, NumberValue, DateValue FROM ARCHIVE_BizDocArrayAttribute
	WHERE DocID = ? ORDER BY AttributeID, ArrayIndex
bdaa.select.list: SELECT DocID, AttributeID, ArrayIndex, StringValue, NumberValue, DateValue FROM BizDocArrayAttribute
	WHERE DocID IN
bdaa.archive.select.list: SELECT DocID, AttributeID, ArrayIndex, StringValue, NumberValue, DateValue
	FROM ARCHIVE_BizDocArrayAttribute WHERE DocID IN
bdaa.insert: INSERT INTO BizDocArrayAttribute (DocID, AttributeID, ArrayIndex, StringValue, NumberValue, DateValue)
	VALUES (?, ?, ?, ?, ?, ?)
bdaa.delete: DELETE FROM BizDocArrayAttribute WHERE DocID = ?

# -- attribute definitions (BDAttributeOperations): system attributes are kept out of the caches
bda.select.all: SELECT AttributeID, AttributeName, AttributeDescription, AttributeType, LastModified, Deleted, Persist
	FROM bizdocattributedef WHERE IsSystem = 0
bda.select.all.del: SELECT AttributeID, AttributeName, AttributeDescription, AttributeType, LastModified, Deleted, Persist
	FROM bizdocattributedef WHERE Deleted = ? AND IsSystem = 0
bda.select.allSystemAttributes: SELECT AttributeID, AttributeName, AttributeDescription, AttributeType, LastModified,
	Deleted, Persist FROM bizdocattributedef WHERE IsSystem = 1
bda.insert: INSERT INTO bizdocattributedef (AttributeID, AttributeName, AttributeDescription, AttributeType,
	LastModified, Deleted, Persist, IsSystem) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
bda.update: UPDATE bizdocattributedef SET AttributeName = ?, AttributeDescription = ?, AttributeType = ?,
	LastModified = ?, Deleted = ?, Persist = ?, IsSystem = ? WHERE AttributeID = ?

# -- document types (BDTypeOperations, BDTypeAttributeOperations, BDTypeQuery)
bdt.select.all: SELECT TypeID, TypeName, TypeData, Deleted, LastModified FROM BizDocTypeDef
bdt.insert: INSERT INTO BizDocTypeDef (TypeID, TypeName, TypeDescription, TypeData, Deleted, LastModified)
	VALUES (?, ?, ?, ?, ?, ?)
bdt.update: UPDATE BizDocTypeDef SET TypeName = ?, TypeDescription = ?, TypeData = ?, Deleted = ?, LastModified = ?
	WHERE TypeID = ?
bdt.delete: DELETE FROM BizDocTypeDef WHERE TypeID = ?
bdt.docs.exist: SELECT COUNT(*) FROM BizDoc WHERE DocTypeID = ?
# completed with " WHERE <name search>"
bdt.select.ids: SELECT TypeID, Deleted FROM BizDocTypeDef
# BDTypeQuery.VISIBLE_COLS, then " WHERE ..." and " ORDER BY TypeName"
bdt.query: SELECT TypeID, TypeName, TypeDescription, Deleted, LastModified FROM BizDocTypeDef
# the types that DLS rules (naming them or all types) open to roles; completed with "(?, ...)" of role names
bdt.select.dls: SELECT DISTINCT t.TypeID FROM BizDocTypeDef t JOIN DLSRule r ON r.AllDocTypes = 1
	OR EXISTS (SELECT 1 FROM DLSRuleDocType dd WHERE dd.RuleID = r.RuleID AND dd.TypeID = t.TypeID)
	JOIN DLSRuleRole dr ON dr.RuleID = r.RuleID WHERE dr.RoleName IN
bdta.insert: INSERT INTO BizDocTypeAttribute (TypeID, AttributeID) VALUES (?, ?)
bdta.delete: DELETE FROM BizDocTypeAttribute WHERE TypeID = ?
bdta.select.types: SELECT TypeID FROM BizDocTypeAttribute WHERE AttributeID = ?
# TNAssetDependency: the types (ID, name) that extract the attribute (ID, name)
asset.depend.attr.type: SELECT DISTINCT t.TypeID, t.TypeName FROM BizDocTypeDef t
	JOIN BizDocTypeAttribute ta ON ta.TypeID = t.TypeID JOIN bizdocattributedef a ON a.AttributeID = ta.AttributeID
	WHERE a.AttributeID = ? OR a.AttributeName = ?

# -- activity log (EventOperations, EventQuery, BDErrorOperations)
# EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedDocID, RelatedPartnerID,
# RelatedInstanceID, RelatedStepID, B2BUser, ActivityLogID, RelatedDocTypeID, RelatedProcRuleID
event.insert: INSERT INTO ActivityLog (EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedDocID,
	RelatedPartnerID, RelatedInstanceID, RelatedStepID, B2BUser, ActivityLogID, RelatedDocTypeID, RelatedProcRuleID)
	VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
event.archiveinsert: INSERT INTO ARCHIVE_ActivityLog (EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage,
	RelatedDocID, RelatedPartnerID, RelatedInstanceID, RelatedStepID, B2BUser, ActivityLogID, RelatedDocTypeID,
	RelatedProcRuleID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
# EventQuery.VISIBLE_COLS, then " WHERE ..." and " ORDER BY EntryTimestamp DESC"
event.query: SELECT EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedDocID, RelatedPartnerID,
	RelatedInstanceID, RelatedStepID, B2BUser, ActivityLogID, RelatedDocTypeID, RelatedProcRuleID FROM ActivityLog
event.delete: DELETE FROM ActivityLog
# a document's entries: EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedPartnerID, B2BUser
bderr.select: SELECT EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedPartnerID, B2BUser
	FROM ActivityLog WHERE RelatedDocID = ? ORDER BY EntryTimestamp, ActivityLogID
bderr.archive.select: SELECT EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage, RelatedPartnerID, B2BUser
	FROM ARCHIVE_ActivityLog WHERE RelatedDocID = ? ORDER BY EntryTimestamp, ActivityLogID
bderr.select.list: SELECT RelatedDocID, EntryTimestamp, EntryType, EntryClass, BriefMessage, FullMessage,
	RelatedPartnerID, B2BUser FROM ActivityLog WHERE RelatedDocID IN
# a transaction's (document's) entries with the names of their partners, oldest first
bd.select.activity.log: SELECT al.ActivityLogID, al.EntryTimestamp, al.EntryType, al.EntryClass, al.BriefMessage,
	al.FullMessage, al.RelatedDocID, al.B2BUser, al.RelatedPartnerID, p.CorporationName, p.OrgUnitName
	FROM ActivityLog al LEFT JOIN Partner p ON p.PartnerID = al.RelatedPartnerID
	WHERE al.RelatedDocID = ? ORDER BY al.EntryTimestamp, al.ActivityLogID
bderr.delete: DELETE FROM ActivityLog WHERE RelatedDocID = ?

# -- processing rules (RROperations)
rr.select.all: SELECT RuleID, RuleIndex, RuleData FROM processingrule ORDER BY RuleIndex
rr.select.byname: SELECT RuleID, RuleIndex, RuleData FROM processingrule WHERE RuleName LIKE ? ORDER BY RuleIndex
rr.select.ids: SELECT RuleID FROM processingrule ORDER BY RuleIndex
rr.insert: INSERT INTO processingrule (RuleID, RuleName, RuleIndex, RuleData, Disabled, LastModified)
	VALUES (?, ?, ?, ?, ?, ?)
rr.update: UPDATE processingrule SET RuleName = ?, RuleData = ?, Disabled = ?, LastModified = ? WHERE RuleID = ?
rr.update.status: UPDATE processingrule SET RuleData = ?, Disabled = ?, LastModified = ? WHERE RuleID = ?
rr.update.index: UPDATE processingrule SET RuleIndex = ? WHERE RuleID = ?
rr.delete: DELETE FROM processingrule WHERE RuleID = ?
rr.delete.all: DELETE FROM processingrule
rr.changeid.select: SELECT ChangeID FROM ProcessingRuleList
rr.changeid.update: UPDATE ProcessingRuleList SET ChangeID = ?
rr.changeid.insert: INSERT INTO ProcessingRuleList (ChangeID) VALUES (?)

# --- 20-profile
# 20-profile: partner profiles, IDs, contacts, addresses, destinations, binaries,
# extended fields, field dictionary, profile groups, partner users, lookup types.

# --- Partner (corporation) and Remote
pro.insert.corp: INSERT INTO Partner (PartnerID, CorporationName, OrgUnitName, Deleted, Type, Status, Substatus, Self,
  TNVersion, B2BcomMember, PreferredLocale, RoutingOff, LastModified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
pro.updt.corp: UPDATE Partner SET CorporationName = ?, OrgUnitName = ?, Deleted = ?, Type = ?, Status = ?, Substatus = ?,
  Self = ?, TNVersion = ?, B2BcomMember = ?, PreferredLocale = ?, RoutingOff = ? WHERE PartnerID = ?
pro.select.corp: SELECT PartnerID, CorporationName, OrgUnitName, Deleted, Type, COALESCE(Status, ''), Self, TNVersion,
  B2BcomMember, PreferredLocale, RoutingOff, Substatus FROM Partner WHERE PartnerID = ?
pro.count.corp: SELECT COUNT(*) FROM Partner WHERE PartnerID = ?
pro.count.corp.delete: SELECT COUNT(*) FROM Partner WHERE PartnerID = ? AND Deleted = ?
pro.updt.deleted: UPDATE Partner SET Deleted = ? WHERE PartnerID = ?
pro.updt.status: UPDATE Partner SET Status = ? WHERE PartnerID = ?
pro.updt.substatus: UPDATE Partner SET Substatus = ? WHERE PartnerID = ?
pro.routing.update: UPDATE Partner SET RoutingOff = ? WHERE PartnerID = ?
pro.updt.lastmodified: UPDATE Partner SET LastModified = ? WHERE PartnerID = ?
pro.select.hostid: SELECT PartnerID FROM Partner WHERE Self = ? AND Deleted = 0
pro.select.pIds.by.delstatus: SELECT PartnerID FROM Partner WHERE Deleted = ?
# name lookups prefer undeleted partners; without org unit matches only partners without one
pro.id.select.corpname: SELECT PartnerID FROM Partner WHERE CorporationName = ? AND COALESCE(TRIM(OrgUnitName), '') = ''
  ORDER BY Deleted, PartnerID
pro.id.select.corpname.orgunitname: SELECT PartnerID FROM Partner WHERE CorporationName = ? AND OrgUnitName = ?
  ORDER BY Deleted, PartnerID
# ProfileQuery completes it with WHERE ... ORDER BY
pro.query: SELECT p.PartnerID, p.CorporationName, p.OrgUnitName, p.Type, p.Status, p.Self, p.Deleted FROM Partner p

pro.insert.remote: INSERT INTO Remote (PartnerID, Certificate, CACertificate, RemoteStatus, PreferredProtocol, PollingFrequency,
  DeliveryMaxRetries, DeliveryRetryWait, PollingProtocol, PrivateKey, RetryFactor, DeliveryQueue)
  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
pro.updt.remote: UPDATE Remote SET Certificate = ?, CACertificate = ?, RemoteStatus = ?, PreferredProtocol = ?, PollingFrequency = ?,
  DeliveryMaxRetries = ?, DeliveryRetryWait = ?, PollingProtocol = ?, PrivateKey = ?, RetryFactor = ?, DeliveryQueue = ?
  WHERE PartnerID = ?
pro.select.remote: SELECT RemoteStatus, PreferredProtocol, PollingFrequency, Certificate, CACertificate, PrivateKey,
  DeliveryMaxRetries, DeliveryRetryWait, PollingProtocol, RetryFactor, DeliveryQueue FROM Remote WHERE PartnerID = ?
pro.count.remote: SELECT COUNT(*) FROM Remote WHERE PartnerID = ?
pro.updt.remotestatus: UPDATE Remote SET RemoteStatus = ? WHERE PartnerID = ?
pro.del.remote: DELETE FROM Remote WHERE PartnerID = ?
pro.select.pollfreqs: SELECT r.PartnerID, r.PollingFrequency FROM Remote r JOIN Partner p ON p.PartnerID = r.PartnerID
  WHERE p.Deleted = 0

# --- Summaries (ProfileSummaryOps)
pro.select.summaries: SELECT p.PartnerID, p.CorporationName, p.OrgUnitName, p.Deleted, p.Type, p.Status, p.Self, p.RoutingOff,
  p.Substatus, r.RemoteStatus, r.PreferredProtocol, r.DeliveryMaxRetries, r.DeliveryRetryWait, r.RetryFactor
  FROM Partner p LEFT JOIN Remote r ON r.PartnerID = p.PartnerID ORDER BY p.CorporationName, p.OrgUnitName
pro.select.summaries.deleted: SELECT p.PartnerID, p.CorporationName, p.OrgUnitName, p.Deleted, p.Type, p.Status, p.Self,
  p.RoutingOff, p.Substatus, r.RemoteStatus, r.PreferredProtocol, r.DeliveryMaxRetries, r.DeliveryRetryWait, r.RetryFactor
  FROM Partner p LEFT JOIN Remote r ON r.PartnerID = p.PartnerID WHERE p.Deleted = ? ORDER BY p.CorporationName, p.OrgUnitName
pro.select.summary: SELECT p.PartnerID, p.CorporationName, p.OrgUnitName, p.Deleted, p.Type, p.Status, p.Self, p.RoutingOff,
  p.Substatus, r.RemoteStatus, r.PreferredProtocol, r.DeliveryMaxRetries, r.DeliveryRetryWait, r.RetryFactor
  FROM Partner p LEFT JOIN Remote r ON r.PartnerID = p.PartnerID WHERE p.PartnerID = ?
pro.select.sorted.ids: SELECT InternalID FROM PartnerID WHERE IDType = ? ORDER BY ExternalID
# partners besides the enterprise's own (Self = ?, Deleted = ?); the Unknown partner is not one
pro.count.partners: SELECT COUNT(*) FROM Partner WHERE Self = ? AND Deleted = ? AND PartnerID <> '000000000000000000000000'
pro.select.logos: SELECT PartnerID, BinaryData FROM PartnerBinary WHERE BinaryType = ?

# --- External IDs (PartnerID)
pro.insert.id: INSERT INTO PartnerID (ExternalID, IDType, InternalID, PartnerIDID, SequenceNumber) VALUES (?, ?, ?, ?, ?)
pro.updt.id: UPDATE PartnerID SET ExternalID = ?, IDType = ?, InternalID = ?, SequenceNumber = ? WHERE PartnerIDID = ?
pro.del.id: DELETE FROM PartnerID WHERE PartnerIDID = ?
pro.del.partner.ids: DELETE FROM PartnerID WHERE InternalID = ?
pro.select.ids: SELECT ExternalID, IDType, InternalID, PartnerIDID, SequenceNumber FROM PartnerID WHERE InternalID = ?
  ORDER BY SequenceNumber, PartnerIDID
pro.select.id: SELECT ExternalID, IDType, InternalID, PartnerIDID, SequenceNumber FROM PartnerID
  WHERE InternalID = ? AND IDType = ? ORDER BY SequenceNumber, PartnerIDID
pro.select.intid: SELECT i.InternalID FROM PartnerID i LEFT JOIN Partner p ON p.PartnerID = i.InternalID
  WHERE i.ExternalID = ? AND i.IDType = ? AND COALESCE(p.Deleted, 0) = ?
pro.select.extid: SELECT ExternalID FROM PartnerID WHERE InternalID = ? AND IDType = ? ORDER BY SequenceNumber, PartnerIDID
pro.select.id.map: SELECT ExternalID, InternalID FROM PartnerID WHERE IDType = ?
pro.select.intidByIdKey: SELECT InternalID FROM PartnerID WHERE PartnerIDID = ?
pro.select.idTypeByIdKey: SELECT IDType FROM PartnerID WHERE PartnerIDID = ?
pro.count.any.id: SELECT COUNT(*) FROM PartnerID WHERE InternalID = ?
pro.count.id: SELECT COUNT(*) FROM PartnerID WHERE ExternalID = ? AND IDType = ?
pro.count.id.partners: SELECT COUNT(*) FROM PartnerID WHERE ExternalID = ? AND IDType = ? AND InternalID <> ?
pro.count.id.allPartnersInclSelf: SELECT COUNT(*) FROM PartnerID WHERE ExternalID = ? AND IDType = ? AND PartnerIDID <> ?
pro.count.id.type.partner: SELECT COUNT(*) FROM PartnerID WHERE InternalID = ? AND IDType = ?

# --- Contacts (shared through PartnerContact)
pro.insert.contact: INSERT INTO Contact (ContactID, Surname, GivenName, Role, SequenceNumber, EmailAddress, TelNumber,
  TelExtension, FaxNumber, PagerNumber, Type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
pro.updt.contact: UPDATE Contact SET Surname = ?, GivenName = ?, Role = ?, SequenceNumber = ?, EmailAddress = ?, TelNumber = ?,
  TelExtension = ?, FaxNumber = ?, PagerNumber = ?, Type = ? WHERE ContactID = ?
pro.del.contact: DELETE FROM Contact WHERE ContactID = ?
pro.select.contact: SELECT ContactID, Surname, GivenName, Role, SequenceNumber, EmailAddress, TelNumber, TelExtension,
  FaxNumber, PagerNumber, Type FROM Contact WHERE ContactID = ?
pro.select.contacts: SELECT c.ContactID, c.Surname, c.GivenName, c.Role, c.SequenceNumber, c.EmailAddress, c.TelNumber,
  c.TelExtension, c.FaxNumber, c.PagerNumber, c.Type FROM Contact c JOIN PartnerContact pc ON pc.ContactID = c.ContactID
  WHERE pc.PartnerID = ? ORDER BY c.SequenceNumber, c.ContactID
# the contact type given by its description (or its code)
pro.select.typeofcontact: SELECT c.ContactID, c.Surname, c.GivenName, c.Role, c.SequenceNumber, c.EmailAddress, c.TelNumber,
  c.TelExtension, c.FaxNumber, c.PagerNumber, c.Type FROM Contact c JOIN PartnerContact pc ON pc.ContactID = c.ContactID
  LEFT JOIN ContactType ct ON ct.Type = c.Type
  WHERE pc.PartnerID = ? AND ? IN (ct.Description, CAST(c.Type AS CHAR)) ORDER BY c.SequenceNumber, c.ContactID
pro.select.contactIDs: SELECT ContactID FROM PartnerContact WHERE PartnerID = ?
pro.insert.ptnrcnt: INSERT INTO PartnerContact (PartnerID, ContactID) VALUES (?, ?) ON DUPLICATE KEY UPDATE ContactID = ContactID
pro.del.cntMapping: DELETE FROM PartnerContact WHERE PartnerID = ? AND ContactID = ?
pro.del.all.cntMapping: DELETE FROM PartnerContact WHERE ContactID = ?
pro.count.contact: SELECT COUNT(*) FROM PartnerContact WHERE PartnerID = ? AND ContactID = ?
pro.count.ptnrContact: SELECT COUNT(*) FROM PartnerContact WHERE ContactID = ?
pro.count.from.Contact: SELECT COUNT(*) FROM Contact WHERE ContactID = ?
pro.all.ptnrId.Contact: SELECT PartnerID FROM PartnerContact WHERE ContactID = ?
search.contacts.keyword: SELECT c.ContactID, c.Surname, c.GivenName, c.Role AS RoleDescription, c.SequenceNumber, c.EmailAddress,
  c.TelNumber, c.TelExtension, c.FaxNumber, c.PagerNumber, c.Type, ct.Description, a.AddressID, a.AddressLine1,
  a.AddressLine2, a.AddressLine3, a.City, a.State_Province, a.Zip_PostalCode, a.Country
  FROM Contact c LEFT JOIN ContactType ct ON ct.Type = c.Type LEFT JOIN Address a ON a.ContactID = c.ContactID
  WHERE c.Surname LIKE ? OR c.GivenName LIKE ? OR c.Role LIKE ? OR c.EmailAddress LIKE ? OR c.TelNumber LIKE ?
  OR c.FaxNumber LIKE ? OR c.PagerNumber LIKE ? OR ct.Description LIKE ? ORDER BY c.Surname, c.GivenName, c.ContactID

# --- Addresses (contact addresses by ContactID, corporate ones through PartnerAddress)
pro.insert.addr: INSERT INTO Address (AddressID, ContactID, AddressLine1, AddressLine2, AddressLine3, City, State_Province,
  Zip_PostalCode, Country, SequenceNumber) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
pro.updt.address: UPDATE Address SET ContactID = ?, AddressLine1 = ?, AddressLine2 = ?, AddressLine3 = ?, City = ?,
  State_Province = ?, Zip_PostalCode = ?, Country = ?, SequenceNumber = ? WHERE AddressID = ?
pro.del.address: DELETE FROM Address WHERE AddressID = ?
pro.select.corpaddr: SELECT a.AddressID, a.AddressLine1, a.AddressLine2, a.AddressLine3, a.City, a.State_Province,
  a.Zip_PostalCode, a.Country, a.SequenceNumber FROM Address a JOIN PartnerAddress pa ON pa.AddressID = a.AddressID
  WHERE pa.PartnerID = ? ORDER BY a.SequenceNumber, a.AddressID
pro.select.corpaddr.byID: SELECT AddressID, AddressLine1, AddressLine2, AddressLine3, City, State_Province, Zip_PostalCode,
  Country, SequenceNumber FROM Address WHERE AddressID = ?
pro.select.contactaddr: SELECT AddressID, ContactID, AddressLine1, AddressLine2, AddressLine3, City, State_Province,
  Zip_PostalCode, Country, SequenceNumber FROM Address WHERE ContactID = ? ORDER BY SequenceNumber, AddressID
pro.select.addressIDs: SELECT AddressID FROM PartnerAddress WHERE PartnerID = ?
pro.insert.ptnraddr: INSERT INTO PartnerAddress (PartnerID, AddressID) VALUES (?, ?) ON DUPLICATE KEY UPDATE AddressID = AddressID
pro.del.addrMapping.partneridNotNull: DELETE FROM PartnerAddress WHERE PartnerID = ? AND AddressID = ?
pro.del.addrMapping.partneridNull: DELETE FROM PartnerAddress WHERE AddressID = ?
pro.count.addr: SELECT COUNT(*) FROM Address WHERE AddressID = ?
pro.count.corpaddr: SELECT COUNT(*) FROM PartnerAddress WHERE PartnerID = ?
pro.count.contaddr: SELECT COUNT(*) FROM Address WHERE ContactID = ?
pro.count.ptnrAddress: SELECT COUNT(*) FROM PartnerAddress WHERE AddressID = ?
pro.all.ptnrId.Address: SELECT PartnerID FROM PartnerAddress WHERE AddressID = ?
search.addresses.keyword: SELECT AddressID, ContactID, AddressLine1, AddressLine2, AddressLine3, City, State_Province,
  Zip_PostalCode, Country, SequenceNumber FROM Address
  WHERE CONCAT_WS(' ', AddressLine1, AddressLine2, AddressLine3) LIKE ? OR City LIKE ? OR State_Province LIKE ?
  OR CONCAT_WS(' ', Zip_PostalCode, Country) LIKE ? ORDER BY AddressLine1, City, AddressID

# --- Destinations (shared through PartnerDestination)
pro.insert.destination: INSERT INTO Destination (Protocol, PrimaryAddr, Host, Port, Location, UserName, Password, CustomData,
  DestinationID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
pro.updt.destination: UPDATE Destination SET Host = ?, Port = ?, Location = ?, UserName = ?, Password = ?, Protocol = ?,
  PrimaryAddr = ?, CustomData = ? WHERE DestinationID = ?
pro.del.destination: DELETE FROM Destination WHERE DestinationID = ?
pro.select.destinations: SELECT d.Protocol, d.PrimaryAddr, d.Host, d.Port, d.Location, d.UserName, d.Password, d.CustomData,
  d.DestinationID FROM Destination d JOIN PartnerDestination pd ON pd.DestinationID = d.DestinationID
  WHERE pd.PartnerID = ? ORDER BY d.PrimaryAddr DESC, d.Protocol, d.DestinationID
pro.select.protocol.destinations: SELECT d.Protocol, d.PrimaryAddr, d.Host, d.Port, d.Location, d.UserName, d.Password,
  d.CustomData, d.DestinationID FROM Destination d JOIN PartnerDestination pd ON pd.DestinationID = d.DestinationID
  WHERE pd.PartnerID = ? AND d.Protocol = ? ORDER BY d.PrimaryAddr DESC, d.DestinationID
pro.select.destIDs: SELECT DestinationID FROM PartnerDestination WHERE PartnerID = ?
# destinations of the partner whose password the password manager keeps and no other partner uses
pro.select.pwhandle.destinations: SELECT d.DestinationID FROM Destination d
  JOIN PartnerDestination pd ON pd.DestinationID = d.DestinationID WHERE pd.PartnerID = ? AND d.Password = 'HANDLE'
  AND NOT EXISTS (SELECT 1 FROM PartnerDestination o WHERE o.DestinationID = d.DestinationID AND o.PartnerID <> pd.PartnerID)
pro.insert.ptnrdest: INSERT INTO PartnerDestination (PartnerID, DestinationID) VALUES (?, ?)
  ON DUPLICATE KEY UPDATE DestinationID = DestinationID
pro.del.DestMapping: DELETE FROM PartnerDestination WHERE PartnerID = ? AND DestinationID = ?
pro.del.ptnrDestMapping: DELETE FROM PartnerDestination WHERE DestinationID = ?
pro.count.destination: SELECT COUNT(*) FROM Destination d JOIN PartnerDestination pd ON pd.DestinationID = d.DestinationID
  WHERE pd.PartnerID = ? AND d.Protocol = ? AND d.PrimaryAddr = ?
pro.count.destination.id: SELECT COUNT(*) FROM Destination WHERE DestinationID = ?
pro.count.destination.protocol: SELECT COUNT(*) FROM Destination WHERE Protocol = ?
pro.count.ptnrDestination: SELECT COUNT(*) FROM PartnerDestination WHERE DestinationID = ?
pro.all.ptnrId.Destination: SELECT PartnerID FROM PartnerDestination WHERE DestinationID = ?
# reusability search: PrimaryAddr, protocol (exact or a "NAME - %" pattern), keyword(s)
search.destinations.keyword: SELECT Protocol, PrimaryAddr, Host, Port, Location, UserName, Password, CustomData, DestinationID
  FROM Destination WHERE PrimaryAddr = ? AND Protocol LIKE ? AND (Host LIKE ? OR Location LIKE ? OR UserName LIKE ?)
  ORDER BY Protocol, Host, DestinationID
search.destinations.ediintsimpledelivery: SELECT Protocol, PrimaryAddr, Host, Port, Location, UserName, Password, CustomData,
  DestinationID FROM Destination WHERE PrimaryAddr = ? AND Protocol = ?
  AND CONCAT_WS(' ', Host, Port, Location, UserName) LIKE ? ORDER BY Host, DestinationID
search.destinations.webservice: SELECT Protocol, PrimaryAddr, Host, Port, Location, UserName, Password, CustomData,
  DestinationID FROM Destination WHERE PrimaryAddr = ? AND Protocol LIKE ?
  AND CONCAT_WS(' ', Host, Port, Location, UserName) LIKE ? ORDER BY Protocol, Host, DestinationID
search.destinations.all: SELECT Protocol, PrimaryAddr, Host, Port, Location, UserName, Password, CustomData, DestinationID
  FROM Destination ORDER BY Protocol, Host, DestinationID

# --- The (non-deleted) partners using a contact, address or destination: "partner.count." + entity
partner.count.Contact: SELECT p.CorporationName, p.OrgUnitName FROM Partner p JOIN PartnerContact m ON m.PartnerID = p.PartnerID
  WHERE m.ContactID = ? AND p.Deleted = 0 ORDER BY p.CorporationName, p.OrgUnitName
partner.count.Address: SELECT p.CorporationName, p.OrgUnitName FROM Partner p JOIN PartnerAddress m ON m.PartnerID = p.PartnerID
  WHERE m.AddressID = ? AND p.Deleted = 0 ORDER BY p.CorporationName, p.OrgUnitName
partner.count.Destination: SELECT p.CorporationName, p.OrgUnitName FROM Partner p
  JOIN PartnerDestination m ON m.PartnerID = p.PartnerID WHERE m.DestinationID = ? AND p.Deleted = 0
  ORDER BY p.CorporationName, p.OrgUnitName

# --- Partner binaries
pro.insert.binary: INSERT INTO PartnerBinary (PartnerID, BinaryType, BinaryData) VALUES (?, ?, ?)
pro.updt.binary: UPDATE PartnerBinary SET BinaryData = ? WHERE PartnerID = ? AND BinaryType = ?
pro.del.binary: DELETE FROM PartnerBinary WHERE PartnerID = ? AND BinaryType = ?
pro.del.partner.binaries: DELETE FROM PartnerBinary WHERE PartnerID = ?
pro.select.binary: SELECT BinaryData FROM PartnerBinary WHERE PartnerID = ? AND BinaryType = ?
pro.count.binary: SELECT COUNT(*) FROM PartnerBinary WHERE PartnerID = ? AND BinaryType = ?

# --- Extended field values (PartnerProfileField)
pro.insert.extfld: INSERT INTO PartnerProfileField (PartnerID, ProfileFieldID, Value) VALUES (?, ?, ?)
pro.updt.extfld: UPDATE PartnerProfileField SET Value = ? WHERE PartnerID = ? AND ProfileFieldID = ?
pro.select.partner.extflds: SELECT ProfileFieldID, Value FROM PartnerProfileField WHERE PartnerID = ? ORDER BY ProfileFieldID
pro.select.partner.extflds.group: SELECT v.ProfileFieldID, v.Value FROM PartnerProfileField v
  JOIN ProfileField f ON f.ProfileFieldID = v.ProfileFieldID WHERE v.PartnerID = ? AND f.GroupID = ? ORDER BY f.Name
pro.del.partner.extflds: DELETE FROM PartnerProfileField WHERE PartnerID = ?
pro.partnerProfileField.exists: SELECT ProfileFieldID FROM PartnerProfileField WHERE ProfileFieldID = ? LIMIT 1

# --- Field dictionary (ProfileField); selects: ID, Name, Tbl, Col, Registration, Required, MaxLength,
#     GroupID, DataType, Description, Displayable, ValidValues, DefaultValue, Deleted. Extended = no ProfileTbl.
pro.insert.flddef: INSERT INTO ProfileField (ProfileFieldID, Name, Registration, Required, DataType, ValidValues, DefaultValue,
  ProfileTbl, ProfileCol, Deleted, GroupID, MaxLength, Description, Displayable) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
pro.updt.flddef: UPDATE ProfileField SET Name = ?, Registration = ?, Required = ?, DataType = ?, ValidValues = ?,
  DefaultValue = ?, ProfileTbl = ?, ProfileCol = ?, Deleted = ?, GroupID = ?, MaxLength = ?, Description = ?
  WHERE ProfileFieldID = ?
pro.del.flddef: DELETE FROM ProfileField WHERE ProfileFieldID = ?
pro.select.extflddefs: SELECT ProfileFieldID, Name, ProfileTbl, ProfileCol, Registration, Required, MaxLength, GroupID, DataType,
  Description, Displayable, ValidValues, DefaultValue, Deleted FROM ProfileField
  WHERE GroupID = ? AND Deleted = ? AND COALESCE(ProfileTbl, '') = '' ORDER BY Name
pro.select.stdflddefs: SELECT ProfileFieldID, Name, ProfileTbl, ProfileCol, Registration, Required, MaxLength, GroupID, DataType,
  Description, Displayable, ValidValues, DefaultValue, Deleted FROM ProfileField
  WHERE GroupID = ? AND Deleted = ? AND COALESCE(ProfileTbl, '') <> '' ORDER BY ProfileFieldID
pro.select.extflddef: SELECT ProfileFieldID, Name, ProfileTbl, ProfileCol, Registration, Required, MaxLength, GroupID, DataType,
  Description, Displayable, ValidValues, DefaultValue, Deleted FROM ProfileField
  WHERE (Name = ? OR Name = ?) AND COALESCE(ProfileTbl, '') = '' ORDER BY Deleted, ProfileFieldID
pro.select.extfielddef: SELECT ProfileFieldID, Name, ProfileTbl, ProfileCol, Registration, Required, MaxLength, GroupID,
  DataType, Description, Displayable, ValidValues, DefaultValue, Deleted FROM ProfileField
  WHERE Name = ? AND GroupID = ? AND COALESCE(ProfileTbl, '') = '' ORDER BY Deleted, ProfileFieldID
pro.select.extflddef.id: SELECT ProfileFieldID, Name, ProfileTbl, ProfileCol, Registration, Required, MaxLength, GroupID,
  DataType, Description, Displayable, ValidValues, DefaultValue, Deleted FROM ProfileField WHERE ProfileFieldID = ?
pro.select.stdflddef: SELECT ProfileFieldID, Name, ProfileTbl, ProfileCol, Registration, Required, MaxLength, GroupID, DataType,
  Description, Displayable, ValidValues, DefaultValue, Deleted FROM ProfileField
  WHERE ProfileTbl = ? AND ProfileCol = ? AND GroupID = ?
pro.stdflddef.exists: SELECT COUNT(*) FROM ProfileField WHERE Name = ? AND ProfileTbl = ? AND ProfileCol = ?
pro.extflddef.exists: SELECT COUNT(*) FROM ProfileField WHERE (Name = ? OR Name = ?) AND COALESCE(ProfileTbl, '') = ''
pro.count.field: SELECT COUNT(*) FROM ProfileField WHERE ProfileFieldID = ?
pro.count.fields: SELECT COUNT(*) FROM ProfileField WHERE GroupID = ?

# --- Field groups (ProfileFieldGroup)
pro.select.fieldgrps: SELECT GroupID, GroupName FROM ProfileFieldGroup ORDER BY GroupID
pro.max.fieldgrp: SELECT MAX(GroupID) FROM ProfileFieldGroup
pro.insert.fieldgrp: INSERT INTO ProfileFieldGroup (GroupID, GroupName) VALUES (?, ?)
pro.updt.fieldgrp: UPDATE ProfileFieldGroup SET GroupName = ? WHERE GroupID = ?
pro.del.fieldgrp: DELETE FROM ProfileFieldGroup WHERE GroupID = ?
pro.count.group: SELECT COUNT(*) FROM ProfileFieldGroup WHERE GroupID = ?

# --- Lookup types (Lookup: "pro.<op>." + contacttype|idtype|bintype)
pro.select.contacttypes: SELECT Type, Description FROM ContactType ORDER BY Type
pro.select.idtypes: SELECT Type, Description FROM IDType ORDER BY Type
pro.select.bintypes: SELECT Type, Description FROM BinaryType ORDER BY Type
pro.max.contacttype: SELECT MAX(Type) FROM ContactType
pro.max.idtype: SELECT MAX(Type) FROM IDType
pro.max.bintype: SELECT MAX(Type) FROM BinaryType
pro.insert.contacttype: INSERT INTO ContactType (Type, Description) VALUES (?, ?)
pro.insert.idtype: INSERT INTO IDType (Type, Description) VALUES (?, ?)
pro.insert.bintype: INSERT INTO BinaryType (Type, Description) VALUES (?, ?)
pro.updt.contacttype: UPDATE ContactType SET Description = ? WHERE Type = ?
pro.updt.idtype: UPDATE IDType SET Description = ? WHERE Type = ?
pro.updt.bintype: UPDATE BinaryType SET Description = ? WHERE Type = ?
pro.del.contacttype: DELETE FROM ContactType WHERE Type = ?
pro.del.idtype: DELETE FROM IDType WHERE Type = ?
pro.del.bintype: DELETE FROM BinaryType WHERE Type = ?
pro.select.bintype: SELECT Type FROM BinaryType WHERE Description = ?
pro.count.contact.type: SELECT COUNT(*) FROM ContactType WHERE Type = ?
pro.count.id.type: SELECT COUNT(*) FROM IDType WHERE Type = ?
pro.count.binary.type: SELECT COUNT(*) FROM BinaryType WHERE Type = ?

# --- Profile groups (profilegroup) and their partners (PartnerProfileGroup)
pro.select.profgrps: SELECT GroupID, GroupName FROM profilegroup ORDER BY GroupName
pro.select.profgrp: SELECT GroupID, GroupName, Description FROM profilegroup WHERE GroupID = ?
pro.select.profgrp.byname: SELECT GroupID, GroupName, Description FROM profilegroup WHERE GroupName = ?
pro.select.profgrp.partners: SELECT p.PartnerID, p.CorporationName, p.OrgUnitName FROM Partner p
  JOIN PartnerProfileGroup g ON g.PartnerID = p.PartnerID WHERE g.GroupID = ? ORDER BY p.CorporationName, p.OrgUnitName
pro.insert.profgrp: INSERT INTO profilegroup (GroupID, GroupName, Description) VALUES (?, ?, ?)
pro.updt.profgrp.name: UPDATE profilegroup SET GroupName = ? WHERE GroupID = ?
pro.updt.profgrp.desc: UPDATE profilegroup SET Description = ? WHERE GroupID = ?
pro.del.profgrp: DELETE FROM profilegroup WHERE GroupID = ?
pro.count.profgrp.partners: SELECT COUNT(*) FROM PartnerProfileGroup WHERE GroupID = ?
insert.ptnrprofgrp: INSERT INTO PartnerProfileGroup (PartnerID, GroupID) VALUES (?, ?) ON DUPLICATE KEY UPDATE GroupID = GroupID
delete.ptnrprofgrp: DELETE FROM PartnerProfileGroup WHERE PartnerID = ? AND GroupID = ?
delete.ptnrprofgrp.pid: DELETE FROM PartnerProfileGroup WHERE PartnerID = ?
select.ptnrprofgrp.pid: SELECT GroupID FROM PartnerProfileGroup WHERE PartnerID = ? ORDER BY GroupID
select.pIDs.by.group: SELECT PartnerID FROM PartnerProfileGroup WHERE GroupID = ?

# --- Partner users (PartnerUser)
pro.select.user.partners: SELECT PartnerID FROM PartnerUser WHERE BINARY UserName = ? ORDER BY PartnerID
pro.select.user.partner: SELECT PartnerID FROM PartnerUser WHERE BINARY UserName = ? AND PartnerID = ?
pro.select.user.partners.ignorecase: SELECT PartnerID FROM PartnerUser WHERE LOWER(UserName) = LOWER(?) ORDER BY PartnerID
pro.select.user.partner.ignorecase: SELECT PartnerID FROM PartnerUser WHERE LOWER(UserName) = LOWER(?) AND PartnerID = ?
pro.select.partner.users: SELECT UserName FROM PartnerUser WHERE PartnerID = ? ORDER BY UserName

# --- 30-security
# 30-security: certificates (CertificateData), functional privileges (FunctionalPrivilege),
# data-level security rules (DLSRule, DLSRulePartner, DLSRuleDocType, DLSRuleRole), agreements (TPA).
# "Usage" is a reserved word in MariaDB: it is quoted. The plain names run the same SQL as the .mysql ones.
# A certificate with no PartnerID (NULL or '') is the owner's default for that usage; Priority 0 is the primary one.

# --- certificates (db/SecurityOps, db/SimpleSearchSupport)
cert.insert: INSERT INTO CertificateData (CertID, OwnerID, PartnerID, `Usage`, CertData, ExpirationDate, KeyStoreAliasName, KeyAliasName, Priority) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
cert.insert.mysql: INSERT INTO CertificateData (CertID, OwnerID, PartnerID, `Usage`, CertData, ExpirationDate, KeyStoreAliasName, KeyAliasName, Priority) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
cert.update: UPDATE CertificateData SET OwnerID = ?, PartnerID = ?, `Usage` = ?, CertData = ?, ExpirationDate = ?, KeyStoreAliasName = ?, KeyAliasName = ? WHERE CertID = ?
cert.update.mysql: UPDATE CertificateData SET OwnerID = ?, PartnerID = ?, `Usage` = ?, CertData = ?, ExpirationDate = ?, KeyStoreAliasName = ?, KeyAliasName = ? WHERE CertID = ?
cert.delete: DELETE FROM CertificateData WHERE CertID = ?
cert.selectOwnerId.certId: SELECT OwnerID FROM CertificateData WHERE CertID = ?
cert.select.certId: SELECT OwnerID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE CertID = ?
cert.select.certId.mysql: SELECT OwnerID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE CertID = ?
# after a delete: the certificates behind the deleted one (its priority, owner, [partner,] usage) move up
cert.update.priority: UPDATE CertificateData SET Priority = Priority - 1 WHERE Priority > ? AND OwnerID = ? AND PartnerID = ? AND `Usage` = ?
cert.update.priority.mysql: UPDATE CertificateData SET Priority = Priority - 1 WHERE Priority > ? AND OwnerID = ? AND PartnerID = ? AND `Usage` = ?
cert.update.priority.default: UPDATE CertificateData SET Priority = Priority - 1 WHERE Priority > ? AND OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ?
cert.update.priority.default.mysql: UPDATE CertificateData SET Priority = Priority - 1 WHERE Priority > ? AND OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ?
# swap: SecurityOps writes the priorities into the four hash marks (p1, p2, p2, p1) in order
cert.swap.priority: UPDATE CertificateData SET Priority = CASE WHEN Priority = # THEN # WHEN Priority = # THEN # ELSE Priority END WHERE OwnerID = ? AND PartnerID = ? AND `Usage` = ?
cert.swap.priority.mysql: UPDATE CertificateData SET Priority = CASE WHEN Priority = # THEN # WHEN Priority = # THEN # ELSE Priority END WHERE OwnerID = ? AND PartnerID = ? AND `Usage` = ?
cert.swap.priority.default: UPDATE CertificateData SET Priority = CASE WHEN Priority = # THEN # WHEN Priority = # THEN # ELSE Priority END WHERE OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ?
cert.swap.priority.default.mysql: UPDATE CertificateData SET Priority = CASE WHEN Priority = # THEN # WHEN Priority = # THEN # ELSE Priority END WHERE OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ?
# the unexpired certificates of owner, [partner,] usage at the given time, primary first
cert.select: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND PartnerID = ? AND `Usage` = ? AND ExpirationDate > ? ORDER BY Priority
cert.select.mysql: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND PartnerID = ? AND `Usage` = ? AND ExpirationDate > ? ORDER BY Priority
cert.select.default: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ? AND ExpirationDate > ? ORDER BY Priority
cert.select.default.mysql: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ? AND ExpirationDate > ? ORDER BY Priority
# the certificate of owner, usage, [partner,] priority
cert.select.priority: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND `Usage` = ? AND PartnerID = ? AND Priority = ?
cert.select.priority.mysql: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND `Usage` = ? AND PartnerID = ? AND Priority = ?
cert.select.priority.default: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND `Usage` = ? AND (PartnerID IS NULL OR PartnerID = '') AND Priority = ?
cert.select.priority.default.mysql: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND `Usage` = ? AND (PartnerID IS NULL OR PartnerID = '') AND Priority = ?
# all certificates of owner, [partner,] usage, by priority
cert.select.all: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND PartnerID = ? AND `Usage` = ? ORDER BY Priority
cert.select.all.mysql: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND PartnerID = ? AND `Usage` = ? ORDER BY Priority
cert.select.all.default: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ? ORDER BY Priority
cert.select.all.default.mysql: SELECT CertID, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? AND (PartnerID IS NULL OR PartnerID = '') AND `Usage` = ? ORDER BY Priority
cert.select.all.by.keystorealias: SELECT CertID, OwnerID, PartnerID, `Usage`, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE KeyStoreAliasName = ? ORDER BY OwnerID, PartnerID, `Usage`, Priority
cert.select.all.by.keystorealias.mysql: SELECT CertID, OwnerID, PartnerID, `Usage`, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE KeyStoreAliasName = ? ORDER BY OwnerID, PartnerID, `Usage`, Priority
# the owner's primary certificates (one per partner and usage) / all of them with their priority
cert.select.forOwner: SELECT CertID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND Priority = 0 ORDER BY PartnerID, `Usage`
cert.select.forOwner.mysql: SELECT CertID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND Priority = 0 ORDER BY PartnerID, `Usage`
cert.select.all.forOwner: SELECT CertID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? ORDER BY PartnerID, `Usage`, Priority
cert.select.all.forOwner.mysql: SELECT CertID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName, Priority FROM CertificateData WHERE OwnerID = ? ORDER BY PartnerID, `Usage`, Priority
# the owner's certificates that expire before the given time (to be renewed)
cert.select.forUpdt: SELECT CertID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND ExpirationDate < ? ORDER BY ExpirationDate
cert.select.forUpdt.mysql: SELECT CertID, PartnerID, `Usage`, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE OwnerID = ? AND ExpirationDate < ? ORDER BY ExpirationDate
# the certificates that owners hold for the partner and usage
cert.select.ptnrNusg: SELECT CertID, OwnerID, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE PartnerID = ? AND `Usage` = ? ORDER BY OwnerID, Priority
cert.select.ptnrNusg.mysql: SELECT CertID, OwnerID, CertData, KeyStoreAliasName, KeyAliasName FROM CertificateData WHERE PartnerID = ? AND `Usage` = ? ORDER BY OwnerID, Priority
# certificate search: each criterion is bound twice, the string 'NULL' when unset (CertID, OwnerID, PartnerID and
# Usage patterns, then the expiration bounds); SimpleSearchSupport may append "and ( <DLS condition on OwnerID> )"
cert.select.any: SELECT c.CertID, c.OwnerID, o.CorporationName, o.OrgUnitName, c.PartnerID, p.CorporationName, p.OrgUnitName, c.`Usage`, c.CertData, c.ExpirationDate, c.KeyStoreAliasName, c.KeyAliasName
	FROM CertificateData c LEFT JOIN Partner o ON o.PartnerID = c.OwnerID LEFT JOIN Partner p ON p.PartnerID = c.PartnerID
	WHERE (? = 'NULL' OR c.CertID = ?) AND (? = 'NULL' OR c.OwnerID LIKE ?) AND (? = 'NULL' OR c.PartnerID LIKE ?) AND (? = 'NULL' OR c.`Usage` LIKE ?) AND (c.ExpirationDate BETWEEN ? AND ?)
cert.select.any.mysql: SELECT c.CertID, c.OwnerID, o.CorporationName, o.OrgUnitName, c.PartnerID, p.CorporationName, p.OrgUnitName, c.`Usage`, c.CertData, c.ExpirationDate, c.KeyStoreAliasName, c.KeyAliasName
	FROM CertificateData c LEFT JOIN Partner o ON o.PartnerID = c.OwnerID LEFT JOIN Partner p ON p.PartnerID = c.PartnerID
	WHERE (? = 'NULL' OR c.CertID = ?) AND (? = 'NULL' OR c.OwnerID LIKE ?) AND (? = 'NULL' OR c.PartnerID LIKE ?) AND (? = 'NULL' OR c.`Usage` LIKE ?) AND (c.ExpirationDate BETWEEN ? AND ?)

# --- functional privileges (db/FPOperations, portal/RoleBasedAccess)
# fp.query and dls.listFunctionalPrivileges have no WHERE: FPOperations appends it
fp.query: SELECT FunctionalPrivilegeID, Permission, RoleName FROM FunctionalPrivilege
fp.query.withFunctionalID: SELECT Permission, RoleName FROM FunctionalPrivilege WHERE FunctionalPrivilegeID = ?
fp.testPermission: SELECT FunctionalPrivilegeID FROM FunctionalPrivilege WHERE Permission = ?
fp.insert.checkPermRoleAssociation: SELECT FunctionalPrivilegeID FROM FunctionalPrivilege WHERE Permission = ? AND RoleName = ?
fp.insert.functionalPrivilege: INSERT INTO FunctionalPrivilege (FunctionalPrivilegeID, Permission, RoleName) VALUES (?, ?, ?)
fp.delete.functionalPrivilege: DELETE FROM FunctionalPrivilege WHERE FunctionalPrivilegeID = ?
fp.delete.FPRelToRole: DELETE FROM FunctionalPrivilege WHERE Permission = ? AND RoleName = ?
fp.checkRoleAssociation: SELECT FunctionalPrivilegeID FROM FunctionalPrivilege WHERE RoleName = ?
dls.listFunctionalPrivileges: SELECT DISTINCT Permission FROM FunctionalPrivilege
dls.listFunctionalPrivileges.withConstraints: SELECT Permission FROM FunctionalPrivilege WHERE RoleName = ? ORDER BY Permission

# --- data-level security rules (db/DLSOperations, db/AssetMgmtOps, portal/RoleBasedAccess)
dls.checkRoleAssociation: SELECT RuleID FROM DLSRuleRole WHERE RoleName = ?
dls.delete.doctype: DELETE FROM DLSRuleDocType WHERE TypeID = ?
dls.delete.partner: DELETE FROM DLSRulePartner WHERE PartnerID = ?
dls.select.rule.roles: SELECT DISTINCT RoleName FROM DLSRuleRole WHERE RuleID = ?
dls.delete.rule.roles: DELETE FROM DLSRuleRole WHERE RuleID = ?
dls.delete.rule.partners: DELETE FROM DLSRulePartner WHERE RuleID = ?
dls.delete.rule.doctypes: DELETE FROM DLSRuleDocType WHERE RuleID = ?
dls.delete.rule: DELETE FROM DLSRule WHERE RuleID = ?
dls.select.rule.byname: SELECT RuleID, RuleName FROM DLSRule WHERE RuleName = ?
dls.select.rules: SELECT RuleID, RuleName FROM DLSRule ORDER BY RuleName
# the number of grants of permission (1) on partner (2) by rules naming it or all partners; RoleBasedAccess appends " AND dr.RoleName IN (...)"
dls.partner.permission: SELECT COUNT(*) FROM DLSRule r, DLSRuleRole dr WHERE r.RuleID = dr.RuleID AND dr.Permission = ?
	AND (r.AllPartners = 1 OR r.RuleID IN (SELECT dp.RuleID FROM DLSRulePartner dp WHERE dp.PartnerID = ?))
asset.dls.select.rule: SELECT RuleID, RuleName, AllPartners, AllDocTypes FROM DLSRule WHERE RuleID = ?
asset.dls.select.partners: SELECT PartnerID FROM DLSRulePartner WHERE RuleID = ? ORDER BY PartnerID
asset.dls.select.doctypes: SELECT TypeID FROM DLSRuleDocType WHERE RuleID = ? ORDER BY TypeID
asset.dls.select.roles: SELECT RoleName, Permission FROM DLSRuleRole WHERE RuleID = ? ORDER BY RoleName, Permission
asset.dls.insert.rule: INSERT INTO DLSRule (RuleID, RuleName, AllPartners, AllDocTypes) VALUES (?, ?, ?, ?)
asset.dls.insert.partner: INSERT INTO DLSRulePartner (RuleID, PartnerID) VALUES (?, ?)
asset.dls.insert.doctype: INSERT INTO DLSRuleDocType (RuleID, TypeID) VALUES (?, ?)
asset.dls.insert.role: INSERT INTO DLSRuleRole (RuleID, RoleName, Permission) VALUES (?, ?, ?)

# --- trading partner agreements (db/TPAOps, db/TPAQuery)
tpa.select: SELECT TPAID, SenderID, ReceiverID, AgreementID, Created, LastModified, ControlNumber, Status, ExportService, InitService, DataSchema, DataStatus, TPAData, Version, Description, ValidationService
	FROM TPA WHERE SenderID = ? AND ReceiverID = ? AND AgreementID <=> ?
tpa.select.id: SELECT TPAID, SenderID, ReceiverID, AgreementID, Created, LastModified, ControlNumber, Status, ExportService, InitService, DataSchema, DataStatus, TPAData, Version, Description, ValidationService
	FROM TPA WHERE TPAID = ?
tpa.select.all: SELECT TPAID, SenderID, ReceiverID, AgreementID, Created, LastModified, ControlNumber, Status, ExportService, InitService, DataSchema, DataStatus, TPAData, Version, Description, ValidationService
	FROM TPA ORDER BY AgreementID, SenderID, ReceiverID
tpa.insert: INSERT INTO TPA (SenderID, ReceiverID, AgreementID, Created, LastModified, ControlNumber, Status, ExportService, InitService, DataSchema, DataStatus, TPAData, Version, Description, ValidationService, TPAID)
	VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
tpa.update: UPDATE TPA SET SenderID = ?, ReceiverID = ?, AgreementID = ?, Created = ?, LastModified = ?, ControlNumber = ?, Status = ?, ExportService = ?, InitService = ?, DataSchema = ?, DataStatus = ?, TPAData = ?, Version = ?, Description = ?, ValidationService = ?
	WHERE TPAID = ?
tpa.delete: DELETE FROM TPA WHERE TPAID = ?
# TPAQuery appends its WHERE and ORDER BY; the columns are TPAQuery.VISIBLE_COLS
tpa.query: SELECT TPAID, SenderID, ReceiverID, AgreementID, Status, ControlNumber, LastModified FROM TPA

# --- asset dependencies on agreements and rules (util/TNAssetDependency): parameters are the asset's ID and name,
# the name counts only when the ID is not given
asset.depend.prtnr.tpa: SELECT t.TPAID, t.AgreementID FROM TPA t, (SELECT ? AS ID, ? AS Name) a
	WHERE (a.ID <> '' AND a.ID IN (t.SenderID, t.ReceiverID))
	OR ((a.ID IS NULL OR a.ID = '') AND EXISTS (SELECT 1 FROM Partner p WHERE p.PartnerID IN (t.SenderID, t.ReceiverID) AND p.CorporationName = a.Name))
	ORDER BY t.AgreementID
asset.depend.docType.tpa: SELECT TPAID, AgreementID FROM TPA WHERE DataSchema IN (?, ?) ORDER BY AgreementID
asset.depend.partner.dls: SELECT r.RuleID, r.RuleName FROM DLSRule r, (SELECT ? AS ID, ? AS Name) a
	WHERE EXISTS (SELECT 1 FROM DLSRulePartner dp LEFT JOIN Partner p ON p.PartnerID = dp.PartnerID WHERE dp.RuleID = r.RuleID
	AND (dp.PartnerID = a.ID OR ((a.ID IS NULL OR a.ID = '') AND p.CorporationName = a.Name)))
	ORDER BY r.RuleName
asset.depend.docType.dls: SELECT r.RuleID, r.RuleName FROM DLSRule r, (SELECT ? AS ID, ? AS Name) a
	WHERE EXISTS (SELECT 1 FROM DLSRuleDocType dt LEFT JOIN BizDocTypeDef b ON b.TypeID = dt.TypeID WHERE dt.RuleID = r.RuleID
	AND (dt.TypeID = a.ID OR ((a.ID IS NULL OR a.ID = '') AND b.TypeName = a.Name)))
	ORDER BY r.RuleName

# --- 40-delivery
# 40-delivery: delivery tasks (DeliveryOperations, DeliveryStore), delivery queues and
# dequeuing (QueueOperations, *TaskDequeingStrategy), delivery services, DBLock and the
# asset update checker (TNAssetUpdateChecker).

# --- Delivery services
deliver.svc.select: SELECT ServiceName, B2BInterface, B2BService, ScheduledDelivery, RemoteLocation, RemoteUser,
  RemotePassword FROM DeliveryService
deliver.svc.insert: INSERT INTO DeliveryService (ServiceName, B2BInterface, B2BService, ScheduledDelivery,
  RemoteLocation, RemoteUser, RemotePassword) VALUES (?, ?, ?, ?, ?, ?, ?)
deliver.svc.update: UPDATE DeliveryService SET B2BInterface = ?, B2BService = ?, ScheduledDelivery = ?,
  RemoteLocation = ?, RemoteUser = ?, RemotePassword = ? WHERE ServiceName = ?
deliver.svc.delete: DELETE FROM DeliveryService WHERE ServiceName = ?
# DeliveryServiceQuery completes these with WHERE (and ORDER BY)
deliver.svc.query: SELECT ServiceName, B2BInterface, B2BService, ScheduledDelivery, RemoteLocation, RemoteUser
  FROM DeliveryService
deliver.svc.delete.query: DELETE FROM DeliveryService

# --- Delivery tasks
deliver.job.insert: INSERT INTO DeliveryJob (JobID, ServerID, TimeCreated, TimeUpdated, DocID, JobStatus, TimeToWait,
  Retries, RetryLimit, RetryFactor, TransportStatus, TransportStatusMessage, TransportTime, OutputData, ServiceName,
  TypeData, JobType, QueueName, UserName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
deliver.job.update: UPDATE DeliveryJob SET TimeUpdated = ?, JobStatus = ?, Retries = ?, TransportStatus = ?,
  TransportStatusMessage = ?, TransportTime = ?, OutputData = ?, ServerID = ?, TypeData = ?, QueueName = ?,
  UserName = ? WHERE JobID = ?
deliver.job.archiveupdate: UPDATE ARCHIVE_DeliveryJob SET TimeUpdated = ?, JobStatus = ?, Retries = ?,
  TransportStatus = ?, TransportStatusMessage = ?, TransportTime = ?, OutputData = ?, ServerID = ?, TypeData = ?,
  QueueName = ?, UserName = ? WHERE JobID = ?
deliver.job.delete: DELETE FROM DeliveryJob WHERE JobID = ?
deliver.archivejob.delete: DELETE FROM ARCHIVE_DeliveryJob WHERE JobID = ?
# BDMultiDocOperations: the tasks of a deleted document
bd.delete.jobs: DELETE FROM DeliveryJob WHERE DocID = ?
deliver.job.select.any: SELECT TypeData, TimeCreated, TimeUpdated, DocID, JobStatus, TimeToWait, Retries, RetryLimit,
  RetryFactor, TransportStatus, TransportStatusMessage, TransportTime, ServiceName, ServerID, OutputData, QueueName,
  UserName FROM DeliveryJob WHERE JobID = ?
deliver.job.archive.select.any: SELECT TypeData, TimeCreated, TimeUpdated, DocID, JobStatus, TimeToWait, Retries,
  RetryLimit, RetryFactor, TransportStatus, TransportStatusMessage, TransportTime, ServiceName, ServerID, OutputData,
  QueueName, UserName FROM ARCHIVE_DeliveryJob WHERE JobID = ?
deliver.job.select.any.bydocId: SELECT TypeData, TimeCreated, TimeUpdated, DocID, JobStatus, TimeToWait, Retries,
  RetryLimit, RetryFactor, TransportStatus, TransportStatusMessage, TransportTime, ServiceName, ServerID, OutputData,
  QueueName, UserName, JobID FROM DeliveryJob WHERE DocID = ? ORDER BY TimeCreated
# the job cache of a server: its NEW and PENDING tasks (queued and held tasks stay out of it)
deliver.job.select.active: SELECT TypeData, JobID, TimeCreated, TimeUpdated, DocID, JobStatus, TimeToWait, Retries,
  RetryLimit, RetryFactor, TransportStatus, TransportStatusMessage, TransportTime, ServiceName, OutputData, QueueName,
  UserName FROM DeliveryJob WHERE ServerID = ? AND JobStatus IN ('NEW', 'PENDING') ORDER BY TimeCreated
deliver.job.select.other: SELECT TypeData, JobID, TimeCreated, TimeUpdated, DocID, JobStatus, TimeToWait, Retries,
  RetryLimit, RetryFactor, TransportStatus, TransportStatusMessage, TransportTime, OutputData, ServiceName, ServerID,
  QueueName, UserName FROM DeliveryJob WHERE ServerID <> ? ORDER BY TimeCreated
deliver.job.select.id: SELECT JobID FROM DeliveryJob WHERE ServerID = ? ORDER BY TimeCreated
delivery.jobid.select.docid: SELECT JobID FROM DeliveryJob WHERE DocID = ?
deliver.job.reassign.queue: UPDATE DeliveryJob SET QueueName = ? WHERE QueueName = ?
# (to, from, 'DONE'[, 'FAILED']): move the unfinished tasks to another server
deliver.job.reassign.server1: UPDATE DeliveryJob SET ServerID = ? WHERE ServerID = ? AND JobStatus <> ?
deliver.job.reassign.server2: UPDATE DeliveryJob SET ServerID = ? WHERE ServerID = ? AND JobStatus <> ? AND JobStatus <> ?
# the other servers holding PENDING tasks for the receiver (partner ID, this server)
deliver.job.get.pending.serverid: SELECT DISTINCT dj.ServerID FROM DeliveryJob dj, BizDoc bd
  WHERE dj.DocID = bd.DocID AND bd.ReceiverID = ? AND dj.ServerID <> ? AND dj.JobStatus = 'PENDING'
# ProfileUpdateOps (partner ID): routing off holds the receiver's waiting tasks; routing on
# releases them, tasks without a queue to PENDING and queued tasks to QUEUED
deliver.job.update.held: UPDATE DeliveryJob SET JobStatus = 'HELD' WHERE JobStatus IN ('NEW', 'PENDING', 'QUEUED')
  AND DocID IN (SELECT DocID FROM BizDoc WHERE ReceiverID = ?)
deliver.job.update.held.mysql: UPDATE DeliveryJob dj, BizDoc bd SET dj.JobStatus = 'HELD' WHERE dj.DocID = bd.DocID
  AND bd.ReceiverID = ? AND dj.JobStatus IN ('NEW', 'PENDING', 'QUEUED')
deliver.job.update.pending: UPDATE DeliveryJob SET JobStatus = 'PENDING' WHERE JobStatus = 'HELD' AND QueueName IS NULL
  AND DocID IN (SELECT DocID FROM BizDoc WHERE ReceiverID = ?)
deliver.job.update.pending.mysql: UPDATE DeliveryJob dj, BizDoc bd SET dj.JobStatus = 'PENDING'
  WHERE dj.DocID = bd.DocID AND bd.ReceiverID = ? AND dj.JobStatus = 'HELD' AND dj.QueueName IS NULL
deliver.job.update.queuing: UPDATE DeliveryJob SET JobStatus = 'QUEUED' WHERE JobStatus = 'HELD'
  AND QueueName IS NOT NULL AND DocID IN (SELECT DocID FROM BizDoc WHERE ReceiverID = ?)
deliver.job.update.queuing.mysql: UPDATE DeliveryJob dj, BizDoc bd SET dj.JobStatus = 'QUEUED'
  WHERE dj.DocID = bd.DocID AND bd.ReceiverID = ? AND dj.JobStatus = 'HELD' AND dj.QueueName IS NOT NULL
# DeliveryJobQuery completes these with WHERE (and ORDER BY)
deliver.job.query: SELECT JobID, ServerID, TimeCreated, TimeUpdated, DocID, JobStatus, Retries, RetryLimit,
  TransportStatus, TransportStatusMessage, ServiceName, QueueName FROM DeliveryJob
deliver.job.count.query: SELECT COUNT(*) FROM DeliveryJob
deliver.job.delete.query: DELETE FROM DeliveryJob

# --- Delivery queues
queue.insert: INSERT INTO DeliveryQueue (QueueName, QueueType, QueueState, QueueSchedule) VALUES (?, ?, ?, ?)
queue.update: UPDATE DeliveryQueue SET QueueType = ?, QueueState = ?, QueueSchedule = ? WHERE QueueName = ?
queue.update.status: UPDATE DeliveryQueue SET QueueState = ? WHERE QueueName = ?
queue.delete: DELETE FROM DeliveryQueue WHERE QueueName = ?
queue.select.all: SELECT QueueName, QueueType, QueueState, QueueSchedule FROM DeliveryQueue ORDER BY QueueName
queue.select.type: SELECT QueueName, QueueType, QueueState, QueueSchedule FROM DeliveryQueue WHERE QueueType = ?
  ORDER BY QueueName
queue.select.name: SELECT QueueName, QueueType, QueueState, QueueSchedule FROM DeliveryQueue WHERE QueueName = ?
# QueueOperations.queryByName appends the name search and ORDER BY
queue.query.name: SELECT QueueName, QueueType, QueueState, QueueSchedule FROM DeliveryQueue WHERE
# the unfinished tasks on the queue (what keeps it from being deleted)
queue.select.jobs: SELECT JobID FROM DeliveryJob WHERE QueueName = ? AND JobStatus NOT IN ('DONE', 'FAILED', 'STOPPED')
# (queue, deleted flag): the partners whose profile delivers through the queue
queue.select.profiles: SELECT r.PartnerID FROM Remote r, Partner p WHERE r.PartnerID = p.PartnerID
  AND r.DeliveryQueue = ? AND p.Deleted = ? ORDER BY r.PartnerID
queue.partner: SELECT DeliveryQueue FROM Remote WHERE PartnerID = ?
deliver.jobid.select.queued: SELECT JobID FROM DeliveryJob WHERE QueueName = ? AND JobStatus = 'QUEUED'
  ORDER BY TimeUpdated

# --- Dequeuing: the strategies select one QUEUED task of a partner whose routing is on;
# deliver.job.update.delivering (server, job) claims it unless another server did first.
deliver.job.oldest.queued: SELECT delj.TypeData, delj.JobID, delj.TimeCreated, delj.TimeUpdated, delj.DocID,
  delj.JobStatus, delj.TimeToWait, delj.Retries, delj.RetryLimit, delj.RetryFactor, delj.TransportStatus,
  delj.TransportStatusMessage, delj.TransportTime, delj.ServiceName, delj.OutputData, delj.QueueName
  FROM DeliveryJob delj, BizDoc bd, Partner pr WHERE delj.DocID = bd.DocID AND bd.ReceiverID = pr.PartnerID
  AND delj.QueueName = ? AND delj.JobStatus = 'QUEUED' AND pr.RoutingOff <> 1
  AND delj.TimeUpdated = (SELECT MIN(dj2.TimeUpdated) FROM DeliveryJob dj2, BizDoc bd2, Partner pr2
  WHERE dj2.DocID = bd2.DocID AND bd2.ReceiverID = pr2.PartnerID AND dj2.QueueName = ?
  AND dj2.JobStatus = 'QUEUED' AND pr2.RoutingOff <> 1) ORDER BY delj.TimeCreated LIMIT 1
deliver.job.taskid.queued: SELECT delj.TypeData, delj.JobID, delj.TimeCreated, delj.TimeUpdated, delj.DocID,
  delj.JobStatus, delj.TimeToWait, delj.Retries, delj.RetryLimit, delj.RetryFactor, delj.TransportStatus,
  delj.TransportStatusMessage, delj.TransportTime, delj.ServiceName, delj.OutputData, delj.QueueName
  FROM DeliveryJob delj, BizDoc bd, Partner pr WHERE delj.DocID = bd.DocID AND bd.ReceiverID = pr.PartnerID
  AND delj.QueueName = ? AND delj.JobID = ? AND delj.JobStatus = 'QUEUED' AND pr.RoutingOff <> 1
deliver.job.update.delivering: UPDATE DeliveryJob SET JobStatus = 'DELIVERING', ServerID = ?
  WHERE JobID = ? AND JobStatus = 'QUEUED'
# at start: this server's tasks left DELIVERING go back to the queue
deliver.job.reset.queued: UPDATE DeliveryJob SET JobStatus = 'QUEUED' WHERE JobStatus = 'DELIVERING' AND ServerID = ?
# (server, queue): tasks this server HELD for a bulk dequeue go back to the queue
deliveryjob.update.held.to.queued.bulk: UPDATE DeliveryJob SET JobStatus = 'QUEUED' WHERE ServerID = ?
  AND QueueName = ? AND JobStatus = 'HELD'

# --- DBLock: a lock is its row; a second insert of a held LockID fails on the key
dblock.insert: INSERT INTO DBLock (LockID, ExpireTime, LockName) VALUES (?, ?, ?)
dblock.delete: DELETE FROM DBLock WHERE LockID = ?
dblock.deleteExpired: DELETE FROM DBLock WHERE ExpireTime < ?

# --- TNAssetUpdateChecker: (type, asset ID, session user, asset ID, time) records the read of
# an existing asset; the check (asset ID, session user) gives C = 1 when another session's
# entry exists; oc.delete (type, asset ID, session user); oc.clear (oldest time kept).
oc.insert.entry.tpa: INSERT INTO AssetUpdateCheck (AssetType, AssetID, SessionUser, ReadTime)
  SELECT x.t, x.i, x.s, x.r FROM (SELECT ? AS t, ? AS i, ? AS s, ? AS a, ? AS r) x
  WHERE EXISTS (SELECT 1 FROM TPA WHERE TPAID = x.a) ON DUPLICATE KEY UPDATE ReadTime = VALUES(ReadTime)
oc.insert.entry.partner: INSERT INTO AssetUpdateCheck (AssetType, AssetID, SessionUser, ReadTime)
  SELECT x.t, x.i, x.s, x.r FROM (SELECT ? AS t, ? AS i, ? AS s, ? AS a, ? AS r) x
  WHERE EXISTS (SELECT 1 FROM Partner WHERE PartnerID = x.a) ON DUPLICATE KEY UPDATE ReadTime = VALUES(ReadTime)
oc.insert.entry.doctype: INSERT INTO AssetUpdateCheck (AssetType, AssetID, SessionUser, ReadTime)
  SELECT x.t, x.i, x.s, x.r FROM (SELECT ? AS t, ? AS i, ? AS s, ? AS a, ? AS r) x
  WHERE EXISTS (SELECT 1 FROM BizDocTypeDef WHERE TypeID = x.a) ON DUPLICATE KEY UPDATE ReadTime = VALUES(ReadTime)
oc.check.tpa: SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS C FROM AssetUpdateCheck
  WHERE AssetType = 1 AND AssetID = ? AND SessionUser <> ?
oc.check.partner: SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS C FROM AssetUpdateCheck
  WHERE AssetType = 2 AND AssetID = ? AND SessionUser <> ?
oc.check.doctype: SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS C FROM AssetUpdateCheck
  WHERE AssetType = 3 AND AssetID = ? AND SessionUser <> ?
oc.delete: DELETE FROM AssetUpdateCheck WHERE AssetType = ? AND AssetID = ? AND SessionUser = ?
oc.clear: DELETE FROM AssetUpdateCheck WHERE ReadTime < ?

# --- 50-assets
# 50-assets: archive/delete (ArchiveOperations), scheduled archival services
# (ScheduledArchivalOperations), onboarding templates (TemplatesOps).

# --- ArchiveOperations: the batch's DocIDs are in ARCHIVE_WorkTable; the ARCHIVE_*
# tables are copies (CREATE TABLE ... LIKE) of the production tables.
archive.ins.worktable: INSERT INTO ARCHIVE_WorkTable (DocID, ServiceName) VALUES (?, ?)
archive.del.worktable: DELETE FROM ARCHIVE_WorkTable
archive.select.svcName: SELECT DISTINCT ServiceName FROM ARCHIVE_WorkTable WHERE ServiceName IS NOT NULL
archive.bd: INSERT INTO ARCHIVE_BizDoc SELECT * FROM BizDoc WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.bdcontent: INSERT INTO ARCHIVE_BizDocContent SELECT * FROM BizDocContent WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.bdattr: INSERT INTO ARCHIVE_BizDocAttribute SELECT * FROM BizDocAttribute WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.bdaryattr: INSERT INTO ARCHIVE_BizDocArrayAttribute SELECT * FROM BizDocArrayAttribute WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.bdrel: INSERT INTO ARCHIVE_BizDocRelationship SELECT * FROM BizDocRelationship WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.bdunique: INSERT INTO ARCHIVE_BizDocUniqueKeys SELECT * FROM BizDocUniqueKeys WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.events: INSERT INTO ARCHIVE_ActivityLog SELECT * FROM ActivityLog WHERE RelatedDocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
# entries of no document, up to the threshold time (first batch only)
archive.events.relateddocid.is.null: INSERT INTO ARCHIVE_ActivityLog SELECT * FROM ActivityLog WHERE RelatedDocID IS NULL AND EntryTimestamp <= ?
archive.dj: INSERT INTO ARCHIVE_DeliveryJob SELECT * FROM DeliveryJob WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.editrack: INSERT INTO ARCHIVE_EDITracking SELECT * FROM EDITracking WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.event: DELETE FROM ActivityLog WHERE RelatedDocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.allevents.before.this.time: DELETE FROM ActivityLog WHERE RelatedDocID IS NULL AND EntryTimestamp <= ?
archive.del.deliv: DELETE FROM DeliveryJob WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.rel1: DELETE FROM BizDocRelationship WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.content: DELETE FROM BizDocContent WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.attribs: DELETE FROM BizDocAttribute WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.aryattribs: DELETE FROM BizDocArrayAttribute WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.bdunique: DELETE FROM BizDocUniqueKeys WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.editrack: DELETE FROM EDITracking WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.bd: DELETE FROM BizDoc WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.contentarch: DELETE FROM ARCHIVE_BizDocContent WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.djarch: DELETE FROM ARCHIVE_DeliveryJob WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.eventarch: DELETE FROM ARCHIVE_ActivityLog WHERE RelatedDocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.alleventsarch: DELETE FROM ARCHIVE_ActivityLog WHERE RelatedDocID IS NULL AND EntryTimestamp <= ?
archive.del.docid.relarch: DELETE FROM ARCHIVE_BizDocRelationship WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.attribarch: DELETE FROM ARCHIVE_BizDocAttribute WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.aryattribarch: DELETE FROM ARCHIVE_BizDocArrayAttribute WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.uniquearch: DELETE FROM ARCHIVE_BizDocUniqueKeys WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.editrackarch: DELETE FROM ARCHIVE_EDITracking WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.del.bdarch: DELETE FROM ARCHIVE_BizDoc WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
# newest document of the batch, where a delete without BizDoc resumes next time
archive.delete.livemaxtimestamp: SELECT MAX(DocTimestamp) FROM BizDoc WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)
archive.delete.archivemaxtimestamp: SELECT MAX(DocTimestamp) FROM ARCHIVE_BizDoc WHERE DocID IN (SELECT DocID FROM ARCHIVE_WorkTable)

# --- ScheduledArchivalOperations (ArchivalService)
archivalsvc.select.name: SELECT ServiceName, ServiceDescription, ServiceState, ServiceAction, SenderID, ReceiverID, DocTypeID,
	ProcessingStatus, UserStatus, AfterDays, BatchSize, BackOffTime, MaxRows, Options, Schedule, DeletionType
	FROM ArchivalService WHERE ServiceName = ?
archivalsvc.select.all: SELECT ServiceName, ServiceDescription, ServiceState, ServiceAction, SenderID, ReceiverID, DocTypeID,
	ProcessingStatus, UserStatus, AfterDays, BatchSize, BackOffTime, MaxRows, Options, Schedule, DeletionType
	FROM ArchivalService ORDER BY ServiceName
# the code appends the search condition "( ... )"
archivalsvc.query.name: SELECT ServiceName, ServiceDescription, ServiceState, ServiceAction, SenderID, ReceiverID, DocTypeID,
	ProcessingStatus, UserStatus, AfterDays, BatchSize, BackOffTime, MaxRows, Options, Schedule, DeletionType
	FROM ArchivalService WHERE
archivalsvc.insert: INSERT INTO ArchivalService (ServiceName, ServiceDescription, ServiceState, ServiceAction, SenderID,
	ReceiverID, DocTypeID, ProcessingStatus, UserStatus, AfterDays, BatchSize, BackOffTime, MaxRows, Options, Schedule,
	LastUpdated, DeletionType) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
archivalsvc.update: UPDATE ArchivalService SET ServiceDescription = ?, ServiceState = ?, ServiceAction = ?, SenderID = ?,
	ReceiverID = ?, DocTypeID = ?, ProcessingStatus = ?, UserStatus = ?, AfterDays = ?, BatchSize = ?, BackOffTime = ?,
	MaxRows = ?, Options = ?, Schedule = ?, LastUpdated = ?, DeletionType = ? WHERE ServiceName = ?
archivalsvc.update.status: UPDATE ArchivalService SET ServiceState = ? WHERE ServiceName = ?
archivalsvc.delete: DELETE FROM ArchivalService WHERE ServiceName = ?

# --- TemplatesOps: onboarding questionnaire templates, groups and fields
template.group.update.byID: UPDATE Templatefieldgroupdefs SET Name = ?, Description = ? WHERE ID = ?
template.group.select.byID: SELECT ID, Name, Description FROM Templatefieldgroupdefs WHERE ID = ?
template.group.select.byName: SELECT ID, Name, Description FROM Templatefieldgroupdefs WHERE Name = ?
group.select.all: SELECT ID, Name, Description FROM Templatefieldgroupdefs ORDER BY Name
onboarding.group.insert: INSERT INTO Templatefieldgroupdefs (ID, Name, Description) VALUES (?, ?, ?)
onboarding.group.selectbyname: SELECT ID FROM Templatefieldgroupdefs WHERE Name = ?
onboarding.template.field.view: SELECT Name, Required, Standard, Registration, ValidValues, DefaultValue, Datatype, Deleted,
	Description, MaxLength, Display, GroupID FROM TemplateField WHERE ID = ?
onb.template.select.fields.bygroupid: SELECT ID, Name, Required, Standard, Registration, ValidValues, DefaultValue, Datatype,
	Deleted, GroupID, Description, MaxLength, Display FROM TemplateField WHERE GroupID = ? ORDER BY Name
onb.template.select.fields.bygroupname: SELECT f.ID, f.Name, f.Required, f.Standard, f.Registration, f.ValidValues,
	f.DefaultValue, f.Datatype, f.Deleted, f.GroupID, f.Description, f.MaxLength, f.Display
	FROM TemplateField f JOIN Templatefieldgroupdefs g ON g.ID = f.GroupID WHERE g.Name = ? ORDER BY f.Name
onboarding.template.field.insert: INSERT INTO TemplateField (ID, Name, Required, Standard, Registration, ValidValues,
	DefaultValue, Datatype, Deleted, GroupID, Description, MaxLength, Display) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
onboarding.template.field.update: UPDATE TemplateField SET Name = ?, Required = ?, Standard = ?, Registration = ?,
	ValidValues = ?, DefaultValue = ?, Datatype = ?, Deleted = ?, GroupID = ?, Description = ?, MaxLength = ?, Display = ?
	WHERE ID = ?
# (name, group ID); a field without a group matches a NULL group
onboarding.template.field.selectbyname: SELECT ID FROM TemplateField WHERE Name = ? AND GroupID <=> ?
template.count.field: SELECT COUNT(*) FROM TemplateField WHERE ID = ?
onboarding.template.selectbyname: SELECT TemplateID FROM Template WHERE TemplateName = ?
insert.template.data: INSERT INTO Template (TemplateID, TemplateName, Description, CustomService, Enabled) VALUES (?, ?, ?, ?, ?)
update.template.data: UPDATE Template SET TemplateName = ?, Description = ?, CustomService = ?, Enabled = ? WHERE TemplateID = ?
template.select.ById: SELECT TemplateID, TemplateName, Description, CustomService, Enabled FROM Template WHERE TemplateID = ?
template.select.ByName: SELECT TemplateID, TemplateName, Description, CustomService, Enabled FROM Template WHERE TemplateName = ?
insert.template.field: INSERT INTO TemplateFieldMapping (TemplateID, FieldID, FieldOrder) VALUES (?, ?, ?)
delete.template.fields: DELETE FROM TemplateFieldMapping WHERE TemplateID = ?
# the template's groups in group order (FieldOrder is "field_group_column")
template.select.groups: SELECT g.ID, g.Name, g.Description FROM Templatefieldgroupdefs g
	JOIN TemplateField f ON f.GroupID = g.ID JOIN TemplateFieldMapping m ON m.FieldID = f.ID
	WHERE m.TemplateID = ? GROUP BY g.ID, g.Name, g.Description
	ORDER BY MIN(CAST(SUBSTRING_INDEX(SUBSTRING_INDEX(m.FieldOrder, '_', 2), '_', -1) AS SIGNED)), g.Name
# (group ID, template ID), in field order
template.select.group.fields: SELECT f.ID, f.Name, f.Required, f.Standard, f.Registration, f.ValidValues, f.DefaultValue,
	f.Datatype, f.Deleted, f.Description, f.MaxLength, f.Display, m.FieldOrder
	FROM TemplateField f JOIN TemplateFieldMapping m ON m.FieldID = f.ID
	WHERE f.GroupID = ? AND m.TemplateID = ? ORDER BY CAST(SUBSTRING_INDEX(m.FieldOrder, '_', 1) AS SIGNED), f.Name

# --- TemplatesOps: invitations and questionnaires
onboarding.invite.select.byTemplateId: SELECT InviteID FROM OnboardingInvite WHERE TemplateID = ?
onboarding.questionnares.selectAll: SELECT DISTINCT i.TemplateID, p.PartnerID FROM OnboardingInvite i
	JOIN OnboardingInvitePartner p ON p.InviteID = i.InviteID ORDER BY i.TemplateID, p.PartnerID
# the questionnaires of the partners the IS user acts for (PartnerUser)
onboarding.questionnares.selectByUserName: SELECT DISTINCT i.TemplateID, p.PartnerID FROM OnboardingInvite i
	JOIN OnboardingInvitePartner p ON p.InviteID = i.InviteID JOIN PartnerUser u ON u.PartnerID = p.PartnerID
	WHERE u.UserName = ? ORDER BY i.TemplateID, p.PartnerID
# (template ID, partner ID)
onboarding.questionnare.status.selectByPartnerIdAndTemplateId: SELECT Status, DateReceived FROM OnboardingQuestionnaire
	WHERE TemplateID = ? AND PartnerID = ?
# the code appends " AND (search on ptr.CorporationName, tmp.TemplateName)"
query.onboarding.questionnares: SELECT tmp.TemplateID, tmp.TemplateName, ptr.PartnerID, ptr.CorporationName
	FROM OnboardingQuestionnaire q, Template tmp, Partner ptr
	WHERE tmp.TemplateID = q.TemplateID AND ptr.PartnerID = q.PartnerID

# --- 60-events
# 60-events: the dashboard chart tables filled from TN's events (eda.processors), the
# charting queries (charting.query; ids "<#key.mysql#>", built by the *Chart classes) and
# the partner delivery suspension schedules (scheduler.persist.deliverysuspend).

# --- Transaction volume (TSDPersistCommandReceiver): sender, receiver, doc type, half hour, date
is.row.exists.txnsummaryData: SELECT COUNT(*) FROM TRANSACTIONSUMMARYDATA WHERE SENDERID = ? AND RECEIVERID = ?
	AND DOCTYPEID = ? AND HALFHOUR = ? AND TRANSACTIONDATE = ?
insert.txnsummaryData: INSERT INTO TRANSACTIONSUMMARYDATA (SENDERID, RECEIVERID, DOCTYPEID, HALFHOUR, TRANSACTIONDATE,
	TOTALCOUNT) VALUES (?, ?, ?, ?, ?, 1)
update.txnsummaryData: UPDATE TRANSACTIONSUMMARYDATA SET TOTALCOUNT = TOTALCOUNT + 1 WHERE SENDERID = ? AND RECEIVERID = ?
	AND DOCTYPEID = ? AND HALFHOUR = ? AND TRANSACTIONDATE = ?
# a deleted document type leaves the charts (AbstractDBStore.deleteDocumentType)
charting.delete.documenttype: DELETE FROM TRANSACTIONSUMMARYDATA WHERE DOCTYPEID = ?

# --- Volume and value of numeric attributes (VVPersistCommandReceiver): sender, receiver, attribute, half hour, date
is.row.exists.vvsummaryData: SELECT COUNT(*) FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE SENDERID = ? AND RECEIVERID = ?
	AND ATTRIBUTEID = ? AND HALFHOUR = ? AND TRANSACTIONDATE = ?
insert.vvsummaryData: INSERT INTO CUSTOMATTRIBUTEVOLUMEVALUE (SENDERID, RECEIVERID, ATTRIBUTEID, HALFHOUR,
	TRANSACTIONDATE, TOTALVALUE, TOTALCOUNT) VALUES (?, ?, ?, ?, ?, ?, 1)
update.vvsummaryData: UPDATE CUSTOMATTRIBUTEVOLUMEVALUE SET TOTALVALUE = TOTALVALUE + ?, TOTALCOUNT = TOTALCOUNT + 1
	WHERE SENDERID = ? AND RECEIVERID = ? AND ATTRIBUTEID = ? AND HALFHOUR = ? AND TRANSACTIONDATE = ?

# --- Late FA (LateFAPersistCommandReceiver): sender, receiver, date, half hour
is.row.exists.lfasummaryData: SELECT COUNT(*) FROM TRANSACTIONLATEFADATA WHERE SENDERID = ? AND RECEIVERID = ?
	AND TRANSACTIONDATE = ? AND HALFHOUR = ?
insert.lfasummaryData: INSERT INTO TRANSACTIONLATEFADATA (SENDERID, RECEIVERID, TRANSACTIONDATE, HALFHOUR, TOTALCOUNT)
	VALUES (?, ?, ?, ?, 1)
update.lfasummaryData: UPDATE TRANSACTIONLATEFADATA SET TOTALCOUNT = TOTALCOUNT + 1 WHERE SENDERID = ? AND RECEIVERID = ?
	AND TRANSACTIONDATE = ? AND HALFHOUR = ?

# --- Success/failed (SfChartBaseReceiver, SFPersistCommandReceiver, SysStatusChangedCommandReceiver). A row
# counts the documents of one sender, receiver, status, half hour and date; a status change that comes
# before the document's processing-complete event makes a row of the status alone (sender etc. NULL).
# Each document is mapped to its row.
insert.sfsummaryData: INSERT INTO TRANSACTIONSUCCESSFAILEDDATA (ID, SENDERID, RECEIVERID, PROCESSINGSTATUS, HALFHOUR,
	TRANSACTIONDATE, TOTALCOUNT) VALUES (?, ?, ?, ?, ?, ?, 1)
insert.status.sfsummaryData: INSERT INTO TRANSACTIONSUCCESSFAILEDDATA (ID, SENDERID, RECEIVERID, PROCESSINGSTATUS,
	HALFHOUR, TRANSACTIONDATE, TOTALCOUNT) VALUES (?, ?, ?, ?, ?, ?, 1)
select.id.sfsummaryData: SELECT ID FROM TRANSACTIONSUCCESSFAILEDDATA WHERE SENDERID = ? AND RECEIVERID = ?
	AND PROCESSINGSTATUS = ? AND HALFHOUR = ? AND TRANSACTIONDATE = ?
select.all.sfsummaryData.byrowid: SELECT SENDERID, RECEIVERID, HALFHOUR, TRANSACTIONDATE, PROCESSINGSTATUS, TOTALCOUNT
	FROM TRANSACTIONSUCCESSFAILEDDATA WHERE ID = ?
update.sfsummaryData: UPDATE TRANSACTIONSUCCESSFAILEDDATA SET TOTALCOUNT = TOTALCOUNT + 1 WHERE SENDERID = ?
	AND RECEIVERID = ? AND PROCESSINGSTATUS = ? AND HALFHOUR = ? AND TRANSACTIONDATE = ?
update.sfsummaryData.byrowid: UPDATE TRANSACTIONSUCCESSFAILEDDATA SET SENDERID = ?, RECEIVERID = ?, HALFHOUR = ?,
	TRANSACTIONDATE = ? WHERE ID = ?
update.status.sfsummaryData.byrowid: UPDATE TRANSACTIONSUCCESSFAILEDDATA SET PROCESSINGSTATUS = ? WHERE ID = ?
update.plus.sfsummaryData: UPDATE TRANSACTIONSUCCESSFAILEDDATA SET TOTALCOUNT = TOTALCOUNT + 1 WHERE ID = ?
update.minus.sfsummaryData: UPDATE TRANSACTIONSUCCESSFAILEDDATA SET TOTALCOUNT = TOTALCOUNT - 1 WHERE ID = ?
delete.sfsummaryData.byrowid: DELETE FROM TRANSACTIONSUCCESSFAILEDDATA WHERE ID = ?
select.sfsummaryData.map: SELECT SUMMARYID FROM SUCCESSFAILEDCHARTDOCIDMAP WHERE DOCID = ?
insert.sfsummaryData.map: INSERT INTO SUCCESSFAILEDCHARTDOCIDMAP (DOCID, SUMMARYID) VALUES (?, ?)
update.sfsummaryData.map: UPDATE SUCCESSFAILEDCHARTDOCIDMAP SET SUMMARYID = ? WHERE DOCID = ?

# --- Partner delivery suspension schedules (DeliverySuspendDbStore). ScheduleName is the partner ID
# followed by the name; ScheduleData the IDataBinCoder encoding of the DeliverySuspendData.
scheduleSuspend.insert: INSERT INTO DeliverySuspendSchedule (ScheduleID, ScheduleName, Status, DeliverySuspended,
	PartnerID, ScheduleData) VALUES (?, ?, ?, ?, ?, ?)
scheduleSuspend.update: UPDATE DeliverySuspendSchedule SET ScheduleName = ?, Status = ?, DeliverySuspended = ?,
	PartnerID = ?, ScheduleData = ? WHERE ScheduleID = ?
scheduleSuspend.selectById: SELECT ScheduleName, Status, DeliverySuspended, ScheduleData FROM DeliverySuspendSchedule
	WHERE ScheduleID = ?
scheduleSuspend.selectByPartner: SELECT ScheduleID, ScheduleName, Status, DeliverySuspended, ScheduleData
	FROM DeliverySuspendSchedule WHERE PartnerID = ? ORDER BY ScheduleName
scheduleSuspend.selectByPartnerAndStatus: SELECT ScheduleID, ScheduleName, Status, DeliverySuspended, ScheduleData
	FROM DeliverySuspendSchedule WHERE PartnerID = ? AND Status = ? ORDER BY ScheduleName
scheduleSuspend.selectByName: SELECT ScheduleID FROM DeliverySuspendSchedule WHERE ScheduleName = ?
scheduleSuspend.updateStatus: UPDATE DeliverySuspendSchedule SET Status = ? WHERE ScheduleID = ?
scheduleSuspend.updateSuspendStatus: UPDATE DeliverySuspendSchedule SET DeliverySuspended = ? WHERE ScheduleID = ?
scheduleSuspend.delete: DELETE FROM DeliverySuspendSchedule WHERE ScheduleID = ?

# --- Charting queries (SimpleDBStore.query). Every query reads the rows of the time range
# [SDATE/SHALF, EDATE/EHALF] (GMT dates, half hours 0..47) and returns FACETVALUE with
# AGGCOUNT, or TXNV and TOTV.
# Transaction volume by sender, receiver and document type: the top or bottom LIMIT values
charting.facet.sender.drill.none.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY SENDERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.none.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY SENDERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.R.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND RECEIVERID = ?<#DRILLRECEIVER#> GROUP BY SENDERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.R.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND RECEIVERID = ?<#DRILLRECEIVER#> GROUP BY SENDERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.D.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND DOCTYPEID = ?<#DRILLDOCTYPE#> GROUP BY SENDERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.D.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND DOCTYPEID = ?<#DRILLDOCTYPE#> GROUP BY SENDERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.H.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY SENDERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.sender.drill.H.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY SENDERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.none.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.none.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.S.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLSENDER#> GROUP BY RECEIVERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.S.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLSENDER#> GROUP BY RECEIVERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.DS.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND DOCTYPEID = ?<#DRILLDOCTYPE#> AND SENDERID = ?<#DRILLSENDER#> GROUP BY RECEIVERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.DS.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND DOCTYPEID = ?<#DRILLDOCTYPE#> AND SENDERID = ?<#DRILLSENDER#> GROUP BY RECEIVERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.HS.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND SENDERID = ?<#DRILLSENDER#> GROUP BY RECEIVERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.receiver.drill.HS.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND SENDERID = ?<#DRILLSENDER#> GROUP BY RECEIVERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.doctype.drill.none.ASC.mysql: SELECT DOCTYPEID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY DOCTYPEID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.doctype.drill.none.DESC.mysql: SELECT DOCTYPEID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY DOCTYPEID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.doctype.drill.SR.ASC.mysql: SELECT DOCTYPEID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLSENDER#> AND RECEIVERID = ?<#DRILLRECEIVER#> GROUP BY DOCTYPEID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.doctype.drill.SR.DESC.mysql: SELECT DOCTYPEID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLSENDER#> AND RECEIVERID = ?<#DRILLRECEIVER#> GROUP BY DOCTYPEID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.doctype.drill.HSR.ASC.mysql: SELECT DOCTYPEID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND SENDERID = ?<#DRILLSENDER#> AND RECEIVERID = ?<#DRILLRECEIVER#> GROUP BY DOCTYPEID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.facet.doctype.drill.HSR.DESC.mysql: SELECT DOCTYPEID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND SENDERID = ?<#DRILLSENDER#> AND RECEIVERID = ?<#DRILLRECEIVER#> GROUP BY DOCTYPEID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
# Transaction volume by hour of the day in the client's time zone (DHALF: client minus server, in half hours)
charting.facet.hour.drill.none.ASC.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.facet.hour.drill.SRD.ASC.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUMMARYDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLSENDER#> AND RECEIVERID = ?<#DRILLRECEIVER#> AND DOCTYPEID = ?<#DRILLDOCTYPE#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
# Volume (TXNV) and total value (TOTV) of a numeric attribute by hour (daily window) or date, optionally of one partner: in = sent by it, out = received by it
charting.vv.facet.datetime.byhour.drill.none.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.byhour.drill.partner.direction.in.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLPARTNER#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.byhour.drill.partner.direction.out.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND RECEIVERID = ?<#DRILLPARTNER#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.byhour.drill.partner.direction.both.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND (SENDERID = ?<#DRILLPARTNER#> OR RECEIVERID = ?<#DRILLPARTNER#>) GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.bydate.drill.none.mysql: SELECT TRANSACTIONDATE AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.bydate.drill.partner.direction.in.mysql: SELECT TRANSACTIONDATE AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND SENDERID = ?<#DRILLPARTNER#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.bydate.drill.partner.direction.out.mysql: SELECT TRANSACTIONDATE AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND RECEIVERID = ?<#DRILLPARTNER#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.vv.facet.datetime.bydate.drill.partner.direction.both.mysql: SELECT TRANSACTIONDATE AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND (SENDERID = ?<#DRILLPARTNER#> OR RECEIVERID = ?<#DRILLPARTNER#>) GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
# Volume and value of a numeric attribute by partner (in: as sender, out: as receiver, both), optionally in one hour (h): the top or bottom LIMIT by TXNV or TOTV
charting.vv.facet.partners.drill.h.txnv.in.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY SENDERID ORDER BY TXNV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.txnv.in.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY SENDERID ORDER BY TXNV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.txnv.out.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY RECEIVERID ORDER BY TXNV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.txnv.out.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY RECEIVERID ORDER BY TXNV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.txnv.both.ASC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TXNV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.txnv.both.DESC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TXNV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.totv.in.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY SENDERID ORDER BY TOTV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.totv.in.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY SENDERID ORDER BY TOTV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.totv.out.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY RECEIVERID ORDER BY TOTV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.totv.out.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) GROUP BY RECEIVERID ORDER BY TOTV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.totv.both.ASC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TOTV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.h.totv.both.DESC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND HALFHOUR IN (?<#DRILLHALF[0]#>, ?<#DRILLHALF[1]#>) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TOTV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.txnv.in.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY SENDERID ORDER BY TXNV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.txnv.in.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY SENDERID ORDER BY TXNV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.txnv.out.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY TXNV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.txnv.out.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY TXNV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.txnv.both.ASC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TXNV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.txnv.both.DESC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TXNV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.totv.in.ASC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY SENDERID ORDER BY TOTV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.totv.in.DESC.mysql: SELECT SENDERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY SENDERID ORDER BY TOTV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.totv.out.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY TOTV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.totv.out.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY TOTV DESC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.totv.both.ASC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TOTV ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.vv.facet.partners.drill.nh.totv.both.DESC.mysql: SELECT PARTNERID AS FACETVALUE, SUM(TOTALCOUNT) AS TXNV, SUM(TOTALVALUE) AS TOTV FROM (SELECT SENDERID AS PARTNERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) UNION ALL SELECT RECEIVERID, TOTALCOUNT, TOTALVALUE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE ATTRIBUTEID = ?<#ATTRID#> AND (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND NOT (RECEIVERID <=> SENDERID)) P GROUP BY PARTNERID ORDER BY TOTV DESC, FACETVALUE LIMIT ?<#LIMIT#>
# Documents by processing status (SuccessFailedSummaryBuilder's codes), optionally of one partner (sender or receiver)
charting.sf.daterange.mysql: SELECT PROCESSINGSTATUS, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUCCESSFAILEDDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY PROCESSINGSTATUS
charting.sf.daterange.bypartner.mysql: SELECT PROCESSINGSTATUS, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONSUCCESSFAILEDDATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND (SENDERID = ?<#PTRID#> OR RECEIVERID = ?<#PTRID#>) GROUP BY PROCESSINGSTATUS
# Documents marked Late FA, counted against their receiver (the partner owing the FA): by hour or date for one partner, and by partner
charting.lfa.facet.datetime.byhour.mysql: SELECT (MOD(HALFHOUR - ?<#DHALF#> + 96, 48) DIV 2) AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONLATEFADATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND RECEIVERID = ?<#PARTNER#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.lfa.facet.datetime.bydate.mysql: SELECT TRANSACTIONDATE AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONLATEFADATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) AND RECEIVERID = ?<#PARTNER#> GROUP BY FACETVALUE ORDER BY FACETVALUE ASC
charting.lfa.facet.partners.ASC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONLATEFADATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY AGGCOUNT ASC, FACETVALUE LIMIT ?<#LIMIT#>
charting.lfa.facet.partners.DESC.mysql: SELECT RECEIVERID AS FACETVALUE, SUM(TOTALCOUNT) AS AGGCOUNT FROM TRANSACTIONLATEFADATA WHERE (TRANSACTIONDATE > ?<#SDATE#> OR (TRANSACTIONDATE = ?<#SDATE#> AND HALFHOUR >= ?<#SHALF#>)) AND (TRANSACTIONDATE < ?<#EDATE#> OR (TRANSACTIONDATE = ?<#EDATE#> AND HALFHOUR <= ?<#EHALF#>)) GROUP BY RECEIVERID ORDER BY AGGCOUNT DESC, FACETVALUE LIMIT ?<#LIMIT#>
# Purge (SimpleDBStore.purge): the rows before the given date and half hour (GMT); parameters date, date, half hour
charting.purging.tsd.mysql: DELETE FROM TRANSACTIONSUMMARYDATA WHERE TRANSACTIONDATE < ? OR (TRANSACTIONDATE = ? AND HALFHOUR < ?)
charting.purging.vv.mysql: DELETE FROM CUSTOMATTRIBUTEVOLUMEVALUE WHERE TRANSACTIONDATE < ? OR (TRANSACTIONDATE = ? AND HALFHOUR < ?)
charting.purging.sf.idmap.mysql: DELETE FROM SUCCESSFAILEDCHARTDOCIDMAP WHERE SUMMARYID IN (SELECT ID FROM TRANSACTIONSUCCESSFAILEDDATA WHERE TRANSACTIONDATE < ? OR (TRANSACTIONDATE = ? AND HALFHOUR < ?))
charting.purging.sf.summary.mysql: DELETE FROM TRANSACTIONSUCCESSFAILEDDATA WHERE TRANSACTIONDATE < ? OR (TRANSACTIONDATE = ? AND HALFHOUR < ?)
charting.purging.lfa.mysql: DELETE FROM TRANSACTIONLATEFADATA WHERE TRANSACTIONDATE < ? OR (TRANSACTIONDATE = ? AND HALFHOUR < ?)

# --- 70-misc
# 70-misc: statements no other area owns.
# --- asset dependencies on profile assets (util/TNAssetDependency): parameters are the asset's ID and name,
# the name counts only when the ID is not given; the rows are (ID, name) of the dependent assets
asset.depend.fldGrp.prflFld: SELECT f.ProfileFieldID, f.Name FROM ProfileField f JOIN ProfileFieldGroup g ON g.GroupID = f.GroupID,
	(SELECT ? AS ID, ? AS Name) a WHERE f.Deleted = 0 AND ((a.ID <> '' AND g.GroupID = a.ID) OR (COALESCE(a.ID, '') = '' AND g.GroupName = a.Name))
	ORDER BY f.Name
asset.depend.prflGrp.prfl: SELECT DISTINCT p.PartnerID, p.CorporationName FROM Partner p JOIN PartnerProfileGroup pg ON pg.PartnerID = p.PartnerID
	JOIN profilegroup g ON g.GroupID = pg.GroupID, (SELECT ? AS ID, ? AS Name) a
	WHERE p.Deleted = 0 AND ((a.ID <> '' AND g.GroupID = a.ID) OR (COALESCE(a.ID, '') = '' AND g.GroupName = a.Name)) ORDER BY p.CorporationName
asset.depend.prflFld.prfl: SELECT DISTINCT p.PartnerID, p.CorporationName FROM Partner p JOIN PartnerProfileField pf ON pf.PartnerID = p.PartnerID
	JOIN ProfileField f ON f.ProfileFieldID = pf.ProfileFieldID, (SELECT ? AS ID, ? AS Name) a
	WHERE p.Deleted = 0 AND ((a.ID <> '' AND f.ProfileFieldID = a.ID) OR (COALESCE(a.ID, '') = '' AND f.Name = a.Name)) ORDER BY p.CorporationName
asset.depend.extIdTyps.prfl: SELECT DISTINCT p.PartnerID, p.CorporationName FROM Partner p JOIN PartnerID i ON i.InternalID = p.PartnerID
	JOIN IDType t ON t.Type = i.IDType, (SELECT ? AS ID, ? AS Name) a
	WHERE p.Deleted = 0 AND ((a.ID <> '' AND t.Type = a.ID) OR (COALESCE(a.ID, '') = '' AND t.Description = a.Name)) ORDER BY p.CorporationName
asset.depend.cntctTyps.prfl: SELECT DISTINCT p.PartnerID, p.CorporationName FROM Partner p JOIN PartnerContact pc ON pc.PartnerID = p.PartnerID
	JOIN Contact c ON c.ContactID = pc.ContactID JOIN ContactType t ON t.Type = c.Type, (SELECT ? AS ID, ? AS Name) a
	WHERE p.Deleted = 0 AND ((a.ID <> '' AND t.Type = a.ID) OR (COALESCE(a.ID, '') = '' AND t.Description = a.Name)) ORDER BY p.CorporationName
