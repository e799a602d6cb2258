/*
 * Turns per-hour aggregate counts into a nested IData tree for a chart, and echoes any drill-down
 * filters at its top level. DRILLSENDER, DRILLRECEIVER and DRILLDOCTYPE in the metadata each add
 * their id and, when the inherited lookup returns a non-empty name, that name. The results map
 * then becomes data/HourOfTheDay with one child per key. No lookup runs per result, so every entry
 * carries both a name and a count.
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
 * grouped by hour of the day. HoD results may be drilled by Sender, Receiver & DocType
 * 
 */
public final class TxVolSummaryByHodBuilder extends AbstractTxVolumeSummaryBuilder {
	/**
	 * Shared singleton, created at class load and handed out by getInstance.
	 */
	private static IChartOutputBuilder instance = new TxVolSummaryByHodBuilder();
	
	private TxVolSummaryByHodBuilder() {
		
	}

	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData retVal = IDataFactory.create();
		IData _data = IDataFactory.create();
		IData _hod = IDataFactory.create();
		IData _hourOfDay = null;

		Map<String, Object> _dataMap = buildInputs.getMetaData();
		if(_dataMap.containsKey("DRILLSENDER")) {
			ValuesEmulator.put(retVal, "senderId", _dataMap.get("DRILLSENDER"));
			String _name = getPartnerName((String)_dataMap.get("DRILLSENDER"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "senderName", _name);
		}
		if(_dataMap.containsKey("DRILLRECEIVER")) {
			ValuesEmulator.put(retVal, "receiverId", _dataMap.get("DRILLRECEIVER"));
			String _name = getPartnerName((String)_dataMap.get("DRILLRECEIVER"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "receiverName", _name);
		}
		// A document type filter is written as doctypeId and typeName, the same keys the receiver
		// and sender builders use.
		if(_dataMap.containsKey("DRILLDOCTYPE"))
		{
			ValuesEmulator.put(retVal, "doctypeId", _dataMap.get("DRILLDOCTYPE"));
			String _name = getDocTypeName((String)_dataMap.get("DRILLDOCTYPE"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "typeName", _name);
		}
		// Unchecked cast through the raw Map. Each value must be a map of string columns, or
		// reading it in the loop raises ClassCastException.
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) (Map) buildInputs.getResults();
		
		for(Entry<String, Map<String, String>> _entry : data.entrySet()) {
			_hourOfDay = IDataFactory.create();
			// The result key itself is the label. Key 09 with AGGCOUNT 12 gives HourOfTheDay/09 =
			// {name: 09, count: 12}.
			ValuesEmulator.put(_hourOfDay, "name", _entry.getKey());
			ValuesEmulator.put(_hourOfDay, "count", _entry.getValue().get("AGGCOUNT"));
			
			ValuesEmulator.put(_hod, _entry.getKey(), _hourOfDay);
		}
		
		ValuesEmulator.put(_data, "HourOfTheDay", _hod);
		
		ValuesEmulator.put(retVal, "data", _data);
		return retVal;
	}
}
