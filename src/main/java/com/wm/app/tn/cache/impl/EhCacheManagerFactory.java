package com.wm.app.tn.cache.impl;

import com.wm.app.tn.cache.ICacheManager;
import com.wm.app.tn.cache.ICacheManagerFactory;

/**
 * Default EHCache Manager Factory returns ICacheManager
 */
public final class EhCacheManagerFactory implements ICacheManagerFactory
{

   /**
    * returns ICEhCacheManager in cloud mode, otherwise EhCacheManager
    */
   @Override
   public ICacheManager createCacheManager()
   {
      // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
      // Cloud mode gets a new manager on every call. Otherwise the shared singleton is returned.
      if(Boolean.getBoolean("tn.install.cloud.mode"))
         return new ICEhCacheManager();
      return EhCacheManager.getInstance();
   }
}
