/*
 * Serves the transactionSummary/DocumentType chart, ranking document types by tier with an
 * optional drill-down. getData derives a drill level from the optional senderId, receiverId and
 * hourofday inputs. The level chooses one of three stored queries and decides which drill values
 * join the base time-range and limit literals. At the hour level, a HalfHoursOfAnHourTZ built from
 * the client and server zones supplies the two half-hour slots. The map and query results are
 * returned together for TxVolSummaryByDoctypeBuilder.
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
import com.zallador.app.tn.charting.query.outputbuilders.TxVolSummaryByDoctypeBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="transactionSummary", name="DocumentType")
public final class TxVolSummaryByDoctypeChart extends AbstractTransactionSummaryChart {
	
	private static IChart instance = new TxVolSummaryByDoctypeChart();
	
	private TxVolSummaryByDoctypeChart(){}
	
	public static IChart getInstance() { return instance; }

	@Override
	public boolean validateInput(IData input) {
		// hourofday, senderId and receiverId are optional and not validated here.
		if ( keyPresent(new HashSet<String>(){{
				add("date");
				add("window");
				add("tier");
				add("tz");
				add("count");
		}}, input) &&
			isDateCorrect(ValuesEmulator.getString(input,"date")) &&
			isWindowCorrect(ValuesEmulator.getString(input,"window")) && 
			isTierCorrect(ValuesEmulator.getString(input,"tier")) &&
			isTimezoneCorrect(ValuesEmulator.getString(input,"tz")) &&
			isCountCorrect(ValuesEmulator.getInt(input,"count")) )
		return true;
		else return false;
	}

	@Override
	public BuildInputs getData(IData input, IDBStore store) throws Exception {
		try{
		
		final TimeRange timeRange = getTimeConditionForSelect(input);
		
		
		// Used only at drill level 2. Joda's forID throws IllegalArgumentException for an
		// unrecognised zone id.
		DateTimeZone clientTZ = DateTimeZone.forID(ValuesEmulator.getString(input,"tz"));
		
		final String h = ValuesEmulator.getString(input, "hourofday");
		final String s = ValuesEmulator.getString(input, "senderId");
		final String r = ValuesEmulator.getString(input, "receiverId");
		// Level 1 needs both sender and receiver, and level 2 also needs the hour. An hour without
		// both parties stays at level 0 and is ignored; sender "A" with receiver "B" and no hour
		// gives level 1.
		int level = 0;
		if ( !(s == null || r == null) ) level = 1;
		if ( !(h == null || s == null || r == null) ) level = 2;
		
		// The default object only fills the variable; it goes into the map only at level 2, where
		// it is replaced.
		HalfHoursOfAnHourTZ hh = HalfHoursOfAnHourTZ.getDefault();
		
		if ( level == 2 ) {
			// hourofday is parsed only here; a non-numeric string throws NumberFormatException.
			int hInt = Integer.parseInt(h);
			hh = new HalfHoursOfAnHourTZ(hInt, clientTZ, getServerTimeZone());
		}
		
		// Only "top" orders descending; any other tier gives ASC.
		final String ordering = "top".equals(ValuesEmulator.getString(input, "tier"))?"DESC":"ASC";
		// Parsed from the string form; a value that is not a plain integer throws
		// NumberFormatException.
		final Integer count = Integer.parseInt(ValuesEmulator.getString(input, "count"));
		Map<String, Object> mapIdentifierLiteralValues = new HashMap<String, Object>(9){{
			put("SDATE",timeRange.getStartDate());
			put("EDATE",timeRange.getEndDate());
			put("SHALF",timeRange.getStartHalf());
			put("EHALF",timeRange.getEndHalf());
			put("LIMIT",count);
		}};
		
		// Every possible level (0, 1 or 2) reassigns this placeholder before use.
		String[] sa = new String[0];
		
		if ( level == 0 ) {
			// The key becomes "charting.facet.doctype.drill.none.ASC" or ".DESC".
			sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
				.append("facet").append(".")
				.append("doctype").append(".")
				.append("drill").append(".")
				.append("none").toString() + "." + ordering );
		} else 
		if ( level == 1 ) {
			sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
				.append("facet").append(".")
				.append("doctype").append(".")
				.append("drill").append(".")
				.append("SR").toString() + "." + ordering );
			
			// The sender and receiver drill values are added only for the SR and HSR queries.
			mapIdentifierLiteralValues.put("DRILLSENDER", s);
			mapIdentifierLiteralValues.put("DRILLRECEIVER", r);
		} else 
		if ( level == 2 ){
			sa = store.getIdentifierAndQuery( new StringBuilder("charting.")
				.append("facet").append(".")
				.append("doctype").append(".")
				.append("drill").append(".")
				.append("HSR").toString() + "." + ordering );
			
			// DRILLHALF holds the hour's two half-hour values as a list; HOUROBJECT passes the
			// whole object too.
			mapIdentifierLiteralValues.put("DRILLHALF", new ArrayList<>(Arrays.asList(hh.getHalfOne(), hh.getHalfTwo())));
			mapIdentifierLiteralValues.put("DRILLSENDER", s);
			mapIdentifierLiteralValues.put("DRILLRECEIVER", r);
			mapIdentifierLiteralValues.put("HOUROBJECT", hh);
		}
		
		final DBStoreInputBean si = new DBStoreInputBean(sa, mapIdentifierLiteralValues, getResultSetToBuilderInputConverter());
		return new BuildInputs(mapIdentifierLiteralValues, store.query(si));
		
		}catch( SQLException sqle ) {
			// A SQLException is rethrown unchanged; other exceptions also propagate, since the
			// method throws Exception.
			throw sqle;
		}
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return TxVolSummaryByDoctypeBuilder.getInstance();
	}
}
