-- 20-profile: partner profiles (Partner, Remote, PartnerID, Contact, Address,
-- Destination and the partner mappings that let partners share contacts, addresses
-- and destinations), partner binaries, extended field values, the profile field
-- dictionary, profile groups, partner users and the profile lookup types.
-- Booleans are INT 0/1; IDs from Counter.next() are VARCHAR(24).

-- The partner (corporation) rows. Self marks the enterprise's own profile; the
-- Unknown partner is 000000000000000000000000 (from init.xml).
CREATE TABLE IF NOT EXISTS Partner (
	PartnerID VARCHAR(24) NOT NULL PRIMARY KEY,
	CorporationName VARCHAR(255) NULL,
	OrgUnitName VARCHAR(255) NULL,
	Deleted INT NOT NULL DEFAULT 0,
	Type VARCHAR(32) NULL,
	Status VARCHAR(32) NULL,
	Substatus VARCHAR(32) NULL,
	Self INT NOT NULL DEFAULT 0,
	TNVersion VARCHAR(32) NULL,
	B2BcomMember INT NOT NULL DEFAULT 0,
	PreferredLocale VARCHAR(32) NULL,
	RoutingOff INT NOT NULL DEFAULT 0,
	LastModified DATETIME(3) NULL,
	KEY Partner_Name (CorporationName, OrgUnitName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The delivery settings of a partner (one row a partner).
CREATE TABLE IF NOT EXISTS Remote (
	PartnerID VARCHAR(24) NOT NULL PRIMARY KEY,
	Certificate VARCHAR(4000) NULL,
	CACertificate VARCHAR(4000) NULL,
	RemoteStatus VARCHAR(32) NULL,
	PreferredProtocol VARCHAR(128) NULL,
	PollingFrequency FLOAT NULL,
	DeliveryMaxRetries SMALLINT NULL,
	DeliveryRetryWait INT NULL,
	PollingProtocol VARCHAR(128) NULL,
	PrivateKey VARCHAR(4000) NULL,
	RetryFactor INT NULL,
	DeliveryQueue VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The external IDs of the partners. Exactly these five columns in this order:
-- ProfileIDOps.insertPartnerIDForUnKnownPartner inserts VALUES without a column list.
CREATE TABLE IF NOT EXISTS PartnerID (
	PartnerIDID VARCHAR(24) NOT NULL PRIMARY KEY,
	InternalID VARCHAR(24) NOT NULL,
	ExternalID VARCHAR(255) NOT NULL,
	IDType INT NOT NULL,
	SequenceNumber SMALLINT NOT NULL DEFAULT 0,
	KEY PartnerID_Internal (InternalID),
	KEY PartnerID_External (ExternalID, IDType)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Contact (
	ContactID VARCHAR(24) NOT NULL PRIMARY KEY,
	Surname VARCHAR(128) NULL,
	GivenName VARCHAR(128) NULL,
	Role VARCHAR(128) NULL,
	SequenceNumber SMALLINT NOT NULL DEFAULT 0,
	EmailAddress VARCHAR(255) NULL,
	TelNumber VARCHAR(64) NULL,
	TelExtension VARCHAR(16) NULL,
	FaxNumber VARCHAR(64) NULL,
	PagerNumber VARCHAR(64) NULL,
	Type INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A contact's address carries its ContactID; corporate addresses are mapped to
-- their partners by PartnerAddress.
CREATE TABLE IF NOT EXISTS Address (
	AddressID VARCHAR(24) NOT NULL PRIMARY KEY,
	ContactID VARCHAR(24) NULL,
	AddressLine1 VARCHAR(255) NULL,
	AddressLine2 VARCHAR(255) NULL,
	AddressLine3 VARCHAR(255) NULL,
	City VARCHAR(128) NULL,
	State_Province VARCHAR(128) NULL,
	Zip_PostalCode VARCHAR(32) NULL,
	Country VARCHAR(128) NULL,
	SequenceNumber SMALLINT NOT NULL DEFAULT 0,
	KEY Address_Contact (ContactID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Delivery destinations. Password holds "HANDLE" when the password manager keeps it.
CREATE TABLE IF NOT EXISTS Destination (
	DestinationID VARCHAR(24) NOT NULL PRIMARY KEY,
	Protocol VARCHAR(128) NOT NULL,
	PrimaryAddr INT NOT NULL DEFAULT 0,
	Host VARCHAR(255) NULL,
	Port VARCHAR(16) NULL,
	Location VARCHAR(1024) NULL,
	UserName VARCHAR(255) NULL,
	Password VARCHAR(255) NULL,
	CustomData LONGBLOB NULL,
	KEY Destination_Protocol (Protocol)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Partner mappings: a contact, address or destination may serve several partners.
CREATE TABLE IF NOT EXISTS PartnerContact (
	PartnerID VARCHAR(24) NOT NULL,
	ContactID VARCHAR(24) NOT NULL,
	PRIMARY KEY (PartnerID, ContactID),
	KEY PartnerContact_Contact (ContactID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS PartnerAddress (
	PartnerID VARCHAR(24) NOT NULL,
	AddressID VARCHAR(24) NOT NULL,
	PRIMARY KEY (PartnerID, AddressID),
	KEY PartnerAddress_Address (AddressID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS PartnerDestination (
	PartnerID VARCHAR(24) NOT NULL,
	DestinationID VARCHAR(24) NOT NULL,
	PRIMARY KEY (PartnerID, DestinationID),
	KEY PartnerDestination_Destination (DestinationID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Binary profile attributes (company logo, ...), one a partner and binary type.
CREATE TABLE IF NOT EXISTS PartnerBinary (
	PartnerID VARCHAR(24) NOT NULL,
	BinaryType INT NOT NULL,
	BinaryData LONGBLOB NULL,
	PRIMARY KEY (PartnerID, BinaryType)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Lookup types: contact, external ID and binary types (Lookup, LookupStore).
CREATE TABLE IF NOT EXISTS ContactType (
	Type INT NOT NULL PRIMARY KEY,
	Description VARCHAR(255) NOT NULL,
	UNIQUE KEY ContactType_Description (Description)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS IDType (
	Type INT NOT NULL PRIMARY KEY,
	Description VARCHAR(255) NOT NULL,
	UNIQUE KEY IDType_Description (Description)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS BinaryType (
	Type INT NOT NULL PRIMARY KEY,
	Description VARCHAR(255) NOT NULL,
	UNIQUE KEY BinaryType_Description (Description)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Groups of profile fields (Constants.PROFFLD_GROUPID_*).
CREATE TABLE IF NOT EXISTS ProfileFieldGroup (
	GroupID SMALLINT NOT NULL PRIMARY KEY,
	GroupName VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The profile field dictionary. Standard fields name their table and column
-- (ProfileTbl, ProfileCol; Name is the column, the key of TNLabelsRes);
-- extended fields have no table and keep their values in PartnerProfileField.
CREATE TABLE IF NOT EXISTS ProfileField (
	ProfileFieldID VARCHAR(24) NOT NULL PRIMARY KEY,
	Name VARCHAR(255) NOT NULL,
	Registration INT NOT NULL DEFAULT 0,
	Required INT NOT NULL DEFAULT 0,
	DataType VARCHAR(32) NULL,
	ValidValues LONGTEXT NULL,
	DefaultValue VARCHAR(1024) NULL,
	ProfileTbl VARCHAR(64) NULL,
	ProfileCol VARCHAR(64) NULL,
	Deleted INT NOT NULL DEFAULT 0,
	GroupID SMALLINT NOT NULL,
	MaxLength INT NOT NULL DEFAULT 0,
	Description VARCHAR(1024) NULL,
	Displayable INT NOT NULL DEFAULT 1,
	KEY ProfileField_Group (GroupID),
	KEY ProfileField_Name (Name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The partners' values of extended profile fields.
CREATE TABLE IF NOT EXISTS PartnerProfileField (
	PartnerID VARCHAR(24) NOT NULL,
	ProfileFieldID VARCHAR(24) NOT NULL,
	Value LONGTEXT NULL,
	PRIMARY KEY (PartnerID, ProfileFieldID),
	KEY PartnerProfileField_Field (ProfileFieldID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Profile (partner) groups. The lower-case name is the spelling of the literal
-- SQL in LookupStore.getProfileGroupsIDs ("from profilegroup").
CREATE TABLE IF NOT EXISTS profilegroup (
	GroupID VARCHAR(24) NOT NULL PRIMARY KEY,
	GroupName VARCHAR(255) NOT NULL,
	Description VARCHAR(1024) NULL,
	UNIQUE KEY profilegroup_GroupName (GroupName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS PartnerProfileGroup (
	PartnerID VARCHAR(24) NOT NULL,
	GroupID VARCHAR(24) NOT NULL,
	PRIMARY KEY (PartnerID, GroupID),
	KEY PartnerProfileGroup_Group (GroupID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The Integration Server users that act for a partner.
CREATE TABLE IF NOT EXISTS PartnerUser (
	PartnerID VARCHAR(24) NOT NULL,
	UserName VARCHAR(255) NOT NULL,
	PRIMARY KEY (PartnerID, UserName),
	KEY PartnerUser_User (UserName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Built-in lookup types. IDType 1 (DUNS) is tn.default.idType's default and the
-- type of the Unknown partner's ID; "Company Logo" is needed by ProfileStore.getLogos.
INSERT IGNORE INTO IDType (Type, Description) VALUES
	(1, 'DUNS'), (2, 'DUNS+4'), (3, 'EULER'), (95, 'User Defined 1'),
	(96, 'User Defined 2'), (97, 'User Defined 3'), (99, 'Mutually Defined');
INSERT IGNORE INTO ContactType (Type, Description) VALUES (1, 'Administrative'), (2, 'Technical');
INSERT IGNORE INTO BinaryType (Type, Description) VALUES
	(1, 'Company Logo'), (2, 'Extended Field Defs'), (3, 'Temporary Exchange Data'),
	(8, 'Query'), (9, 'DocType Categories');
INSERT IGNORE INTO ProfileFieldGroup (GroupID, GroupName) VALUES
	(1, 'Corporation'), (2, 'Contact'), (3, 'Delivery'), (4, 'Custom'), (5, 'External ID'), (6, 'Address');

-- The standard profile fields: Name = column, MaxLength = the column's length.
INSERT IGNORE INTO ProfileField (ProfileFieldID, Name, Registration, Required, DataType, ProfileTbl, ProfileCol, GroupID, MaxLength, Displayable) VALUES
	('000000000000000000000101', 'CorporationName', 1, 1, 'String', 'Partner', 'CorporationName', 1, 255, 1),
	('000000000000000000000102', 'OrgUnitName', 0, 0, 'String', 'Partner', 'OrgUnitName', 1, 255, 1),
	('000000000000000000000103', 'Type', 0, 0, 'String', 'Partner', 'Type', 1, 32, 1),
	('000000000000000000000104', 'Status', 0, 0, 'String', 'Partner', 'Status', 1, 32, 1),
	('000000000000000000000105', 'Substatus', 0, 0, 'String', 'Partner', 'Substatus', 1, 32, 1),
	('000000000000000000000106', 'PreferredLocale', 0, 0, 'String', 'Partner', 'PreferredLocale', 1, 32, 1),
	('000000000000000000000107', 'RoutingOff', 0, 0, 'Boolean', 'Partner', 'RoutingOff', 1, 1, 1),
	('000000000000000000000108', 'TNVersion', 0, 0, 'String', 'Partner', 'TNVersion', 1, 32, 0),
	('000000000000000000000201', 'Surname', 0, 0, 'String', 'Contact', 'Surname', 2, 128, 1),
	('000000000000000000000202', 'GivenName', 0, 0, 'String', 'Contact', 'GivenName', 2, 128, 1),
	('000000000000000000000203', 'Role', 0, 0, 'String', 'Contact', 'Role', 2, 128, 1),
	('000000000000000000000204', 'EmailAddress', 0, 0, 'String', 'Contact', 'EmailAddress', 2, 255, 1),
	('000000000000000000000205', 'TelNumber', 0, 0, 'String', 'Contact', 'TelNumber', 2, 64, 1),
	('000000000000000000000206', 'TelExtension', 0, 0, 'String', 'Contact', 'TelExtension', 2, 16, 1),
	('000000000000000000000207', 'FaxNumber', 0, 0, 'String', 'Contact', 'FaxNumber', 2, 64, 1),
	('000000000000000000000208', 'PagerNumber', 0, 0, 'String', 'Contact', 'PagerNumber', 2, 64, 1),
	('000000000000000000000209', 'Type', 0, 0, 'SmallInt', 'Contact', 'Type', 2, 5, 1),
	('000000000000000000000301', 'Protocol', 0, 1, 'String', 'Destination', 'Protocol', 3, 128, 1),
	('000000000000000000000302', 'Host', 0, 0, 'String', 'Destination', 'Host', 3, 255, 1),
	('000000000000000000000303', 'Port', 0, 0, 'String', 'Destination', 'Port', 3, 16, 1),
	('000000000000000000000304', 'Location', 0, 0, 'String', 'Destination', 'Location', 3, 1024, 1),
	('000000000000000000000305', 'UserName', 0, 0, 'String', 'Destination', 'UserName', 3, 255, 1),
	('000000000000000000000306', 'Password', 0, 0, 'String', 'Destination', 'Password', 3, 255, 1),
	('000000000000000000000307', 'PrimaryAddr', 0, 0, 'Boolean', 'Destination', 'PrimaryAddr', 3, 1, 1),
	('000000000000000000000311', 'RemoteStatus', 0, 0, 'String', 'Remote', 'RemoteStatus', 3, 32, 1),
	('000000000000000000000312', 'PreferredProtocol', 0, 0, 'String', 'Remote', 'PreferredProtocol', 3, 128, 1),
	('000000000000000000000313', 'PollingProtocol', 0, 0, 'String', 'Remote', 'PollingProtocol', 3, 128, 1),
	('000000000000000000000314', 'PollingFrequency', 0, 0, 'Float', 'Remote', 'PollingFrequency', 3, 12, 1),
	('000000000000000000000315', 'DeliveryMaxRetries', 0, 0, 'SmallInt', 'Remote', 'DeliveryMaxRetries', 3, 5, 1),
	('000000000000000000000316', 'DeliveryRetryWait', 0, 0, 'Integer', 'Remote', 'DeliveryRetryWait', 3, 10, 1),
	('000000000000000000000317', 'RetryFactor', 0, 0, 'Integer', 'Remote', 'RetryFactor', 3, 10, 1),
	('000000000000000000000318', 'DeliveryQueue', 0, 0, 'String', 'Remote', 'DeliveryQueue', 3, 255, 1),
	('000000000000000000000501', 'ExternalID', 1, 1, 'String', 'PartnerID', 'ExternalID', 5, 255, 1),
	('000000000000000000000502', 'IDType', 1, 1, 'Integer', 'PartnerID', 'IDType', 5, 10, 1),
	('000000000000000000000601', 'AddressLine1', 0, 0, 'String', 'Address', 'AddressLine1', 6, 255, 1),
	('000000000000000000000602', 'AddressLine2', 0, 0, 'String', 'Address', 'AddressLine2', 6, 255, 1),
	('000000000000000000000603', 'AddressLine3', 0, 0, 'String', 'Address', 'AddressLine3', 6, 255, 1),
	('000000000000000000000604', 'City', 0, 0, 'String', 'Address', 'City', 6, 128, 1),
	('000000000000000000000605', 'State_Province', 0, 0, 'String', 'Address', 'State_Province', 6, 128, 1),
	('000000000000000000000606', 'Zip_PostalCode', 0, 0, 'String', 'Address', 'Zip_PostalCode', 6, 32, 1),
	('000000000000000000000607', 'Country', 0, 0, 'String', 'Address', 'Country', 6, 128, 1);
