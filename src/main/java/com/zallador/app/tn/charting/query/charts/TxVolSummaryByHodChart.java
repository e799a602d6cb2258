/*
 * Serves the transactionSummary/HourOfTheDay chart, which breaks volume down by hour of day. After
 * date, window and tz validate, getData computes the client-to-server half-hour offset and puts it
 * in the map with the time-range literals. It switches to the sender/receiver/doctype drill query
 * only when all three optional ids are present. The query always sorts ascending, and the map and
 * results go back together for TxVolSummaryByHodBuilder.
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
import com.zallador.app.tn.charting.query.outputbuilders.TxVolSummaryByHodBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="transactionSummary", name="HourOfTheDay")
public final class TxVolSummaryByHodChart extends AbstractTransactionSummaryChart {
	
	private static IChart instance = new TxVolSummaryByHodChart();
	
	private TxVolSummaryByHodChart(){}
	
	public static IChart getInstance() { return instance; }

	@Override
	public boolean validateInput(IData input) {
		// The drill ids are optional, so only date, window and tz are required.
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
		try {
			
			final TimeRange timeRange = getTimeConditionForSelect(input);
			
			DateTimeZone clientTZ = DateTimeZone.forID(ValuesEmulator.getString(input,"tz"));
			// Unlike the daily-only LateFA chart, the offset is always placed in the map as DHALF.
			Integer dHalf = HalfHoursOfAnHourTZ.getDiffBetweenTimeZone(clientTZ, getServerTimeZone());
			
			final String s = ValuesEmulator.getString(input, "senderId");
			final String r = ValuesEmulator.getString(input, "receiverId");
			final String d = ValuesEmulator.getString(input, "doctypeId");
			int level = 0;
			// Level 1 requires all three ids; if any one is missing, the other two are ignored and
			// the undrilled query runs.
			if ( !(s == null || r == null || d == null) ) 
			level = 1;
			// The order is fixed, so the keys are "charting.facet.hour.drill.none.ASC" or
			// "charting.facet.hour.drill.SRD.ASC".
			final String ordering = "ASC";
			Map<String, Object> mapIdentifierLiteralValues = new HashMap<String, Object>(8){{
					put("SDATE",timeRange.getStartDate());
					put("EDATE",timeRange.getEndDate());
					put("SHALF",timeRange.getStartHalf());
					put("EHALF",timeRange.getEndHalf());
					put("DHALF",dHalf);
			}};
			
			// Level is only ever 0 or 1, so one of the branches below always replaces this empty
			// array.
			String[] sa = new String[0];
			
			if ( level == 0 ) {
				sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
					.append("facet").append(".")
					.append("hour").append(".")
					.append("drill").append(".")
					.append("none").toString() + "." + ordering );
			} else 
			if ( level == 1 ) {
				sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
					.append("facet").append(".")
					.append("hour").append(".")
					.append("drill").append(".")
					.append("SRD").toString() + "." + ordering );
				
				// The drill literals are added only for the SRD query.
				mapIdentifierLiteralValues.put("DRILLSENDER", s);
				mapIdentifierLiteralValues.put("DRILLRECEIVER", r);
				mapIdentifierLiteralValues.put("DRILLDOCTYPE", d);
			}
			final DBStoreInputBean si = new DBStoreInputBean(sa, mapIdentifierLiteralValues, getResultSetToBuilderInputConverter());
			return new BuildInputs(mapIdentifierLiteralValues, store.query(si));
		} catch( SQLException sqle ) {
			// A SQLException is rethrown as is; every other exception leaves through the throws
			// clause.
			throw sqle;
		}
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return TxVolSummaryByHodBuilder.getInstance();
	}
}
