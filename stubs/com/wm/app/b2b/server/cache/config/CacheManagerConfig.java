// Stand-in for the Integration Server's com.wm.app.b2b.server.cache.config.CacheManagerConfig:
// the configuration files of the server's Ehcache cache managers,
// <server home>/config/Caching/<manager name>.xml (Ehcache's own XML format).
package com.wm.app.b2b.server.cache.config;

import com.wm.app.b2b.server.Server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.generator.ConfigurationUtil;

public class CacheManagerConfig {

	/** The configuration of a cache manager: from its file, else that of the running manager, else null. */
	public static Configuration getCacheManagerConfiguration(String name) {
		File file = getConfigFile(name);
		if (file.exists())
			return ConfigurationFactory.parseConfiguration(file);
		CacheManager running = CacheManager.getCacheManager(name);
		return running == null ? null : running.getConfiguration();
	}

	/** Writes the configuration to the file of the manager it names. */
	public static void saveCacheManagerConfig(Configuration config) throws IOException {
		File file = getConfigFile(config.getName());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ConfigurationUtil.generateCacheManagerConfigurationText(config)
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Deletes the configuration file of a cache manager. */
	public static boolean removeCacheManager(String name) {
		return getConfigFile(name).delete();
	}

	public static File getConfigFile(String name) {
		return new File(new File(Server.getHomeDir(), "config/Caching"), name + ".xml");
	}
}
