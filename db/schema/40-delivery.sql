-- 40-delivery: delivery tasks (DeliveryJob), delivery queues, registered delivery
-- services, cluster locks (DBLock) and the asset update-checker entries.
-- Booleans are INT 0/1, IDs from Counter.next() are VARCHAR(24).

-- Delivery tasks (DeliveryOperations, QueueOperations). JobStatus is one of
-- GuaranteedJob.STATUS_STRINGS (NEW, PENDING, DONE, FAILED, STOPPED, QUEUED,
-- DELIVERING, HELD); JobType the job's classification ("Delivery", "Service
-- execution"). TypeData is the IDataBinCoder encoding of the job (its "javaclass"
-- names the GuaranteedJob subclass), OutputData that of the service output.
-- ARCHIVE_DeliveryJob (50-assets) mirrors these columns in this order.
CREATE TABLE IF NOT EXISTS DeliveryJob (
	JobID VARCHAR(24) NOT NULL PRIMARY KEY,
	ServerID VARCHAR(255) NULL,
	TimeCreated DATETIME(3) NULL,
	TimeUpdated DATETIME(3) NULL,
	DocID VARCHAR(24) NULL,
	JobStatus VARCHAR(32) NULL,
	TimeToWait BIGINT NULL,
	Retries INT NULL,
	RetryLimit INT NULL,
	RetryFactor INT NULL,
	TransportStatus VARCHAR(64) NULL,
	TransportStatusMessage VARCHAR(2000) NULL,
	TransportTime BIGINT NULL,
	OutputData LONGBLOB NULL,
	ServiceName VARCHAR(128) NULL,
	TypeData LONGBLOB NULL,
	JobType VARCHAR(32) NULL,
	QueueName VARCHAR(255) NULL,
	UserName VARCHAR(255) NULL,
	KEY DeliveryJob_DocID (DocID),
	KEY DeliveryJob_Queue (QueueName, JobStatus, TimeUpdated),
	KEY DeliveryJob_Server (ServerID, JobStatus)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Delivery queues. QueueType is "private" (named by the partner ID) or "public",
-- QueueState enabled, disabled, draining or suspended; QueueSchedule the
-- IDataBinCoder encoding of the DeliverySchedule.
CREATE TABLE IF NOT EXISTS DeliveryQueue (
	QueueName VARCHAR(255) NOT NULL PRIMARY KEY,
	QueueType VARCHAR(32) NULL,
	QueueState VARCHAR(32) NULL,
	QueueSchedule LONGBLOB NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Registered delivery services (ServiceMgr registers the default ones at start).
-- RemotePassword holds "HANDLE" when the password manager keeps the password.
CREATE TABLE IF NOT EXISTS DeliveryService (
	ServiceName VARCHAR(128) NOT NULL PRIMARY KEY,
	B2BInterface VARCHAR(255) NULL,
	B2BService VARCHAR(255) NULL,
	ScheduledDelivery INT NOT NULL DEFAULT 0,
	RemoteLocation VARCHAR(255) NULL,
	RemoteUser VARCHAR(128) NULL,
	RemotePassword VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Cluster-wide locks (DBLock): a lock is held while its row exists, inserting a
-- held LockID fails on the primary key. Rows past ExpireTime may be removed.
CREATE TABLE IF NOT EXISTS DBLock (
	LockID VARCHAR(255) NOT NULL PRIMARY KEY,
	ExpireTime DATETIME(3) NOT NULL,
	LockName VARCHAR(255) NULL,
	KEY DBLock_Expire (ExpireTime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Optimistic concurrency entries (TNAssetUpdateChecker): one row per asset read by
-- a session user (MD5 hex of session id and user name). AssetType 1 TPA,
-- 2 partner, 3 document type. Entries older than 30 minutes are cleared.
CREATE TABLE IF NOT EXISTS AssetUpdateCheck (
	AssetType INT NOT NULL,
	AssetID VARCHAR(64) NOT NULL,
	SessionUser VARCHAR(32) NOT NULL,
	ReadTime DATETIME(3) NOT NULL,
	PRIMARY KEY (AssetType, AssetID, SessionUser),
	KEY AssetUpdateCheck_Time (ReadTime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
