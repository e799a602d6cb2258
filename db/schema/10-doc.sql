-- 10-doc: documents, their content, attributes, relationships and activity log;
-- document types, attribute definitions and processing rules. IDs from
-- Counter.next() are 24-char hex; booleans INT 0/1; encoded IData LONGBLOB.
-- ARCHIVE_* (50-assets) mirror BizDoc, BizDocContent, BizDocAttribute,
-- BizDocArrayAttribute, BizDocRelationship, BizDocUniqueKeys, ActivityLog and
-- EDITracking column for column.

-- The envelope of each stored document (bd.insert, bd.select...). DateID is the
-- UTC date received as yyyyMMdd, TimeID its minute of the day counted from 1.
CREATE TABLE IF NOT EXISTS BizDoc (
	DocID VARCHAR(24) NOT NULL PRIMARY KEY,
	DocTimestamp DATETIME(3) NOT NULL,
	DocTypeID VARCHAR(24),
	SenderID VARCHAR(24),
	ReceiverID VARCHAR(24),
	NativeID VARCHAR(255),
	GroupID VARCHAR(255),
	ConversationID VARCHAR(255),
	RoutingStatus VARCHAR(255),
	UserStatus VARCHAR(255),
	LastModified DATETIME(3),
	ReceiveSvc VARCHAR(255),
	OrigSenderID VARCHAR(24),
	OrigReceiverID VARCHAR(24),
	Comments VARCHAR(2048),
	RepeatNum INT NOT NULL DEFAULT 0,
	DateID INT,
	TimeID INT,
	INDEX BizDoc_Timestamp (DocTimestamp),
	INDEX BizDoc_Type (DocTypeID),
	INDEX BizDoc_Receiver (ReceiverID, RoutingStatus),
	INDEX BizDoc_Native (NativeID, SenderID),
	INDEX BizDoc_Group (GroupID),
	INDEX BizDoc_Conversation (ConversationID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The content parts of a document; Content is aes_encrypt'ed with the hash of the
-- DocID when tn.payload.encrypt is on. StorageType "tspace" marks a large part.
CREATE TABLE IF NOT EXISTS BizDocContent (
	DocID VARCHAR(24) NOT NULL,
	PartName VARCHAR(255) NOT NULL,
	MimeType VARCHAR(255),
	ContentLength INT,
	Content LONGBLOB,
	StorageType VARCHAR(32),
	StorageRef VARCHAR(255),
	PartIndex INT NOT NULL DEFAULT 0,
	PRIMARY KEY (DocID, PartName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Single-valued attribute values: one row per document and attribute (a second
-- insert fails, which BDDocAttributeOperations.addAttributes relies on).
CREATE TABLE IF NOT EXISTS BizDocAttribute (
	DocID VARCHAR(24) NOT NULL,
	AttributeID VARCHAR(24) NOT NULL,
	StringValue VARCHAR(1024),
	NumberValue DOUBLE,
	DateValue DATETIME(3),
	PRIMARY KEY (DocID, AttributeID),
	INDEX BizDocAttribute_Attr (AttributeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- List attribute values: one row per element (ArrayIndex from 0; -1 marks an
-- empty list).
CREATE TABLE IF NOT EXISTS BizDocArrayAttribute (
	DocID VARCHAR(24) NOT NULL,
	AttributeID VARCHAR(24) NOT NULL,
	ArrayIndex INT NOT NULL,
	StringValue TEXT,
	NumberValue DOUBLE,
	DateValue DATETIME(3),
	PRIMARY KEY (DocID, AttributeID, ArrayIndex)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Attribute definitions (bda.*). The lower-case table name is the spelling of the
-- literal SQL in BizDocAttributeStore.queryAttributes ("from bizdocattributedef");
-- dblimits keys still say BizDocAttributeDef.*.
CREATE TABLE IF NOT EXISTS bizdocattributedef (
	AttributeID VARCHAR(24) NOT NULL PRIMARY KEY,
	AttributeName VARCHAR(255) NOT NULL,
	AttributeDescription VARCHAR(1024),
	AttributeType VARCHAR(32),
	LastModified DATETIME(3),
	Deleted INT NOT NULL DEFAULT 0,
	Persist INT NOT NULL DEFAULT 1,
	IsSystem INT NOT NULL DEFAULT 0,
	INDEX bizdocattributedef_Name (AttributeName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Document types (bdt.*): TypeData is the type's IData encoding.
CREATE TABLE IF NOT EXISTS BizDocTypeDef (
	TypeID VARCHAR(24) NOT NULL PRIMARY KEY,
	TypeName VARCHAR(255) NOT NULL,
	TypeDescription VARCHAR(1024),
	TypeData LONGBLOB,
	Deleted INT NOT NULL DEFAULT 0,
	LastModified DATETIME(3),
	INDEX BizDocTypeDef_Name (TypeName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The attributes each document type extracts (bdta.*).
CREATE TABLE IF NOT EXISTS BizDocTypeAttribute (
	TypeID VARCHAR(24) NOT NULL,
	AttributeID VARCHAR(24) NOT NULL,
	PRIMARY KEY (TypeID, AttributeID),
	INDEX BizDocTypeAttribute_Attr (AttributeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Relationships between documents (bdrel.*).
CREATE TABLE IF NOT EXISTS BizDocRelationship (
	DocID VARCHAR(24) NOT NULL,
	RelatedDocID VARCHAR(24) NOT NULL,
	Relationship VARCHAR(255),
	INDEX BizDocRelationship_Doc (DocID),
	INDEX BizDocRelationship_Related (RelatedDocID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Unique keys claimed by documents; archived and deleted with them.
CREATE TABLE IF NOT EXISTS BizDocUniqueKeys (
	UniqueKey VARCHAR(255) NOT NULL PRIMARY KEY,
	DocID VARCHAR(24) NOT NULL,
	INDEX BizDocUniqueKeys_Doc (DocID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The routing (system) and user statuses in use (bd.unique.*, bd.insert.unique.*),
-- kept apart from BizDoc so that they outlive archived and deleted documents.
CREATE TABLE IF NOT EXISTS BizDocStatus (
	StatusType VARCHAR(10) NOT NULL,
	Status VARCHAR(255) NOT NULL,
	PRIMARY KEY (StatusType, Status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The activity log (event.*, bderr.*).
CREATE TABLE IF NOT EXISTS ActivityLog (
	ActivityLogID VARCHAR(24) NOT NULL PRIMARY KEY,
	EntryTimestamp DATETIME(3) NOT NULL,
	EntryType INT NOT NULL,
	EntryClass VARCHAR(64),
	BriefMessage VARCHAR(512),
	FullMessage VARCHAR(4000),
	RelatedDocID VARCHAR(24),
	RelatedPartnerID VARCHAR(24),
	RelatedInstanceID VARCHAR(255),
	RelatedStepID VARCHAR(255),
	B2BUser VARCHAR(255),
	RelatedDocTypeID VARCHAR(24),
	RelatedProcRuleID VARCHAR(24),
	INDEX ActivityLog_Doc (RelatedDocID),
	INDEX ActivityLog_Timestamp (EntryTimestamp),
	INDEX ActivityLog_DocType (RelatedDocTypeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Processing rules (rr.*): RuleData is the rule's IData encoding. Lower-case name as
-- in the literal SQL of RoutingRuleStore.queryRules ("from processingrule").
CREATE TABLE IF NOT EXISTS processingrule (
	RuleID VARCHAR(24) NOT NULL PRIMARY KEY,
	RuleName VARCHAR(255) NOT NULL,
	RuleIndex INT NOT NULL,
	RuleData LONGBLOB,
	Disabled INT NOT NULL DEFAULT 0,
	LastModified DATETIME(3),
	INDEX processingrule_Index (RuleIndex)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One row: the change ID of the last change of the rule list (rr.changeid.*).
CREATE TABLE IF NOT EXISTS ProcessingRuleList (
	ChangeID VARCHAR(24) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- EDI tracking of documents (written by the EDI module; TN archives and deletes it
-- with the documents).
CREATE TABLE IF NOT EXISTS EDITracking (
	DocID VARCHAR(24) NOT NULL PRIMARY KEY,
	FAStatus VARCHAR(64),
	FADocID VARCHAR(24),
	TimeCreated DATETIME(3)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
