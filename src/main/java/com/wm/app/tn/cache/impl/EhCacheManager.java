/*
 * Adapts an Ehcache CacheManager to the ICacheManager interface as a lazily created singleton.
 * init must run before any other call because it sets the native manager: normally it takes the
 * server's named manager, but after enableExportUtil(true, dir) it builds one from a configuration
 * file under that directory. getCache hands out one wrapper per cache name from a static pool, and
 * each wrapper method looks the native cache up by name on every call, so a recreated cache is
 * picked up and a missing one raises a logged CacheException. The transaction methods delegate to
 * the manager's transaction controller.
 */
package com.wm.app.tn.cache.impl;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.tn.cache.EhCacheConstants;
import com.wm.app.tn.cache.ICacheManager;
import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.cache.IGenericCache;
import com.wm.app.tn.cache.cacheExtensions.CustomPropertiesExtension;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.bootstrap.BootstrapCacheLoader;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.extension.CacheExtension;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;

/**
 * Default EHCache Manager
 */
public final class EhCacheManager implements ICacheManager
{

   /** Cache Manager instance */
   private CacheManager cacheManager = null;

   /**
    * Static, so it lives apart from the instance's manager field; it maps each cache name to the
    * wrapper handed out, making repeated getCache calls for one name return the same object.
    */
   private static Map<String,IGenericCache> poolICache = new ConcurrentHashMap<String,IGenericCache>();

   /** this instance */
   private static EhCacheManager instance = null;

   /** If set, the cache manager is created from the config file under srvDir */
   private static boolean enableExportUtil = false;
   /**
    * Empty by default; init reads it only when enableExportUtil is true.
    */
   private static String srvDir = "";

   /**
    * private constructor
    */
   private EhCacheManager()
   {
      // internal constructor
   }

   /**
    * Takes effect only if called before init, since init reads both static fields at the moment it
    * runs.
    */
   public static void enableExportUtil(boolean exportUtil, String serverDir)
   {
      enableExportUtil = exportUtil;
      srvDir = serverDir;
   }

   /**
    * Initialize the cache manager. Uses the server's cache manager unless the export utility is enabled, in which
    * case the manager is created from packages/WmTN/config/ZallaDor-IS-TN.xml under the server directory.
    */
   @Override
   public void init()
   {
      if(!enableExportUtil)
      {
         // Reuses the manager the server has registered under the fixed name from
         // EhCacheConstants.
         cacheManager = CacheManagerUtil.getCacheManager(EhCacheConstants.EHCACHE_MANAGER);
      }
      else
      {
         cacheManager = CacheManager
                  .create(srvDir + File.separator + "packages" + File.separator + "WmTN" + File.separator + "config"
                           + File.separator + EhCacheConstants.EHCACHE_MANAGER_CONFIG_FILE_NAME);
      }
   }

   /**
    * Static method to return instance of EHCacheManager
    * 
    * @return instance
    */
   public synchronized static EhCacheManager getInstance()
   {
      // The instance is returned without init being called; TNCacheService calls init right after
      // obtaining it from the factory.
      if(instance == null)
      {
         instance = new EhCacheManager();
      }
      return instance;
   }

   /**
    * Returns the nativeManager used for the EHCache
    * 
    * @return native cache manager
    */
   public CacheManager getNativeCacheManager()
   {

      return cacheManager;
   }

   /**
    * Shutdown the cache manager
    */
   @Override
   public void shutdown()
   {
      // Shuts down the native manager but leaves cacheManager and the pooled wrappers unchanged,
      // so wrappers still point at the shut-down manager.
      cacheManager.shutdown();
   }

   /**
    * Begin a transaction on the native cache manager.
    */
   public void beginTransaction()
   {
      // begin, commit and rollback only delegate and add no tracking of their own, so callers must
      // pair each begin with a commit or a rollback.
      cacheManager.getTransactionController().begin();
   }

   public void commitTransaction()
   {
      cacheManager.getTransactionController().commit();
   }

   public void rollbackTransaction()
   {
      cacheManager.getTransactionController().rollback();

   }

   public Cache getNativeCache(String cacheName)
   {

      // Existence is checked first so that a missing name produces a logged CacheException naming
      // the cache, instead of the null that Ehcache's getCache returns.
      if(cacheExists(cacheName))
      {
         return cacheManager.getCache(cacheName);
      }

      CacheException cacheException = new CacheException(SystemLog2.clientFormat(2, 9009,
               StringUtil.arrayToDelimitedString(new String[]
               {cacheName}, ",", true)));
      SystemLog2.logError(cacheException);
      throw cacheException;
   }

