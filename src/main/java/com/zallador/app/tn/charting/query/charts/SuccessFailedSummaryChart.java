/*
 * Serves the successfailedSummary/ProcessingStatus chart. It validates date, window and tz, then
 * builds a literal-value map from the time range plus an optional partner id. A partner id
 * switches getData to the per-partner variant of the stored query. The overridden converter folds
 * every returned row into one status-to-value map under the single key "ProcessingStatus", which
 * SuccessFailedSummaryBuilder's instance receives for output.
 */
package com.zallador.app.tn.charting.query.charts;

import com.zallador.app.tn.charting.query.common.AbstractTransactionSummaryChart;
import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.DBStoreInputBean;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.zallador.app.tn.charting.query.common.IDBStore;
import com.zallador.app.tn.charting.query.common.TNChart;
import com.zallador.app.tn.charting.query.common.TimeRange;
import com.zallador.app.tn.charting.query.outputbuilders.SuccessFailedSummaryBuilder;
import com.zallador.app.tn.policies.IInvoker;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@TNChart(category="successfailedSummary", name="ProcessingStatus")
public final class SuccessFailedSummaryChart extends AbstractTransactionSummaryChart {
	
/**
 * Unlike the sibling charts, the shared instance is typed as this concrete class, and getInstance
 * returns it the same way.
 */
private static SuccessFailedSummaryChart instance = new SuccessFailedSummaryChart();
	
	private SuccessFailedSummaryChart() {}
	
	public static SuccessFailedSummaryChart getInstance() { return instance; }
	
	@Override
	protected IInvoker< Map<String, ? extends Object>, ResultSet> getResultSetToBuilderInputConverter() {
		return new IInvoker< Map<String, ? extends Object>, ResultSet>(){

			@Override
			public Map<String, ? extends Object> invoke(ResultSet rs) throws Exception {
				// The outer map always has exactly one key.
				Map<String, Map<Byte, Float>> map = new HashMap<>();
				Map<Byte, Float> innerMap = new HashMap<>(6);
				while ( rs.next() ) {
						// Column 1 is read as a byte status and column 2 as a float. A repeated
						// status overwrites the earlier one, so rows (1, 10.0) then (1, 4.0) leave
						// {1=4.0}.
						innerMap.put(rs.getByte(1), rs.getFloat(2));
				}
				// With no rows, the result is still "ProcessingStatus" mapped to an empty map.
				map.put("ProcessingStatus", innerMap );
				return map;
			}
			
		};
	}
	
	@Override
	public boolean validateInput(IData input) {
		if ( keyPresent(new HashSet<String>(){{
				add("date");
				add("window");
				add("tz");
		}}, input) &&
		isDateCorrect(ValuesEmulator.getString(input,"date")) && 
		isWindowCorrect(ValuesEmulator.getString(input,"window")) && 
		isTimezoneCorrect(ValuesEmulator.getString(input,"tz")) )
		return true;
		else return false;
	}

	@Override
	public BuildInputs getData(IData input, IDBStore store) throws Exception {

		final TimeRange timeRange = getTimeConditionForSelect(input);
		
		
		// partnerid is not among the validated keys, so it may be null. The null is still stored
		// under PTRID, which HashMap allows.
		final String partnerid = ValuesEmulator.getString(input, "partnerid") ;
		
		Map<String, Object> mapIdentifierLiteralValues = new HashMap<String, Object>(5){{
			put("SDATE",timeRange.getStartDate());
			put("EDATE",timeRange.getEndDate());
			put("SHALF",timeRange.getStartHalf());
			put("EHALF",timeRange.getEndHalf());
			put("PTRID",partnerid);
		}};
		
		// Without a partner the key is "charting.sf.daterange"; with one it is
		// "charting.sf.daterange.bypartner".
		final String[] sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
			.append("sf").append(".")
			.append("daterange").toString() + (partnerid != null?".bypartner":"") );
		final DBStoreInputBean si = new DBStoreInputBean(sa, mapIdentifierLiteralValues, getResultSetToBuilderInputConverter());
		return new BuildInputs(mapIdentifierLiteralValues, store.query(si));
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return SuccessFailedSummaryBuilder.getInstance();
	}
	
	

}
