/*
 * Turns per-receiver aggregate counts into a nested IData tree for a chart, and echoes any
 * drill-down filters at its top level. DRILLSENDER and DRILLDOCTYPE in the metadata add their id
 * and, when the inherited lookup returns a non-empty name, that name; HOUROBJECT adds its hour.
 * The results map then becomes data/Receiver, keyed by receiver id, and each entry's name is
 * resolved through the partner lookup.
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
 * grouped by receiver.
 * Receiver results may be drilled by sender, DocType and hour of day
 * 
 */
public final class TxVolSummaryByReceiverBuilder extends AbstractTxVolumeSummaryBuilder{
	/**
	 * Single shared instance, created at class load; the private constructor keeps it the only
	 * one.
	 */
	private static IChartOutputBuilder instance = new TxVolSummaryByReceiverBuilder();
	
	private TxVolSummaryByReceiverBuilder() {
		
	}

	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData retVal = IDataFactory.create();
		IData _data = IDataFactory.create();
		IData _receivers = IDataFactory.create();
		IData _receiver = null;

		Map<String, Object> _dataMap = buildInputs.getMetaData();
		// The sender id is always echoed when present, but senderName only when the lookup gives a
		// non-empty string.
		if(_dataMap.containsKey("DRILLSENDER")) {
			ValuesEmulator.put(retVal, "senderId", _dataMap.get("DRILLSENDER"));
			String _name = getPartnerName((String)_dataMap.get("DRILLSENDER"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "senderName", _name);
		}
		if(_dataMap.containsKey("DRILLDOCTYPE")) {
			ValuesEmulator.put(retVal, "doctypeId", _dataMap.get("DRILLDOCTYPE"));
			String _name = getDocTypeName((String)_dataMap.get("DRILLDOCTYPE"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "typeName", _name);
		}
		if(_dataMap.containsKey("HOUROBJECT")) {
			ValuesEmulator.put(retVal, "hourofday", ((HalfHoursOfAnHourTZ)_dataMap.get("HOUROBJECT")).getHour());
		}
		// Unchecked cast through the raw Map. A value that is not a string-column map fails with
		// ClassCastException when its entry is read.
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) (Map) buildInputs.getResults();
		
		for(Entry<String, Map<String, String>> _entry : data.entrySet()) {
			_receiver = IDataFactory.create();
			String _receiverId = _entry.getKey();
			
			String _receiverName = getPartnerName(_receiverId);
			
			// Example: receiver R1 with AGGCOUNT 7 and a found name gives Receiver/R1 = {name,
			// count: 7}. If the lookup yields null or empty, R1 is still added but holds no name
			// or count.
			if(_receiverName != null && !_receiverName.isEmpty())
			{
				ValuesEmulator.put(_receiver, "name", _receiverName);
				ValuesEmulator.put(_receiver, "count", _entry.getValue().get("AGGCOUNT"));
			}
			ValuesEmulator.put(_receivers, _entry.getKey(), _receiver);
		}
		
		ValuesEmulator.put(_data, "Receiver", _receivers);
		ValuesEmulator.put(retVal, "data", _data);
		
		return retVal;
	}
}
