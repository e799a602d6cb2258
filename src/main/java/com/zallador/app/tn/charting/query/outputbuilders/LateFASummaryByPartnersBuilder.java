/*
 * Builds the late FA by-partner reply: each result row, keyed by partner id, becomes an entry
 * under data and then Partners, holding the partner's display name and its AGGCOUNT.
 */
package com.zallador.app.tn.charting.query.outputbuilders;

import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Map;

public final class LateFASummaryByPartnersBuilder extends AbstractVolumeValueSummaryBuilder {

	/**
	 * One shared instance serves every call; build keeps all its working maps local, so concurrent
	 * calls share no state.
	 */
	private static IChartOutputBuilder instance = new LateFASummaryByPartnersBuilder();
	
	//Throwing expections are not required here!
	private LateFASummaryByPartnersBuilder() {
	}
	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		
		IData level1 = IDataFactory.create();
		IData level2 = IDataFactory.create();
		IData level3 = IDataFactory.create();
		Map<String, Map<String,String>> r = (Map<String, Map<String,String>>) (Map) buildInputs.getResults();
		
		for(Map.Entry<String, Map<String,String>> entry : r.entrySet()) {
			IData level4 = IDataFactory.create();
			// The partner id stays as the entry key, so the name lookup only fills the name field
			// and never changes how entries are keyed.
			ValuesEmulator.put(level4, "name", this.getPartnerName(entry.getKey()));
			ValuesEmulator.put(level4, "count", entry.getValue().get("AGGCOUNT"));
			ValuesEmulator.put(level3, entry.getKey(), level4);
		}
		
		ValuesEmulator.put(level2, "Partners", level3);
		ValuesEmulator.put(level1, "data", level2);
		return level1;
	}

}
