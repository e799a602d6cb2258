/*
 * Holds the properties an Ehcache configuration gives a cache extension factory, so TN can read a
 * cache's custom settings. The nested Factory builds one extension per cache from them. The status
 * only records the init and dispose calls Ehcache makes.
 */
package com.wm.app.tn.cache.cacheExtensions;

import java.util.Properties;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Status;
import net.sf.ehcache.extension.CacheExtension;
import net.sf.ehcache.extension.CacheExtensionFactory;

/**
 * Carries custom properties of a cache from the Ehcache configuration, e.g.
 * <cacheExtensionFactory class="com.wm.app.tn.cache.cacheExtensions.CustomPropertiesExtension$Factory"
 * properties="key=value, ..."/>.
 */
public class CustomPropertiesExtension implements CacheExtension {

	private final Properties properties;
	private Status status = Status.STATUS_UNINITIALISED;

	public CustomPropertiesExtension(Properties properties) {
		// A null set becomes an empty one, so getCustomConfigurationProperties never returns null.
		this.properties = properties == null ? new Properties() : properties;
	}

	public Properties getCustomConfigurationProperties() {
		return properties;
	}

	public void init() {
		status = Status.STATUS_ALIVE;
	}

	public void dispose() throws CacheException {
		status = Status.STATUS_SHUTDOWN;
	}

	public CacheExtension clone(Ehcache cache) throws CloneNotSupportedException {
		// The cloned cache gets its own copy of the properties, so adding or removing a key on one
		// does not show on the other.
		return new CustomPropertiesExtension((Properties) properties.clone());
	}

	public Status getStatus() {
		return status;
	}

	/** Creates the extension from the configuration's properties. */
	public static class Factory extends CacheExtensionFactory {
		public CacheExtension createCacheExtension(Ehcache cache, Properties properties) {
			return new CustomPropertiesExtension(properties);
		}
	}
}
