/*
 * Turns per-document-type aggregate counts into a nested IData tree for a chart, and echoes any
 * drill-down filters at its top level. The metadata keys DRILLRECEIVER and DRILLSENDER each add
 * the partner id and, when the inherited lookup returns a non-empty name, that name; HOUROBJECT
 * adds its hour. The results map then becomes data/DocumentType, with one child per document type
 * id. A single shared instance serves every caller.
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
 * grouped by document type.
 * Document type results may be drilled by receiver, sender and hour of day.
 * 
 *
 */
public final class TxVolSummaryByDoctypeBuilder extends AbstractTxVolumeSummaryBuilder {
	
	/**
	 * Created once at class load; the private constructor stops any other instance from being
	 * made.
	 */
	private static IChartOutputBuilder instance = new TxVolSummaryByDoctypeBuilder();
	
	private TxVolSummaryByDoctypeBuilder() {
		
	}

	
	public static IChartOutputBuilder getInstance() {
		return instance;
	}
	
	@Override
	public IData build(BuildInputs buildInputs) throws Exception {
		IData retVal = IDataFactory.create();
		IData _data = IDataFactory.create();
		IData _docTypes = IDataFactory.create();
		IData _docType = null;

		Map<String, Object> _dataMap = buildInputs.getMetaData();
		// The id is copied even when its name lookup yields null or empty, while the name key is
		// written only for a non-empty name.
		if(_dataMap.containsKey("DRILLRECEIVER")) {
			ValuesEmulator.put(retVal, "receiverId", _dataMap.get("DRILLRECEIVER"));
			String _name = getPartnerName((String)_dataMap.get("DRILLRECEIVER"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "receiverName", _name);
		}
		if(_dataMap.containsKey("DRILLSENDER")) {
			ValuesEmulator.put(retVal, "senderId", _dataMap.get("DRILLSENDER"));
			String _name = getPartnerName((String)_dataMap.get("DRILLSENDER"));
			if(_name != null && !_name.isEmpty())
				ValuesEmulator.put(retVal, "senderName", _name);
		}
		if(_dataMap.containsKey("HOUROBJECT")) {
			ValuesEmulator.put(retVal, "hourofday", ((HalfHoursOfAnHourTZ)_dataMap.get("HOUROBJECT")).getHour());
		}
		// This cast through the raw Map is unchecked. A value of another type only fails with
		// ClassCastException when its entry is read in the loop.
		Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) (Map) buildInputs.getResults();
		for(Entry<String, Map<String, String>> _entry : data.entrySet()) {
			_docType = IDataFactory.create();
			String _docId = _entry.getKey();
			
			String _docName = getDocTypeName(_docId);
			// Example: key D1 with AGGCOUNT 5 and a found name gives DocumentType/D1 = {name,
			// count: 5}. With no name, D1 still appears but holds an empty structure.
			if(_docName != null && !_docName.isEmpty()){
				
				ValuesEmulator.put(_docType, "name", _docName);
				ValuesEmulator.put(_docType, "count", _entry.getValue().get("AGGCOUNT"));
			}
			ValuesEmulator.put(_docTypes, _entry.getKey(), _docType);
		}
		
		ValuesEmulator.put(_data, "DocumentType", _docTypes);
		ValuesEmulator.put(retVal, "data", _data);
		
		return retVal;
	}
}