   /**
    * returns a cache to any application
    */
   @Override
   public synchronized IGenericCache getCache(final String cacheName)
   {

      // The method is synchronized, so the lookup and the later put form one step and each name
      // gets exactly one wrapper even when two threads ask at once.
      if(poolICache.containsKey(cacheName))
      {
         return poolICache.get(cacheName);
      }
      // The wrapper is pooled without checking cacheExists, so a name that has no cache is still
      // stored, and the error only appears on the first method call.
      IGenericCache iCache = new IEHCache()
      {
         @Override
         public int size()
         {
            return getNativeCache(cacheName).getSize();
         }

         @Override
         public void remove(Object key)
         {
            getNativeCache(cacheName).remove(key);
         }

         @Override
         public void put(Object key, Object value)
         {
            getNativeCache(cacheName).put(new Element(key, value));
         }

         @Override
         public Object get(Object key)
         {
            // The entry can expire or be removed between the key check and the get, hence the null
            // check on the returned Element.
            if(getNativeCache(cacheName).isKeyInCache(key))
            {
               Element val = getNativeCache(cacheName).get(key);
               return val != null ? val.getObjectValue() : null;
            }
            else
            {
               return null;
            }
         }

         @Override
         public boolean isKeyInCache(Object key)
         {
            return getNativeCache(cacheName).isKeyInCache(key);
         }

         @Override
         public boolean isValueInCache(Object value)
         {
            return getNativeCache(cacheName).isValueInCache(value);
         }

         @Override
         public boolean isTerracottaClustered()
         {
            return getNativeCache(cacheName).isTerracottaClustered();
         }

         @Override
         public void acquireReadLockOnKey(Object key)
         {
            getNativeCache(cacheName).acquireReadLockOnKey(key);
         }

         @Override
         public void acquireWriteLockOnKey(Object key)
         {
            getNativeCache(cacheName).acquireWriteLockOnKey(key);
         }

         @Override
         public void releaseReadLockOnKey(Object key)
         {
            getNativeCache(cacheName).releaseReadLockOnKey(key);
         }

         @Override
         public void releaseWriteLockOnKey(Object key)
         {
            getNativeCache(cacheName).releaseWriteLockOnKey(key);
         }

         @Override
         public boolean tryReadLockOnKey(Object key, long timeout) throws InterruptedException
         {
            return getNativeCache(cacheName).tryReadLockOnKey(key, timeout);
         }

         @Override
         public boolean tryWriteLockOnKey(Object key, long timeout) throws InterruptedException
         {
            return getNativeCache(cacheName).tryWriteLockOnKey(key, timeout);
         }

         @Override
         public void setDisabled(boolean disabled)
         {
            getNativeCache(cacheName).setDisabled(disabled);
         }

         @Override
         public boolean isDisabled()
         {
            return getNativeCache(cacheName).isDisabled();
         }

         @Override
         public void setBootstrapCacheLoader(BootstrapCacheLoader bootstrapCacheLoader) throws CacheException
         {
            getNativeCache(cacheName).setBootstrapCacheLoader(bootstrapCacheLoader);
         }

         @Override
         public Query createQuery()
         {
            return getNativeCache(cacheName).createQuery();
         }

         @Override
         public long[] getSize()
         {
            // Counts in the order memory, off-heap, disk; each value comes from its own lookup, so
            // the three are not taken at one instant.
            long[] sizes =
            {getNativeCache(cacheName).getMemoryStoreSize(), getNativeCache(cacheName).getOffHeapStoreSize(),
                     getNativeCache(cacheName).getDiskStoreSize()};
            return sizes;
         }

         @Override
         public Properties getCustomConfigurationProperties()
         {
            // Returns the properties of the first registered CustomPropertiesExtension; with none
            // registered, it returns a new empty Properties.
            List<CacheExtension> list = getNativeCache(cacheName).getRegisteredCacheExtensions();
            for(CacheExtension cacheExtension : list)
            {
               if(cacheExtension instanceof CustomPropertiesExtension)
               {
                  return ((CustomPropertiesExtension) cacheExtension).getCustomConfigurationProperties();
               }
            }
            return new Properties();
         }

         @Override
         public List getKeys()
         {
            return getNativeCache(cacheName).getKeys();
         }

         @Override
         public void removeAll()
         {
            getNativeCache(cacheName).removeAll();
         }

         @Override
         public Attribute getSearchAttribute(String attributeName)
         {
            return getNativeCache(cacheName).getSearchAttribute(attributeName);
         }

         @Override
         public CacheConfiguration getCacheConfiguration()
         {
            return getNativeCache(cacheName).getCacheConfiguration();
         }

         @Override
         public long[] getSizeBytes()
         {
            // Byte sizes in the same tier order as getSize: memory, off-heap, disk.
            return new long[]
            {getNativeCache(cacheName).calculateInMemorySize(), getNativeCache(cacheName).calculateOffHeapSize(),
                     getNativeCache(cacheName).calculateOnDiskSize()};
         }
      };

      poolICache.put(cacheName, iCache);
      return iCache;
   }

   /**
    * Returns true if cache exists
    * 
    * @param cacheName
    */
   @Override
   public boolean cacheExists(String cacheName)
   {
      // Requires init to have run, since cacheManager starts as null.
      return cacheManager.cacheExists(cacheName);
   }
}
