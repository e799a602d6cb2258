package com.zallador.app.tn.charting.query.common;

import com.zallador.app.tn.charting.query.charts.LateFASummaryByDateTimeChart;
import com.zallador.app.tn.charting.query.charts.LateFASummaryByPartnersChart;
import com.zallador.app.tn.charting.query.charts.SuccessFailedSummaryChart;
import com.zallador.app.tn.charting.query.charts.TxVolSummaryByDoctypeChart;
import com.zallador.app.tn.charting.query.charts.TxVolSummaryByHodChart;
import com.zallador.app.tn.charting.query.charts.TxVolSummaryByReceiverChart;
import com.zallador.app.tn.charting.query.charts.TxVolSummaryBySenderChart;
import com.zallador.app.tn.charting.query.charts.VolumeValueSummaryByDateTimeChart;
import com.zallador.app.tn.charting.query.charts.VolumeValueSummaryByPartnersChart;
import com.zallador.app.tn.charting.query.stores.CachedDBStore;
import com.zallador.app.tn.charting.query.stores.SimpleDBStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Manager class for all the charts based apis. Clients can get a hold of
 * charts, stores from this class.
 * 
 */
public final class ChartsManager {

    // singleton instance of this class
    private static ChartsManager instance = new ChartsManager();

    // private ctor
    private ChartsManager() {
    }

    // singleton access
    public static ChartsManager getInstance() {
        return instance;
    }

    // index of the charts by category and facet
    private final Map<String, Map<String, IChart>> mapChartInstance = new HashMap<String, Map<String, IChart>>(4);

    // selects the cached store when set to "true"
    private final String cacheUseProperty = "tn.charting.useCachedStore";

    /**
     * For now, this method has hardcoded values for components putting them in
     * an internal map.
     */
    public void init() {

        /* add/remove currently supported charts under {transaction-summary} */
        mapChartInstance.put("transactionSummary", new HashMap<String, IChart>(4) {
            {
                // Inner keys are facet names, and the outer key is the category passed to getChart
                // and getFacets. Every entry is a shared chart singleton.
                put("Sender", TxVolSummaryBySenderChart.getInstance());
                put("Receiver", TxVolSummaryByReceiverChart.getInstance());
                put("DocumentType", TxVolSummaryByDoctypeChart.getInstance());
                put("HourOfTheDay", TxVolSummaryByHodChart.getInstance());
            }

        });
        
        // Category keys are matched exactly, case included, so callers must use these spellings.
        mapChartInstance.put("volumevalueSummary", new HashMap<String, IChart>(2) {
        	{
        		put("DateTime", VolumeValueSummaryByDateTimeChart.getInstance());
        		put("Partners", VolumeValueSummaryByPartnersChart.getInstance());
        	}
        });
        
        mapChartInstance.put("successfailedSummary", new HashMap<String, IChart>(1) {
        	{
        		put("ProcessingStatus", SuccessFailedSummaryChart.getInstance());
        	}
        	
        });
        
        // DateTime and Partners also appear under volumevalueSummary. Facets are resolved only
        // within their category.
        mapChartInstance.put("latefaSummary", new HashMap<String, IChart>(2) {
        	{
        		put("DateTime", LateFASummaryByDateTimeChart.getInstance());
				put("Partners", LateFASummaryByPartnersChart.getInstance());
        	}
        });
    }

    /**
     * Returns an implementation of {@link IChart} based on the category and
     * name parameter
     * 
     * @param category
     *            name of the category
     * @param name
     *            name of the chart
     * @return an implementation of {@link IChart} <br>
     *         null, other wise
     */
    public IChart getChart(String category, String name) {
        // The registry is filled lazily. init() runs only while the map is empty.
        if (mapChartInstance.size() == 0)
            init();

        return mapChartInstance.get(category).get(name);
    }

    /**
     * This method decides on the basis of the property
     * {@link #cacheUseProperty} which implementation of {@link IDBStore} to
     * return.
     * 
     * @return
     */
    public IDBStore getStore() {
        // The property is read on every call. Only the exact value "true" selects the cached
        // store; unset or any other value gives the simple store.
        String prop = System.getProperty(cacheUseProperty);
        if (prop == null)
            return SimpleDBStore.getInstance();

        return "true".equals(prop) ? CachedDBStore.getInstance() : SimpleDBStore.getInstance();
    }

    /**
     * Return all the keys of the map corresponding to category.
     * 
     * @param category
     * @return
     */
    public Set<String> getFacets(String category) {
        if (mapChartInstance.size() == 0)
            init();

        // This is the map's live key view, so removing from it removes charts from the registry.
        return mapChartInstance.get(category).keySet();
    }

}
