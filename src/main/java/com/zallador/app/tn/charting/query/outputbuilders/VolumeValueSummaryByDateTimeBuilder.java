/*
 * Turns per-date or per-hour volume and value totals into data/DateTime, one child per result key
 * carrying TXNV and TOTV. It also adds the attribute name and, when drilling by partner, the
 * partner name at the top level. The mere presence of DHALF in the metadata switches the label key
 * from date to hour; its value is never read. Name lookups come from helpers inherited from the
 * abstract base.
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
 * holding transaction volume and total value per date or hour.
 * Results may be drilled by partner.
 * 
 */
public final class VolumeValueSummaryByDateTimeBuilder extends AbstractVolumeValueSummaryBuilder {
	
	private static IChartOutputBuilder instance = new VolumeValueSummaryByDateTimeBuilder();
	
	private VolumeValueSummaryByDateTimeBuilder() {
		
	}

	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData retVal = IDataFactory.create();
		IData _data = IDataFactory.create();
		IData _datetimeobjs = IDataFactory.create();
		IData _datetimeobj = null;
		
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) (Map) buildInputs.getResults();

		// Example: with DHALF present, key 14 gives {hour: 14, TXNV, TOTV}; without it, the same
		// key is stored under date.
		boolean _isHourly = false;
		if(buildInputs.getMetaData().containsKey("DHALF")) {
			_isHourly = true;
		}
		for(Entry<String, Map<String, String>> _entry : data.entrySet()) {
			_datetimeobj = IDataFactory.create();
			
			if(_isHourly) {
				ValuesEmulator.put(_datetimeobj, "hour", _entry.getKey());
			} else {
				ValuesEmulator.put(_datetimeobj, "date", _entry.getKey());
			}
			
			// TXNV and TOTV are copied as found in the row map. A column absent from that map
			// yields null.
			ValuesEmulator.put(_datetimeobj, "TXNV", _entry.getValue().get("TXNV"));
			ValuesEmulator.put(_datetimeobj, "TOTV", _entry.getValue().get("TOTV"));
			ValuesEmulator.put(_datetimeobjs, _entry.getKey(), _datetimeobj);
		}
		
		ValuesEmulator.put(_data, "DateTime", _datetimeobjs);
		ValuesEmulator.put(retVal, "data", _data);
		// String.valueOf turns an absent ATTRID into the text null, so the lookup always receives
		// a non-null string.
		ValuesEmulator.put(retVal, "attrName", getAttributeName(String.valueOf(buildInputs.getMetaData().get("ATTRID"))));
		
		if(buildInputs.getMetaData().containsKey("DRILLPARTNER")) {
			// The lookup result is stored as returned, with no null or empty check.
			ValuesEmulator.put(retVal, "partnerName", getPartnerName(String.valueOf(buildInputs.getMetaData().get("DRILLPARTNER"))));
		}
		
		return retVal;
	}
}
