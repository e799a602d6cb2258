-- 30-security: certificates, functional privileges, data-level security rules, trading partner agreements.

-- Certificates of a partner (OwnerID) for a usage (sign, verify, encrypt, decrypt, ssl, ...), either for one
-- partner (PartnerID) or, with PartnerID NULL, the owner's default. At most two per owner/partner/usage, ordered
-- by Priority (0 = primary). CertData: the chain and private key as a wrapped bin-encoded IData; NULL when the
-- certificate is kept in an IS keystore (KeyStoreAliasName/KeyAliasName). "Usage" is a reserved word: quote it.
CREATE TABLE IF NOT EXISTS CertificateData (
	CertID VARCHAR(24) NOT NULL PRIMARY KEY,
	OwnerID VARCHAR(24) NOT NULL,
	PartnerID VARCHAR(24) NULL,
	`Usage` VARCHAR(32) NOT NULL,
	CertData LONGBLOB NULL,
	ExpirationDate DATETIME(3) NULL,
	KeyStoreAliasName VARCHAR(255) NULL,
	KeyAliasName VARCHAR(255) NULL,
	Priority INT NOT NULL DEFAULT 0,
	KEY CertificateData_Owner (OwnerID, PartnerID, `Usage`),
	KEY CertificateData_Partner (PartnerID, `Usage`),
	KEY CertificateData_KeyStore (KeyStoreAliasName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Functional privileges: a permission (FunctionalPrivilegeSet, e.g. fp_edit_tn_props) granted to a role.
CREATE TABLE IF NOT EXISTS FunctionalPrivilege (
	FunctionalPrivilegeID VARCHAR(24) NOT NULL PRIMARY KEY,
	Permission VARCHAR(64) NOT NULL,
	RoleName VARCHAR(255) NOT NULL,
	UNIQUE KEY FunctionalPrivilege_PermRole (Permission, RoleName),
	KEY FunctionalPrivilege_Role (RoleName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Data-level security rules: a rule names partners (or all partners) and document types (or all types) and grants
-- roles profile permissions (ProfilePermissionSet, e.g. vprof, VC) on them. Rules are looked up by name.
CREATE TABLE IF NOT EXISTS DLSRule (
	RuleID VARCHAR(24) NOT NULL PRIMARY KEY,
	RuleName VARCHAR(255) NOT NULL,
	AllPartners INT NOT NULL DEFAULT 0,
	AllDocTypes INT NOT NULL DEFAULT 0,
	UNIQUE KEY DLSRule_Name (RuleName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DLSRulePartner (
	RuleID VARCHAR(24) NOT NULL,
	PartnerID VARCHAR(24) NOT NULL,
	PRIMARY KEY (RuleID, PartnerID),
	KEY DLSRulePartner_Partner (PartnerID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DLSRuleDocType (
	RuleID VARCHAR(24) NOT NULL,
	TypeID VARCHAR(24) NOT NULL,
	PRIMARY KEY (RuleID, TypeID),
	KEY DLSRuleDocType_Type (TypeID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS DLSRuleRole (
	RuleID VARCHAR(24) NOT NULL,
	RoleName VARCHAR(255) NOT NULL,
	Permission VARCHAR(64) NOT NULL,
	PRIMARY KEY (RuleID, RoleName, Permission),
	KEY DLSRuleRole_Role (RoleName, Permission)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Trading partner agreements: one per sender, receiver and agreement ID (which may be NULL: AgreementKey makes
-- the unique key hold for it too). TPAData: the agreement's parameters as a bin-encoded IData.
CREATE TABLE IF NOT EXISTS TPA (
	TPAID VARCHAR(24) NOT NULL PRIMARY KEY,
	SenderID VARCHAR(24) NOT NULL,
	ReceiverID VARCHAR(24) NOT NULL,
	AgreementID VARCHAR(255) NULL,
	Created DATETIME(3) NULL,
	LastModified DATETIME(3) NULL,
	ControlNumber VARCHAR(32) NULL,
	Status VARCHAR(32) NULL,
	ExportService VARCHAR(255) NULL,
	InitService VARCHAR(255) NULL,
	DataSchema VARCHAR(255) NULL,
	DataStatus VARCHAR(32) NULL,
	TPAData LONGBLOB NULL,
	Version VARCHAR(32) NULL,
	Description VARCHAR(1024) NULL,
	ValidationService VARCHAR(255) NULL,
	AgreementKey VARCHAR(255) AS (IFNULL(AgreementID, '')) PERSISTENT,
	UNIQUE KEY TPA_Agreement (SenderID, ReceiverID, AgreementKey),
	KEY TPA_Receiver (ReceiverID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
