/*
 * Chooses the query-result cache by the tn.install.cloud.mode system property: QueryResultCache
 * when it is unset or not true, otherwise ICQueryResultCache.
 */
package com.wm.app.tn.cache.impl;

import com.wm.app.tn.cache.ICache;

public final class QueryResultCacheFactory {

    private QueryResultCacheFactory() {
    }
    
    public static ICache create() throws Exception
    {
	final boolean isCloudEnabled  = 
		Boolean.getBoolean("tn.install.cloud.mode");
	
	if(!isCloudEnabled){
	    return new QueryResultCache();
	}
	
	return new ICQueryResultCache();
    }
}
