/*
 * Turns per-sender aggregate counts into a nested IData tree for a chart, and echoes any
 * drill-down filters at its top level. DRILLRECEIVER and DRILLDOCTYPE in the metadata add their id
 * and, when the inherited lookup returns a non-empty name, that name; HOUROBJECT adds its hour.
 * The results map then becomes data/Sender, keyed by sender id, and each entry's name is resolved
 * through the partner lookup.
 */
package com.zallador.app.tn.charting.query.outputbuilders;

import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.HalfHoursOfAnHourTZ;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is responsible for preparing the result map values to an IData object
 * grouped by sender.
 * Sender results may be drilled by receiver, Doctype and hour of day
 * 
 */
public final class TxVolSummaryBySenderBuilder extends AbstractTxVolumeSummaryBuilder {
	
	/**
	 * Shared singleton, created at class load and returned by getInstance.
	 */
	private static IChartOutputBuilder instance = new TxVolSummaryBySenderBuilder();
	
	private TxVolSummaryBySenderBuilder() {
		
	}

	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData retVal = IDataFactory.create();
		IData _data = IDataFactory.create();
		IData _senders = IDataFactory.create();
		IData _sender = null;

		Map<String, Object> _dataMap = buildInputs.getMetaData();
		if(_dataMap.containsKey("DRILLRECEIVER")) {
			ValuesEmulator.put(retVal, "receiverId", _dataMap.get("DRILLRECEIVER"));
			String _name = getPartnerName((String)_dataMap.get("DRILLRECEIVER"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "receiverName", _name);
		}
		if(_dataMap.containsKey("DRILLDOCTYPE")) {
			ValuesEmulator.put(retVal, "doctypeId", _dataMap.get("DRILLDOCTYPE"));
			String _name = getDocTypeName((String)_dataMap.get("DRILLDOCTYPE"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "typeName", _name);
		}
		// The metadata value must be a HalfHoursOfAnHourTZ, or this cast throws
		// ClassCastException. Only its hour is exposed.
		if(_dataMap.containsKey("HOUROBJECT")) {
			ValuesEmulator.put(retVal, "hourofday", ((HalfHoursOfAnHourTZ)_dataMap.get("HOUROBJECT")).getHour());
		}
		// Unchecked cast through the raw Map. Mistyped values surface as ClassCastException when
		// read in the loop.
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) (Map) buildInputs.getResults();
		
		for(Entry<String, Map<String, String>> _entry : data.entrySet()) {
			_sender = IDataFactory.create();
			String _senderId = _entry.getKey();
			
			String _senderName = getPartnerName(_senderId);
			
			// Example: sender S1 with AGGCOUNT 4 and a found name gives Sender/S1 = {name, count:
			// 4}. With a null or empty name, S1 is kept as an empty structure.
			if(_senderName != null && !_senderName.isEmpty())
			{
				ValuesEmulator.put(_sender, "name", _senderName);
				ValuesEmulator.put(_sender, "count", _entry.getValue().get("AGGCOUNT"));
			}
			ValuesEmulator.put(_senders, _entry.getKey(), _sender);
		}
		
		ValuesEmulator.put(_data, "Sender", _senders);
		ValuesEmulator.put(retVal, "data", _data);
		
		return retVal;
	}
}
