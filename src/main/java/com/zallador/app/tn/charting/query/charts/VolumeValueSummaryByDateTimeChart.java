/*
 * Builds the date/time volume-value summary chart. Depending on the window, the query groups by
 * hour or by date, and it can be narrowed to one partner and direction. getData builds the query
 * key from window, partner and direction and binds the time bounds and attribute id. It passes the
 * map and query result on as BuildInputs.
 */
package com.zallador.app.tn.charting.query.charts;

import com.zallador.app.tn.charting.query.common.BuildInputs;
import com.zallador.app.tn.charting.query.common.DBStoreInputBean;
import com.zallador.app.tn.charting.query.common.HalfHoursOfAnHourTZ;
import com.zallador.app.tn.charting.query.common.IChart;
import com.zallador.app.tn.charting.query.common.IChartOutputBuilder;
import com.zallador.app.tn.charting.query.common.IDBStore;
import com.zallador.app.tn.charting.query.common.TNChart;
import com.zallador.app.tn.charting.query.common.TimeRange;
import com.zallador.app.tn.charting.query.outputbuilders.VolumeValueSummaryByDateTimeBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="volumevalueSummary", name="DateTime")
public final class VolumeValueSummaryByDateTimeChart extends AbstractVolumeValueSummaryChart{

	/**
	 * The one instance, created on class load and returned by getInstance.
	 */
	private static IChart instance = new VolumeValueSummaryByDateTimeChart();
	
	private VolumeValueSummaryByDateTimeChart(){
		
	}
	
	public static IChart getInstance(){
		return instance;
	}
	
	@Override
	public boolean validateInput(IData chartInput) {
		// The partnerid and direction checks are taken up front because the two keys are only
		// valid together.
		boolean p = keyPresent( new HashSet<String>(){{ add( "partnerid" ); }},                        chartInput );
		boolean d = keyPresent( new HashSet<String>(){{ add( "direction" ); }}, 						chartInput );

		// Date, window, tz and attrid are required. Partner and direction must both be present
		// with a valid direction, or both absent.
		if( keyPresent( new HashSet<String>(){{ add( "date" ); add( "window" ); add( "tz" );add( "attrid" ); }}, chartInput )
				&& isDateCorrect( ValuesEmulator.getString( chartInput, "date" ) )
				&& isWindowCorrect( ValuesEmulator.getString( chartInput, "window" ) )
				&& isTimezoneCorrect( ValuesEmulator.getString( chartInput, "tz" ) )
				&& (
					  (  p && d && isDirectionCorrect( ValuesEmulator.getString( chartInput, "direction" ) ) )
   				   || ( !p && !d )
				  ) ) { return true; }
		return false;
	}

	@Override
	public BuildInputs getData(IData chartInput, IDBStore dbStore) throws Exception {
		TimeRange	timeRange 		= getTimeConditionForSelect( chartInput );
		DateTimeZone clientTZ 		= DateTimeZone.forID( ValuesEmulator.getString( chartInput, "tz" ) );

		// The client-to-server zone difference is computed every time but bound only for the daily
		// window below.
		Integer dHalf 				= HalfHoursOfAnHourTZ.getDiffBetweenTimeZone( clientTZ, getServerTimeZone() );
		String attrid 				= ValuesEmulator.getString( chartInput, "attrid" );

		String partnerid 			= ValuesEmulator.getString( chartInput, "partnerid" );
		String direction 			= ValuesEmulator.getString( chartInput, "direction" );

		String window 				= ValuesEmulator.getString( chartInput, "window" );

		final Map<String, Object> mapIdentiferLiteralValues = new HashMap<String, Object>(7){{
			put( "SDATE",	timeRange.getStartDate() 	);
			put( "EDATE",	timeRange.getEndDate() 		);
			put( "SHALF",	timeRange.getStartHalf() 	);
			put( "EHALF",	timeRange.getEndHalf() 		);
			put( "ATTRID",	attrid );
		}};

		// With window daily and no partner or direction, the key is
		// charting.vv.facet.datetime.byhour.drill.none. With partnerid P1, direction X and another
		// window, it is charting.vv.facet.datetime.bydate.drill.partner.direction.X. The partner
		// value itself never enters the key.
		String[] sa = dbStore.getIdentifierAndQuery(
					new StringBuilder( "charting.vv.facet.datetime" )
						.append( "." )
							.append( "daily".equals( window ) ? "byhour" : "bydate" )
						.append( "." )
							.append( "drill" )
						.append( "." )
							.append( partnerid == null && direction == null ? "none" : ( "partner." + "direction." + direction ) )
					.toString()
			 );

		// Only the hourly query receives DHALF, matching the byhour key chosen above.
		if( "daily".equals( window ) ) { mapIdentiferLiteralValues.put( "DHALF", dHalf ); }

		// The partner is bound separately because the key names only the direction.
		if( partnerid != null ) { mapIdentiferLiteralValues.put( "DRILLPARTNER", partnerid ); }

		DBStoreInputBean si = new DBStoreInputBean(	sa,
				mapIdentiferLiteralValues,
				getResultSetToBuilderInputConverter() );

		return new BuildInputs( mapIdentiferLiteralValues, dbStore.query( si ) );
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return VolumeValueSummaryByDateTimeBuilder.getInstance();
	}
}
