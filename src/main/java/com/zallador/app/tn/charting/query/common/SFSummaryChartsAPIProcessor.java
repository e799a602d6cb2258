/*
 * Serves the success/failed summary request by always looking up the one chart registered under
 * the successfailedSummary category and the ProcessingStatus facet. It checks that the chart and
 * the shared store exist and that the chart accepts the input. It then lets the chart fetch data
 * from the store and its output builder shape the reply. Any failure surfaces as a
 * ServiceException.
 */
package com.zallador.app.tn.charting.query.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;

/**
 * Single common collaborator for successfailed API.
 * 
 */
public final class SFSummaryChartsAPIProcessor {
	private static SFSummaryChartsAPIProcessor instance  = new SFSummaryChartsAPIProcessor();
	
	private SFSummaryChartsAPIProcessor() {
		//Cannot be used by with new operator
	}
	
	public static SFSummaryChartsAPIProcessor getInstance() {
		return instance;
	}
	
	/**
	 * Unlike the transaction and volume/value processors, this one never reads the facet from the
	 * input; the facet is fixed.
	 */
	public IData process(IData input) throws ServiceException {
		IChart chart = ChartsManager.getInstance().getChart(SummaryChartsAPIConstants.SFSUMMARY_CATEGORY, 
				SummaryChartsAPIConstants.SFSUMMARY_INPUT_FACET_PROCSTATUS);
		IDBStore store = ChartsManager.getInstance().getStore();

		if(chart == null)
			throw new ServiceException(SystemLog2.clientFormat(2, 19001));
		if(store == null)
			throw new ServiceException(SystemLog2.clientFormat(2, 19002));
		
		if(!chart.validateInput(input))
			throw new ServiceException(SystemLog2.clientFormat(2, 19004));
		
		try {
			BuildInputs buildInputs = chart.getData(input, store);
			IData apiOutput = chart.getChartOutputBuilder().build(buildInputs);
			
			return apiOutput;
		} catch (Exception ex) {
			throw new ServiceException(SystemLog2.clientFormat(2, 19005, ex.getMessage()));
		}
	}
}
