package com.zallador.app.tn.charting.query.common;

import com.wm.data.IData;

/**
 * An interface which helps define a contract about a particular chart, it
 * groups all other components required together to build one chart. It supports
 * operations like validate, DB Operations, getting a builder which can be used
 * to construct output for API.
 * 
 */
public interface IChart {

    /**
     * Method used to validate the request for fetching data.
     * 
     * @param input
     * @return true, if valid <br>
     *         false, otherwise
     */
    boolean validateInput(IData input);

    /**
     * Returns the data required to build the output chart. This data may be
     * gotten directly from db or from cache store. It depends on implementation
     * of the {@link IDBStore} used.
     * 
     * @param input
     * @return
     */
    BuildInputs getData(IData input, IDBStore dbOps) throws Exception;

    /**
     * This method returns the builder for this particular chart.
     * 
     * @return
     */
    IChartOutputBuilder getChartOutputBuilder();

}
