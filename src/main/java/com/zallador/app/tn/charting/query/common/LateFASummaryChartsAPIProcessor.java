/*
 * Serves one latefaSummary request. The facet selects a chart registered under that category, and
 * the chart validates the input. It then fetches BuildInputs through the configured store and
 * passes them to its own builder, whose IData is returned.
 */
package com.zallador.app.tn.charting.query.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

public final class LateFASummaryChartsAPIProcessor {

	/* singleton instance of this class */
	private static LateFASummaryChartsAPIProcessor instance = new LateFASummaryChartsAPIProcessor();

	/* private ctor */
	private LateFASummaryChartsAPIProcessor() {
	}

	/* singleton access */
	public static LateFASummaryChartsAPIProcessor getInstance() {
		return instance;
	}

	public IData process(IData input) throws ServiceException {
		
		String facet = ValuesEmulator.getString(input, "facet");
		// An unknown facet is rejected with message 19000 before lookup; getFacets runs
		// ChartsManager.init when the chart index is still empty.
		if (!ChartsManager.getInstance().getFacets("latefaSummary").contains(facet))
			throw new ServiceException(SystemLog2.clientFormat(2, 19000, facet));
		IChart chart = ChartsManager.getInstance().getChart("latefaSummary",facet);
		IDBStore store = ChartsManager.getInstance().getStore();

		if (chart == null)
			throw new ServiceException(SystemLog2.clientFormat(2, 19001));

		if (store == null)
			throw new ServiceException(SystemLog2.clientFormat(2, 19002));

		if (!chart.validateInput(input))
			throw new ServiceException(SystemLog2.clientFormat(2, 19004));

		// Any exception from fetching or building is wrapped in a ServiceException with message
		// 19005, keeping only the original message text.
		try {
			BuildInputs buildInputs = chart.getData(input, store);
			IData apiOutput = chart.getChartOutputBuilder().build(buildInputs);
			return apiOutput;
		} catch (Exception e) {
			throw new ServiceException(SystemLog2.clientFormat(2, 19005, e.getMessage()));
		}

	}
}
