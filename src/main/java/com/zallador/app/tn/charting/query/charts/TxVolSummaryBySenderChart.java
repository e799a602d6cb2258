/*
 * Builds the sender-faceted transaction summary chart. validateInput checks the required request
 * values. getData turns the optional receiver, doc type and hour inputs into one drill level,
 * looks up the matching named query and binds the values it needs. It then returns those values
 * with the query result for TxVolSummaryBySenderBuilder. The single shared instance keeps no
 * per-request state.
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
import com.zallador.app.tn.charting.query.outputbuilders.TxVolSummaryBySenderBuilder;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTimeZone;

@TNChart(category="transactionSummary", name="Sender")
public final class TxVolSummaryBySenderChart extends AbstractTransactionSummaryChart{

	/**
	 * Created eagerly; the private constructor leaves getInstance returning only this instance.
	 */
	private static IChart instance = new TxVolSummaryBySenderChart();
	
	private TxVolSummaryBySenderChart(){
		
	}
	
	public static IChart getInstance(){
		return instance;
	}
	
	@Override
	public boolean validateInput(IData chartInput) {
		// Requires date, window, tier, tz and count, each passing its own check, before getData
		// may be called.
		if ( keyPresent( new HashSet<String>(){{add( "date" );add( "window" );add ( "tier" );add( "tz" );add( "count" );}}, chartInput)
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

			String r = ValuesEmulator.getString( chartInput, "receiverId" );
			String d = ValuesEmulator.getString( chartInput, "doctypeId" );
			String h = ValuesEmulator.getString( chartInput, "hourofday" );
			
			// Each present input overrides the level independently, so the last one present wins:
			// receiverId R1 with doctypeId D1 gives level 2, binding only DRILLDOCTYPE and
			// dropping R1, and hourofday alone gives level 3.
			int level = 0;
			if( r != null ) level = 1;
			if( d != null ) level = 2;
			if( h != null ) level = 3;

			HalfHoursOfAnHourTZ hh = HalfHoursOfAnHourTZ.getDefault();
			if( level == 3 ) {
				// an unparsable hour falls back to hour 0
				int hInt = 0;
				try {
					hInt = Integer.parseInt(h);
				} catch( NumberFormatException nfe ) {
					hInt = 0;
				}
				// The hour is converted from the client zone to the server zone; the hour is only
				// applied at level 3.
				hh = new  HalfHoursOfAnHourTZ( hInt, clientTZ, getServerTimeZone() );
			}
			
			// Tier top gives DESC, and anything else gives ASC.
			String ordering = "top".equals( ValuesEmulator.getString( chartInput, "tier" ) ) ? "DESC" : "ASC";
			Integer count = Integer.parseInt( ValuesEmulator.getString( chartInput, "count" ) );

			// Time bounds and the row limit are bound for every level; the drill branches add one
			// filter value each.
			final Map<String, Object> mapIdentiferLiteralValues = new HashMap<String, Object>(7){{
				put( "SDATE",	timeRange.getStartDate() 	);
				put( "EDATE",	timeRange.getEndDate() 		);
				put( "SHALF",	timeRange.getStartHalf() 	);
				put( "EHALF",	timeRange.getEndHalf() 		);
				put( "LIMIT",	count );
			}};

			final String[] sa;
			if( level == 0 ) {
				sa = dbStore.getIdentifierAndQuery( "charting.facet.sender.drill.none." + ordering );
			} else if ( level == 1 ) {
				sa = dbStore.getIdentifierAndQuery( "charting.facet.sender.drill.R." + ordering );
				mapIdentiferLiteralValues.put( "DRILLRECEIVER", r );
			} else if ( level == 2 ) {
				sa = dbStore.getIdentifierAndQuery( "charting.facet.sender.drill.D." + ordering );
				mapIdentiferLiteralValues.put( "DRILLDOCTYPE", d );
			} else if ( level == 3 ) {
				// For hourofday with a tier other than top, this looks up
				// charting.facet.sender.drill.H.ASC.
				sa = dbStore.getIdentifierAndQuery( "charting.facet.sender.drill.H." + ordering );
				// The two halves of the converted hour are bound together as one list, and the
				// hour object is kept in the map under HOUROBJECT.
				mapIdentiferLiteralValues.put( "DRILLHALF",
													new ArrayList<>( Arrays.asList( hh.getHalfOne(), hh.getHalfTwo() ) )
									);
				mapIdentiferLiteralValues.put( "HOUROBJECT", hh );
			} else {
				sa = new String[]{};
			}

			DBStoreInputBean si = new DBStoreInputBean(	sa,
					                                    mapIdentiferLiteralValues,
					                                    getResultSetToBuilderInputConverter()	);
			
			// The same map is passed to both the query and the returned BuildInputs, so the result
			// reflects the exact bound values.
			return new BuildInputs( mapIdentiferLiteralValues, dbStore.query( si ) );

		}catch(SQLException sqle){
			throw sqle;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public IChartOutputBuilder getChartOutputBuilder() {
		return TxVolSummaryBySenderBuilder.getInstance();
	}
}
