/*
 * Builds the partner-ranked volume-value summary chart, optionally narrowed to one hour of the
 * day. validateInput requires the sort, tier, count, direction, window and attribute inputs and
 * checks hourofday only when present. getData joins sortby, direction and ordering into the query
 * key and binds time bounds, attribute id and row limit. When an hour is given, it adds the
 * converted half-hours. It returns the map with the query result for
 * VolumeValueSummaryByPartnersBuilder.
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
import com.zallador.app.tn.charting.query.outputbuilders.VolumeValueSummaryByPartnersBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="volumevalueSummary", name="Partners")
public final class VolumeValueSummaryByPartnersChart extends AbstractVolumeValueSummaryChart {

	/**
	 * The only instance, built when the class loads; the constructor is private.
	 */
	private static IChart instance = new VolumeValueSummaryByPartnersChart();
	
	private VolumeValueSummaryByPartnersChart(){
		
	}
	
	public static IChart getInstance(){
		return instance;
	}
	
	@Override
	public boolean validateInput(IData chartInput) {
		// hourofday is optional, so its presence is checked first and its value is validated only
		// when it exists.
		boolean hPresent = keyPresent( new HashSet<String>(){{ add( "hourofday" ); }} , chartInput );
		// All eight keys must be present and every value must pass its check; sortby and direction
		// later become parts of the query key.
		if( keyPresent( new HashSet<String>(){{ add( "date" );
		                                       add( "tier" );
		                                        add( "sortby" );
		                                         add( "count" );
		                                          add( "tz" );
		                                           add( "attrid" );
		                                            add( "direction" );
		                                             add( "window" ); }},
						chartInput )
			&& isDateCorrect( ValuesEmulator.getString( chartInput, "date" ) )
			&& isTierCorrect( ValuesEmulator.getString( chartInput, "tier" ) )
			&& isSortbyCorrect( ValuesEmulator.getString( chartInput, "sortby" ) )
			&& isTimezoneCorrect( ValuesEmulator.getString( chartInput, "tz" ) )
			&& isCountCorrect( ValuesEmulator.getInt( chartInput, "count" ) )
			&& isDirectionCorrect( ValuesEmulator.getString( chartInput, "direction" ) )
			&& isWindowCorrect( ValuesEmulator.getString( chartInput, "window" ) )
			&& ( !hPresent || ( isHourCorrect( ValuesEmulator.getInt( chartInput, "hourofday" ) ) ) ) ) { return true; }
		return false;
	}

	@Override
	public BuildInputs getData(IData chartInput, IDBStore dbStore) throws Exception {
		TimeRange	timeRange 		= getTimeConditionForSelect( chartInput );
		DateTimeZone clientTZ 		= DateTimeZone.forID( ValuesEmulator.getString( chartInput, "tz" ) );

		String attrid 				= ValuesEmulator.getString( chartInput, "attrid" );
		String direction 			= ValuesEmulator.getString( chartInput, "direction" );
		String sortby				= ValuesEmulator.getString( chartInput, "sortby" );
		String h 					= ValuesEmulator.getString( chartInput, "hourofday" );

		HalfHoursOfAnHourTZ hh = HalfHoursOfAnHourTZ.getDefault();
		// A present but non-numeric hourofday falls back to hour 0 rather than failing, and the
		// hour is then converted from the client zone to the server zone.
		if( h != null ) {
			int hInt = 0;
			try {
				hInt = Integer.parseInt(h);
			} catch( NumberFormatException nfe ) {
				hInt = 0;
			}
			hh = new  HalfHoursOfAnHourTZ( hInt, clientTZ, getServerTimeZone() );
		}

		// Tier top ranks descending; any other tier ranks ascending.
		String ordering = "top".equals( ValuesEmulator.getString( chartInput, "tier" ) ) ? "DESC" : "ASC";
		
		// count is read as a string here, although validation checked it through getInt.
		Integer count							= Integer.parseInt( ValuesEmulator.getString( chartInput, "count" ) );

		// These identifiers are bound for every query; the hour branch below adds two more.
		final Map<String, Object> mapIdentiferLiteralValues = new HashMap<String, Object>(7){{
			put( "SDATE",	timeRange.getStartDate() 	);
			put( "EDATE",	timeRange.getEndDate() 		);
			put( "SHALF",	timeRange.getStartHalf() 	);
			put( "EHALF",	timeRange.getEndHalf() 		);
			put( "ATTRID",	attrid );
			put( "LIMIT",	count );
		}};

		//h stands for hour with data, nh stands for no hour
		String[] sa = dbStore.getIdentifierAndQuery(
				new StringBuilder( "charting.vv.facet.partners" )
				.append( "." )
				.append( "drill" )
				.append( "." )
				.append( h != null ? "h" : "nh" )
				.append( "." )
				.append( sortby )
				.append( "." )
				.append( direction )
				.append( "." )
				.append( ordering )
			.toString()
		);

		// The hour values are bound only when the key chose an h query: the hour object under
		// HOUROBJECT and its two halves as a list under DRILLHALF.
		if( h != null ) {
			mapIdentiferLiteralValues.put( "HOUROBJECT", hh );
			mapIdentiferLiteralValues.put( "DRILLHALF",
									new ArrayList<>( Arrays.asList( hh.getHalfOne(), hh.getHalfTwo() ) )
					);
		}

		DBStoreInputBean si = new DBStoreInputBean(	sa,
													mapIdentiferLiteralValues,
													getResultSetToBuilderInputConverter()	);

		// The map doubles as the record of bound values in the returned BuildInputs.
		return new BuildInputs( mapIdentiferLiteralValues, dbStore.query( si ) );
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return VolumeValueSummaryByPartnersBuilder.getInstance();
	}
}
