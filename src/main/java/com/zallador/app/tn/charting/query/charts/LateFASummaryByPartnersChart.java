/*
 * Serves the latefaSummary/Partners chart, ranking partners over the selected time range.
 * validateInput requires date, window, tz, tier and count, and checks each value through inherited
 * helpers. getData turns the tier into a sort direction and the count into a row limit, and runs
 * the matching stored partners query through the inherited row converter. The literal-value map
 * goes back with the results, and getChartOutputBuilder supplies the
 * LateFASummaryByPartnersBuilder instance.
 */
package com.zallador.app.tn.charting.query.charts;

import com.zallador.app.tn.charting.query.common.AbstractTransactionSummaryChart;
import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.DBStoreInputBean;
import com.zallador.app.tn.charting.query.common.IChart;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.zallador.app.tn.charting.query.common.IDBStore;
import com.zallador.app.tn.charting.query.common.TNChart;
import com.zallador.app.tn.charting.query.common.TimeRange;
import com.zallador.app.tn.charting.query.outputbuilders.LateFASummaryByPartnersBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@TNChart(category="latefaSummary", name="Partners")
public final class LateFASummaryByPartnersChart extends AbstractTransactionSummaryChart {
	
private static IChart instance = new LateFASummaryByPartnersChart();
	
	private LateFASummaryByPartnersChart() {}
	
	public static IChart getInstance() { return instance; }
	
	@Override
	public boolean validateInput(IData input) {
		// Keys are checked first; because && short-circuits, count is only read as an int once
		// every key is known to be present.
		if ( keyPresent(new HashSet<String>(){{
				add("date");
				add("window");
				add("tz");
				add("tier");
				add("count");
		}}, input) &&
		isDateCorrect(ValuesEmulator.getString(input,"date")) &&
		isWindowCorrect(ValuesEmulator.getString(input,"window")) && 
		isTimezoneCorrect(ValuesEmulator.getString(input,"tz")) &&
		isTierCorrect(ValuesEmulator.getString(input,"tier")) &&
		isCountCorrect(ValuesEmulator.getInt(input,"count")) ) 
		return true;
		else return false;
	}

	@Override
	public BuildInputs getData(IData input, IDBStore store) throws Exception {
		
		final TimeRange timeRange = getTimeConditionForSelect(input);
		// Only the exact string "top" sorts descending; "bottom" or anything else gives ASC.
		final String ordering = "top".equals(ValuesEmulator.getString(input, "tier"))?"DESC":"ASC";
		// Validation read count as an int, but here its string form is parsed; a value that is not
		// a plain integer string throws NumberFormatException.
		final Integer count = Integer.parseInt(ValuesEmulator.getString(input, "count"));
		
		Map<String, Object> mapIdentifierLiteralValues = new HashMap<String, Object>(7){{
				put("SDATE", timeRange.getStartDate());
				put("EDATE", timeRange.getEndDate());
				put("SHALF", timeRange.getStartHalf());
				put("EHALF", timeRange.getEndHalf());
				// LIMIT carries the parsed count to the query.
				put("LIMIT", count);
		}};	

		// The resulting key is "charting.lfa.facet.partners.DESC" for top or
		// "charting.lfa.facet.partners.ASC" otherwise.
		final String[] sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
		.append("lfa").append(".")
		.append("facet").append(".")
		.append("partners").toString() + "." + ordering );
		final DBStoreInputBean si = new DBStoreInputBean(sa, mapIdentifierLiteralValues, getResultSetToBuilderInputConverter());
		return new BuildInputs(mapIdentifierLiteralValues, store.query(si));
	
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return LateFASummaryByPartnersBuilder.getInstance();
	}

	

}
