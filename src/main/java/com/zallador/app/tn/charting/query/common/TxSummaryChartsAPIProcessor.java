/*
 * Serves transaction summary requests, where the caller's facet picks which registered chart
 * answers. The facet is checked against the category's registered facets before any chart lookup.
 * The chart and the shared store must then exist, and the chart must accept the input. Only after
 * that does the chart query the store and its output builder turn the resulting BuildInputs into
 * the reply.
 */
package com.zallador.app.tn.charting.query.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/**
 * Single common collaborator for all the charts under transaction summary
 * 
 *
 */
public final class TxSummaryChartsAPIProcessor {
	private static TxSummaryChartsAPIProcessor instance  = new TxSummaryChartsAPIProcessor();
	
	private TxSummaryChartsAPIProcessor() {
		//Cannot be used by with new operator
	}
	
	public static TxSummaryChartsAPIProcessor getInstance() {
		return instance;
	}
	
	public IData process(IData input) throws ServiceException {
		//Check if facet is valid
		String facet = ValuesEmulator.getString(input,SummaryChartsAPIConstants.SUMMARY_INPUT_FACET);
		if(!ChartsManager.getInstance().getFacets(SummaryChartsAPIConstants.TXSUMMARY_CATEGORY).
				contains(facet))
			throw new ServiceException(SystemLog2.clientFormat(2, 
					19000, facet));
		
		IChart chart = ChartsManager.getInstance().getChart(SummaryChartsAPIConstants.TXSUMMARY_CATEGORY, facet);
		IDBStore store = ChartsManager.getInstance().getStore();

		if(chart == null)
			throw new ServiceException(SystemLog2.clientFormat(2, 19001));
		if(store == null)
			throw new ServiceException(SystemLog2.clientFormat(2, 19002));
		
		if(!chart.validateInput(input))
			throw new ServiceException(SystemLog2.clientFormat(2, 19004));
		
		// Errors from the query or the build, checked or unchecked, are wrapped with the original
		// message. The validation errors above are thrown before this block, so they are not
		// wrapped a second time.
		try {
			BuildInputs buildInputs = chart.getData(input, store);
			IData apiOutput = chart.getChartOutputBuilder().build(buildInputs);
			
			return apiOutput;
		} catch (Exception ex) {
			throw new ServiceException(SystemLog2.clientFormat(2, 19005, ex.getMessage()));
		}
	}
}
