/*
 * Serves the latefaSummary/DateTime chart. Once the required keys and values pass validation,
 * getData builds a literal-value map from the selected time range and the partner id. It then
 * picks a stored query by window: "daily" uses the by-hour query and also passes the
 * client-to-server half-hour offset, and every other window uses the by-date query. The store runs
 * the query with the inherited row converter, and the same map is returned alongside the results.
 * getChartOutputBuilder supplies the LateFASummaryByDateTimeBuilder instance.
 */
package com.zallador.app.tn.charting.query.charts;

import com.zallador.app.tn.charting.query.common.AbstractTransactionSummaryChart;
import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.DBStoreInputBean;
import com.zallador.app.tn.charting.query.common.HalfHoursOfAnHourTZ;
import com.zallador.app.tn.charting.query.common.IChart;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.zallador.app.tn.charting.query.common.IDBStore;
import com.zallador.app.tn.charting.query.common.TNChart;
import com.zallador.app.tn.charting.query.common.TimeRange;
import com.zallador.app.tn.charting.query.outputbuilders.LateFASummaryByDateTimeBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="latefaSummary", name="DateTime")
public final class LateFASummaryByDateTimeChart extends AbstractTransactionSummaryChart {
	
	/**
	 * One eager, shared instance; the private constructor makes getInstance the only way to reach
	 * it, so per-request data must stay in locals.
	 */
	private static IChart instance = new LateFASummaryByDateTimeChart();
	
	private LateFASummaryByDateTimeChart(){}
	
	public static IChart getInstance() { return instance; }

	@Override
	public boolean validateInput(IData input) {
		// All four keys must be present, and && stops at the first failure so value checks run
		// only on present keys. partnerid is required but its value is not checked.
		if ( keyPresent(new HashSet<String>(){{
				add("date");
				add("window");
				add("tz");
				add("partnerid");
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
		DateTimeZone clientTZ = DateTimeZone.forID(ValuesEmulator.getString(input,"tz"));
		// Computed for every window, but only placed in the map when the window is "daily".
		Integer dHalf = HalfHoursOfAnHourTZ.getDiffBetweenTimeZone(clientTZ, getServerTimeZone());
		
		final String partnerid = ValuesEmulator.getString(input, "partnerid") ;
		final String window = ValuesEmulator.getString(input, "window") ;
		
		// The same map serves as the query's literal values and as part of the returned
		// BuildInputs.
		Map<String, Object> mapIdentifierLiteralValues = new HashMap<String, Object>(7){{
			put("SDATE",timeRange.getStartDate());
			put("EDATE",timeRange.getEndDate());
			put("SHALF",timeRange.getStartHalf());
			put("EHALF",timeRange.getEndHalf());
			put("PARTNER",partnerid);
		}};
		
		if ( "daily".equals(window) ) {
			mapIdentifierLiteralValues.put("DHALF", dHalf);
		}
		
		// For window "daily" the key is "charting.lfa.facet.datetime.byhour"; otherwise it is
		// "charting.lfa.facet.datetime.bydate".
		final String[] sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
		.append("lfa").append(".")
		.append("facet").append(".")
		.append("datetime").toString() + "." + ("daily".equals(window)?"byhour":"bydate") );
		final DBStoreInputBean si = new DBStoreInputBean(sa, mapIdentifierLiteralValues, getResultSetToBuilderInputConverter());
		return new BuildInputs(mapIdentifierLiteralValues, store.query(si));
	}



	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return LateFASummaryByDateTimeBuilder.getInstance();
	}

}
