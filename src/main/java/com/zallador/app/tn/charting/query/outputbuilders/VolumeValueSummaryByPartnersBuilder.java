/*
 * Turns per-partner volume and value totals into data/Partners, one child per partner id holding
 * the looked-up partner name with TXNV and TOTV. It also adds the attribute name at the top level.
 * Of the metadata, only ATTRID is read, and name lookups are inherited from the abstract base.
 */
package com.zallador.app.tn.charting.query.outputbuilders;

import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is responsible for preparing the result map values to an IData object
 * holding transaction volume and total value per partner.
 * 
 */
public final class VolumeValueSummaryByPartnersBuilder extends AbstractVolumeValueSummaryBuilder{

	/**
	 * Single shared instance, created at class load; the private constructor prevents others.
	 */
	private static IChartOutputBuilder instance = new VolumeValueSummaryByPartnersBuilder();
	
	private VolumeValueSummaryByPartnersBuilder() {
		
	}

	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData retVal = IDataFactory.create();
		IData _data = IDataFactory.create();
		IData _partnersObjs = IDataFactory.create();
		IData _senderOrReceiverObj = null;
		
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) (Map) buildInputs.getResults();

		for(Entry<String, Map<String, String>> _entry : data.entrySet()) {
			_senderOrReceiverObj = IDataFactory.create();
			
			// Each partner gets an entry with its totals whatever the lookup returns. Key P1 with
			// TXNV 3 and TOTV 250 gives Partners/P1 = {name, TXNV: 3, TOTV: 250}.
			ValuesEmulator.put(_senderOrReceiverObj, "name", getPartnerName(_entry.getKey()));
			ValuesEmulator.put(_senderOrReceiverObj, "TXNV", _entry.getValue().get("TXNV"));
			ValuesEmulator.put(_senderOrReceiverObj, "TOTV", _entry.getValue().get("TOTV"));
			ValuesEmulator.put(_partnersObjs, _entry.getKey(), _senderOrReceiverObj);
		}
		
		ValuesEmulator.put(_data, "Partners", _partnersObjs);
		ValuesEmulator.put(retVal, "data", _data);
		// An absent ATTRID reaches the lookup as the text null through String.valueOf.
		ValuesEmulator.put(retVal, "attrName", getAttributeName(String.valueOf(buildInputs.getMetaData().get("ATTRID"))));
		return retVal;
	}
	
}
