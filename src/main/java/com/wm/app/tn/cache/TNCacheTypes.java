/*
 * Maps each kind of cached data to the name of its registered cache, and fetches that cache or
 * checks that it exists through the shared TNCacheService singleton.
 */
package com.wm.app.tn.cache;

public enum TNCacheTypes
{
   TPAcache("TNTPA"), TPAidMap("TNTPAId"), 

   BizDocType("TNDocType"), BizDocAttribute("TNDocAttribute"), BizDocAttributeName(
            "TNDocAttributeName"),

                                     ProfileSummaries("TNProfileSummary"), ProfileSummariesByDispName(
                                              "TNProfileSummaryByDispName"),

                                     ProfileidMap("TNProfileId"), Profile("TNProfile"),

                                     TNQueryResults("TNQueryResults");
   final String cacheName;

   TNCacheTypes(String name)
   {
      this.cacheName = name;
   }

   public String getName()
   {
      return cacheName;
   }

   /**
    * Returns the cache registered under this type's name.
    */
   public IEHCache getCache()
   {
      // Fails with ClassCastException if the manager returns a cache that is not an IEHCache.
      return (IEHCache) TNCacheService.getInstance().getCache(getName());
   }

   public boolean cacheExists()
   {
      return TNCacheService.getInstance().getCacheManager().cacheExists(getName());
   }
}
