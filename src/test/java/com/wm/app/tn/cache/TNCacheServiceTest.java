/*
 * Checks that the server's caches live in the host's cache manager. Every TNCacheTypes cache must
 * exist after startup, and a stored document type must be held in the TNDocType cache under its
 * ID. A query's result page is cached under the repository path until all query results are
 * removed.
 */
package com.wm.app.tn.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.cache.impl.QueryResultCacheFactory;
import com.wm.app.tn.db.BDTypeQuery;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.DocFixtures;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TNCacheServiceTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void assetsAndQueryPagesLiveInTheHostsCaches() throws Exception {
		for (TNCacheTypes t : TNCacheTypes.values())
			assertTrue(t.cacheExists(), t.getName());
		XMLDocType type = DocFixtures.type("TNC Type", "TNCType");
		assertSame(type, CacheManagerUtil.getCacheManager(EhCacheConstants.EHCACHE_MANAGER).getCache("TNDocType")
				.get(type.getId()).getObjectValue());

		ICache results = QueryResultCacheFactory.create();
		IData r = BizDocTypeStore.queryTypes(new BDTypeQuery(), 1, -1, 0, 0, null);
		String repo = ValuesEmulator.getString(r, "repoPath");
		IData page = QueryResult.getPage(repo, 1);
		assertEquals(1, ((List<?>) ValuesEmulator.get(page, "page")).size());
		// The page is kept under the repository path plus "_page1" in the same cache the factory
		// returns. removeAllQueryResults must report a positive count and leave that key empty.
		assertNotNull(results.get(repo + "_page1"));
		assertTrue(QueryResult.removeAllQueryResults() > 0);
		assertNull(results.get(repo + "_page1"));
	}
}
