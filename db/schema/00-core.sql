-- TN's data model version (Datastore: version.select/insert/delete). Empty on a new
-- database: checkAndLoadInitXML installs init.xml only while it has no row and no
-- Unknown partner.
CREATE TABLE IF NOT EXISTS TNModelVersion (
	MajorVersion INT NOT NULL,
	MinorVersion INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The table versions of TN's products (db.table.version.select): TNS the server
-- tables, TNA the archive tables. Datastore.init refuses any other version (4011).
CREATE TABLE IF NOT EXISTS DBTableVersion (
	ProductCode VARCHAR(10) NOT NULL PRIMARY KEY,
	Version VARCHAR(10) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
INSERT IGNORE INTO DBTableVersion VALUES ('TNS', '80'), ('TNA', '80');
