-- 50-assets: the archive tables, the scheduled archival services and the
-- partner onboarding (questionnaire template) tables.

-- The archive tables: copies (LIKE: the same columns in the same order, and keys)
-- of the production tables that ArchiveOperations moves documents out of with
-- "INSERT INTO ARCHIVE_x SELECT * FROM x ...". They must load after 10-doc and
-- 40-delivery.
CREATE TABLE IF NOT EXISTS ARCHIVE_BizDoc LIKE BizDoc;
CREATE TABLE IF NOT EXISTS ARCHIVE_BizDocContent LIKE BizDocContent;
CREATE TABLE IF NOT EXISTS ARCHIVE_BizDocAttribute LIKE BizDocAttribute;
CREATE TABLE IF NOT EXISTS ARCHIVE_BizDocArrayAttribute LIKE BizDocArrayAttribute;
CREATE TABLE IF NOT EXISTS ARCHIVE_BizDocRelationship LIKE BizDocRelationship;
CREATE TABLE IF NOT EXISTS ARCHIVE_BizDocUniqueKeys LIKE BizDocUniqueKeys;
CREATE TABLE IF NOT EXISTS ARCHIVE_ActivityLog LIKE ActivityLog;
CREATE TABLE IF NOT EXISTS ARCHIVE_DeliveryJob LIKE DeliveryJob;
CREATE TABLE IF NOT EXISTS ARCHIVE_EDITracking LIKE EDITracking;
-- A unique key freed by archiving may be claimed and archived again: not unique here.
ALTER TABLE ARCHIVE_BizDocUniqueKeys DROP INDEX IF EXISTS `PRIMARY`,
	ADD INDEX IF NOT EXISTS ARCHIVE_BizDocUniqueKeys_Key (UniqueKey);

-- The documents of the running archive/delete batch (ArchiveOperations: archive.*).
-- ServiceName is the archival service using the table, NULL for a purge. Datastore
-- turns archiving on when "select * from ARCHIVE_WorkTable" works.
CREATE TABLE IF NOT EXISTS ARCHIVE_WorkTable (
	DocID VARCHAR(24) NOT NULL,
	ServiceName VARCHAR(255) NULL,
	KEY ARCHIVE_WorkTable_DocID (DocID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Scheduled archival services (ScheduledArchivalOperations: archivalsvc.*).
-- Options and Schedule are IDataBinCoder encodings.
CREATE TABLE IF NOT EXISTS ArchivalService (
	ServiceName VARCHAR(255) NOT NULL PRIMARY KEY,
	ServiceDescription VARCHAR(1024) NULL,
	ServiceState VARCHAR(32) NULL,
	ServiceAction VARCHAR(32) NULL,
	SenderID VARCHAR(24) NULL,
	ReceiverID VARCHAR(24) NULL,
	DocTypeID VARCHAR(24) NULL,
	ProcessingStatus VARCHAR(255) NULL,
	UserStatus VARCHAR(255) NULL,
	AfterDays FLOAT NOT NULL DEFAULT 0,
	BatchSize INT NOT NULL DEFAULT 0,
	BackOffTime INT NOT NULL DEFAULT 0,
	MaxRows INT NOT NULL DEFAULT 0,
	Options LONGBLOB NULL,
	Schedule LONGBLOB NULL,
	LastUpdated DATETIME(3) NULL,
	DeletionType VARCHAR(32) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Onboarding questionnaire templates (TemplatesOps). A template lists fields
-- (TemplateFieldMapping, FieldOrder "field_group_column"); each field belongs to
-- one group (Templatefieldgroupdefs, the spelling of TN's dblimits keys).
CREATE TABLE IF NOT EXISTS Template (
	TemplateID VARCHAR(24) NOT NULL PRIMARY KEY,
	TemplateName VARCHAR(255) NOT NULL,
	Description VARCHAR(1024) NULL,
	CustomService VARCHAR(255) NULL,
	Enabled INT NOT NULL DEFAULT 1,
	KEY Template_Name (TemplateName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Templatefieldgroupdefs (
	ID VARCHAR(24) NOT NULL PRIMARY KEY,
	Name VARCHAR(255) NOT NULL,
	Description VARCHAR(1024) NULL,
	KEY Templatefieldgroupdefs_Name (Name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TemplateField (
	ID VARCHAR(24) NOT NULL PRIMARY KEY,
	Name VARCHAR(255) NOT NULL,
	Required INT NOT NULL DEFAULT 0,
	Standard INT NOT NULL DEFAULT 0,
	Registration INT NOT NULL DEFAULT 0,
	ValidValues VARCHAR(2048) NULL,
	DefaultValue VARCHAR(1024) NULL,
	Datatype VARCHAR(32) NULL,
	Deleted INT NOT NULL DEFAULT 0,
	GroupID VARCHAR(24) NULL,
	Description VARCHAR(1024) NULL,
	MaxLength INT NOT NULL DEFAULT 0,
	Display INT NOT NULL DEFAULT 1,
	KEY TemplateField_Group (GroupID, Name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS TemplateFieldMapping (
	TemplateID VARCHAR(24) NOT NULL,
	FieldID VARCHAR(24) NOT NULL,
	FieldOrder VARCHAR(64) NOT NULL,
	KEY TemplateFieldMapping_Template (TemplateID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Invitations to fill in a template's questionnaire, the partners invited, and
-- the partners' questionnaires (Status e.g. "Submitted"; none yet means "New").
CREATE TABLE IF NOT EXISTS OnboardingInvite (
	InviteID VARCHAR(24) NOT NULL PRIMARY KEY,
	InviteName VARCHAR(255) NULL,
	TemplateID VARCHAR(24) NOT NULL,
	KEY OnboardingInvite_Template (TemplateID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS OnboardingInvitePartner (
	InviteID VARCHAR(24) NOT NULL,
	PartnerID VARCHAR(24) NOT NULL,
	PRIMARY KEY (InviteID, PartnerID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS OnboardingQuestionnaire (
	TemplateID VARCHAR(24) NOT NULL,
	PartnerID VARCHAR(24) NOT NULL,
	Status VARCHAR(32) NOT NULL,
	DateReceived DATETIME(3) NULL,
	PRIMARY KEY (TemplateID, PartnerID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
