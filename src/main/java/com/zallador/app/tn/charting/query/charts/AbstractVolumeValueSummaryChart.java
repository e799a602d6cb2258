/*
 * Adds input checks and a result-row converter for charts that report a count and a total per
 * facet value. The converter reads the rows in query order and turns each one into an entry keyed
 * by its FACETVALUE column. Each entry holds the TXNV text and the TOTV number formatted to two
 * decimals.
 */
package com.zallador.app.tn.charting.query.charts;

import com.zallador.app.tn.charting.query.common.AbstractTransactionSummaryChart;
import com.zallador.app.tn.policies.IInvoker;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractVolumeValueSummaryChart extends AbstractTransactionSummaryChart{
	
		/**
		 * Accepts only the exact lowercase strings "totv" and "txnv"; null or any other case
		 * returns false.
		 */
		protected boolean isSortbyCorrect(String sortby){
			if ( !"totv".equals(sortby) && !"txnv".equals(sortby) )return false;
			return true;
		}
		
		/**
		 * Valid hours are 0 to 23 inclusive, so 24 is rejected.
		 */
		protected boolean isHourCorrect(int hour) {
			if ( hour < 0 || hour >= 24 ) return false;
			return true;
		}
		
		/**
		 * Case-sensitive: "IN" or a null direction fails the check.
		 */
		protected boolean isDirectionCorrect(String direction) {
			if ( !"in".equals(direction) && !"out".equals(direction) && !"both".equals(direction) ) return false;
			return true;
		}
		
		@Override
		protected IInvoker< Map<String, ? extends Object>, ResultSet> getResultSetToBuilderInputConverter() {
		
			return new IInvoker< Map<String, ? extends Object>, ResultSet>() {
	
				@Override
				public Map<String, ? extends Object> invoke(ResultSet rs) throws Exception {
					// A LinkedHashMap keeps the facets in the order the query returned them.
					Map<String, Map<String, String>> map = new LinkedHashMap<>();
					while ( rs.next() ) {
						String key1_v = rs.getString("FACETVALUE");
						Map<String, String> innerMap = new HashMap<>(2);
						innerMap.put("TXNV", rs.getString("TXNV"));
						// A NULL TOTV comes back from getFloat as 0, which formats as "0.00". A
						// value of 3.5 becomes "3.50".
						innerMap.put("TOTV", String.format("%.2f", rs.getFloat("TOTV")));
						// A repeated FACETVALUE replaces the earlier entry's values but keeps that
						// entry's first position.
						map.put(key1_v, innerMap);
					}
					return map;
				}
			
			};
		
		}
		
}
