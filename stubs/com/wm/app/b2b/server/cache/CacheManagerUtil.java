// Stand-in for the Integration Server's com.wm.app.b2b.server.cache.CacheManagerUtil: the
// server's Ehcache cache managers by name. A manager runs once created; one that is not running
// is started from its configuration file <server home>/config/Caching/<name>.xml.
package com.wm.app.b2b.server.cache;

import com.wm.app.b2b.server.cache.config.CacheManagerConfig;

import java.io.File;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;

public class CacheManagerUtil {

	/** The running cache manager of that name, started from its file if needed; null if it has none. */
	public static synchronized CacheManager getCacheManager(String name) {
		CacheManager manager = CacheManager.getCacheManager(name);
		if (manager != null)
			return manager;
		File file = CacheManagerConfig.getConfigFile(name);
		if (!file.exists())
			return null;
		Configuration config = ConfigurationFactory.parseConfiguration(file);
		config.setName(name);
		return CacheManager.newInstance(config);
	}

	/** True when the cache manager runs or has a configuration file. */
	public static boolean cacheManagerExists(String name) {
		return CacheManager.getCacheManager(name) != null || CacheManagerConfig.getConfigFile(name).exists();
	}
}
