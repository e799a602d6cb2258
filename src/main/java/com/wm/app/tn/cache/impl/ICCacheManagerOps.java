/*
 * Forwards tenant and stage registration calls to the cache manager held by TNCacheService, but
 * only when that manager is an ICEhCacheManager, which is the type the factory picks in cloud
 * mode. With any other manager, register and deregister do nothing and the registration check
 * returns false. Each call fetches the manager from the service singleton, which creates it on
 * first use.
 */
package com.wm.app.tn.cache.impl;

import com.wm.app.tn.cache.TNCacheService;

/**
 * Registers and deregisters per-tenant stage cache managers with the common cache manager.
 */
public final class ICCacheManagerOps
{

   private ICCacheManagerOps()
   {
   }
   
   public static void registerTenantCacheManger(String tenantId, String stageId) throws EhCacheException
   {

      // The instanceof test turns these calls into no-ops outside cloud mode, so the cast below is
      // never reached with another manager type.
      if(TNCacheService.getInstance().getCacheManager() instanceof ICEhCacheManager)
      {
         ICEhCacheManager icCacheManager = (ICEhCacheManager) (TNCacheService.getInstance().getCacheManager());
         icCacheManager.addTenantEhCacheManager(tenantId, stageId);
      }

   }

   public static void deregisterTenantCacheManager(String tenantId, String stageId)
   {
      if(TNCacheService.getInstance().getCacheManager() instanceof ICEhCacheManager)
      {
         ICEhCacheManager icCacheManager = (ICEhCacheManager) (TNCacheService.getInstance().getCacheManager());
         icCacheManager.removeTenantEhCacheManager(tenantId, stageId);
      }

   }

   public static boolean isTenantCacheManagerRegistered(String tenantId, String stageId)
   {
      if(TNCacheService.getInstance().getCacheManager() instanceof ICEhCacheManager)
      {
         ICEhCacheManager icCacheManager = (ICEhCacheManager) (TNCacheService.getInstance().getCacheManager());
         return icCacheManager.isTenantEhcacheManagerAdded(tenantId, stageId);
      }
      return false;

   }
}
