package com.zallador.app.tn.charting.query.common;

import com.wm.data.IData;

/**
 * This interface provide for function to convert SQL result-set into api output
 * data structure supported by chart api. This component choses the processing
 * based on the parameter to the {@link #build(BuildInputs)}method. In this
 * scheme of design, each chart's data can be though of as some other entity,
 * closer to chart's api than to back-end DB.
 * 
 * This and the corresponding {@link IChart} components' interface provide for
 * de-coupling of front-end API links to the back-end database.
 * 
 */
public interface IChartOutputBuilder {

    /**
     * Given the input bean, this method builds corresponding api output
     * structure for that particular chart.
     * 
     * @return the api-output structure
     * @throws Exception
     */
    IData build(BuildInputs inputs) throws Exception;

}
