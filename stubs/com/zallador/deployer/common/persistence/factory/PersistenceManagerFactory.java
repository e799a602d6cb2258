// Stand-in for webMethods Deployer's
// com.zallador.deployer.common.persistence.factory.PersistenceManagerFactory: makes the
// persistence manager over a folder.
package com.zallador.deployer.common.persistence.factory;

import com.zallador.deployer.common.persistence.PersistenceException;
import com.zallador.deployer.common.persistence.PersistenceManager;

import java.io.File;

public class PersistenceManagerFactory {

	/** A manager keeping its files under baseDir (created when absent). */
	public static PersistenceManager createFilePersistenceManager(String baseDir) throws PersistenceException {
		File dir = new File(baseDir);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new PersistenceException("Cannot create folder " + dir, null);
		return new PersistenceManager(dir);
	}
}
