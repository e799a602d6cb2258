/*
 * Builds the receiver-faceted transaction summary chart. validateInput gates the request, and
 * getData picks a drill level from the optional sender, doc type and hour inputs. It then fetches
 * the matching named query from the IDBStore and returns the bound-value map with the query
 * result. The single shared instance keeps no per-request state.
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
import com.zallador.app.tn.charting.query.outputbuilders.TxVolSummaryByReceiverBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="transactionSummary", name="Receiver")
public final class TxVolSummaryByReceiverChart extends AbstractTransactionSummaryChart{

	/**
	 * Created when the class loads; the private constructor makes this the only instance
	 * getInstance hands out.
	 */
	private static IChart instance = new TxVolSummaryByReceiverChart();
	
	private TxVolSummaryByReceiverChart(){
		
	}
	
	public static IChart getInstance(){
		return instance;
	}
	
	@Override
	public boolean validateInput(IData chartInput) {
		// All five keys must be present and each value must pass its own check; the && chain stops
		// at the first failure.
		if ( keyPresent( new HashSet<String>(){{ add( "date" ); add( "window" ); add ( "tier" ); add( "tz" ); add( "count" ); }}, chartInput)
				&& isDateCorrect( ValuesEmulator.getString( chartInput, "date" ) )
				&& isWindowCorrect( ValuesEmulator.getString( chartInput, "window" ) )
				&& isTierCorrect( ValuesEmulator.getString( chartInput, "tier" ) )
				&& isTimezoneCorrect( ValuesEmulator.getString( chartInput, "tz" ) )
				&& isCountCorrect( ValuesEmulator.getInt( chartInput, "count" ) ) ){
			return true;
		}
		return false;
	}

	@Override
	public BuildInputs getData(IData chartInput, IDBStore dbStore) throws Exception {
		try{
			TimeRange	timeRange 		= getTimeConditionForSelect( chartInput );
			DateTimeZone clientTZ 		= DateTimeZone.forID( ValuesEmulator.getString( chartInput, "tz" ) );

			String d = ValuesEmulator.getString( chartInput, "doctypeId" );
			String h = ValuesEmulator.getString( chartInput, "hourofday" );
			String s = ValuesEmulator.getString( chartInput, "senderId" );

			// Doc type and hour deepen the drill only when senderId is present, and hour outranks
			// doc type: sender S1 with doc type D1 gives level 2, adding hourofday 14 gives level
			// 3 with D1 unbound, and doc type alone stays at level 0.
			int level = 0;
			if( s != null ) level = 1;
			if( s != null && d != null ) level = 2;
			if( h != null && s != null ) level = 3;

			HalfHoursOfAnHourTZ hh = HalfHoursOfAnHourTZ.getDefault();
			if( level == 3 ) {
				// There is no fallback here, so a non-numeric hourofday raises
				// NumberFormatException out of getData.
				int hInt = Integer.parseInt(h);
				hh = new  HalfHoursOfAnHourTZ( hInt, clientTZ, getServerTimeZone() );
			}

			// Any tier other than top sorts ascending; the result becomes the last segment of the
			// query key.
			String ordering = "top".equals( ValuesEmulator.getString( chartInput, "tier" ) ) ? "DESC" : "ASC";
			Integer count = Integer.parseInt( ValuesEmulator.getString( chartInput, "count" ) );

			// These names are the identifiers the named query binds; each drill branch below adds
			// its own keys to this same map.
			final Map<String, Object> mapIdentiferLiteralValues = new HashMap<String, Object>(8){{
				put( "SDATE",	timeRange.getStartDate() 	);
				put( "EDATE",	timeRange.getEndDate() 		);
				put( "SHALF",	timeRange.getStartHalf() 	);
				put( "EHALF",	timeRange.getEndHalf() 		);
				put( "LIMIT",	count );
			}};

			final String[] sa;
			if( level == 0 ) {
				// Tier top with only senderId present looks up
				// charting.facet.receiver.drill.S.DESC and binds DRILLSENDER.
				sa = dbStore.getIdentifierAndQuery( "charting.facet.receiver.drill.none." + ordering );
			} else if ( level == 1 ) {
				sa = dbStore.getIdentifierAndQuery( "charting.facet.receiver.drill.S." + ordering );
				mapIdentiferLiteralValues.put( "DRILLSENDER", s );
			} else if ( level == 2 ) {
				sa = dbStore.getIdentifierAndQuery( "charting.facet.receiver.drill.DS." + ordering );
				mapIdentiferLiteralValues.put( "DRILLDOCTYPE", d );
				mapIdentiferLiteralValues.put( "DRILLSENDER", s );
			} else if ( level == 3 ) {
				sa = dbStore.getIdentifierAndQuery( "charting.facet.receiver.drill.HS." + ordering );
				// Both half-hour values of the converted hour are bound as one list, and the
				// HalfHoursOfAnHourTZ itself is kept under HOUROBJECT so it travels with the
				// result.
				mapIdentiferLiteralValues.put( "DRILLHALF",
													new ArrayList<>( Arrays.asList( hh.getHalfOne(), hh.getHalfTwo() ) )
									);
				mapIdentiferLiteralValues.put( "DRILLSENDER", s );
				mapIdentiferLiteralValues.put( "HOUROBJECT", hh );
			} else {
				sa = new String[]{};
			}

			DBStoreInputBean si = new DBStoreInputBean(	sa,
														mapIdentiferLiteralValues,
														getResultSetToBuilderInputConverter()	);

			// One map feeds both the query input and the returned BuildInputs, so the result
			// carries exactly the values the query was bound with.
			return new BuildInputs( mapIdentiferLiteralValues, dbStore.query( si ) );

		}catch(SQLException sqle){
			throw sqle;
		}
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return TxVolSummaryByReceiverBuilder.getInstance();
	}
}
