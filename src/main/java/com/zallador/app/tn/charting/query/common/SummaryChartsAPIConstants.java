/*
 * Holds the string keys and values shared by the summary processors and builders: request
 * parameter names, the category and facet names that together select a chart, allowed option
 * values, and the labels written into the success/failed reply.
 */
package com.zallador.app.tn.charting.query.common;

public final class SummaryChartsAPIConstants {

	public static final String 		SUMMARY_GMT_TZ = "Etc/GMT";

	public static final String		SUMMARY_INPUT_FACET = "facet";
	public static final String		SUMMARY_INPUT_DATE = "date";
	public static final String 		SUMMARY_INPUT_WINDOW = "window";
	public static final String		SUMMARY_INPUT_TIMEZONE = "tz";
	public static final String		SUMMARY_INPUT_TIER = "tier";
	public static final String		SUMMARY_INPUT_COUNT = "count";
	public static final String		SUMMARY_INPUT_HOD = "hourofday";
	
	public static final int			SUMMARY_INPUT_COUNT_MIN = 5;
	public static final int			SUMMARY_INPUT_COUNT_MAX = 25;
	
	public static final String		SUMMARY_WINDOW_D = "daily";
	public static final String		SUMMARY_WINDOW_W = "weekly";
	public static final String		SUMMARY_WINDOW_M = "monthly";
	
	public static final String		SUMMARY_TIER_T = "top";
	public static final String		SUMMARY_TIER_B = "bottom";
	
	public static final String		TXSUMMARY_INPUT_SENDER 			= "senderId";
	public static final String		TXSUMMARY_INPUT_RECEIVER 		= "receiverId";
	public static final String		TXSUMMARY_INPUT_DOCTYPE 		= "doctypeId";
	/**
	 * A category name is the first argument to ChartsManager.getChart and to getFacets; the facet
	 * constants that follow are the second argument and name the charts inside that category.
	 */
	public static final String		TXSUMMARY_CATEGORY				= "transactionSummary";
	public static final String		TXSUMMARY_INPUT_FACET_SENDER		= "Sender";
	public static final String		TXSUMMARY_INPUT_FACET_RECEIVER		= "Receiver";
	public static final String		TXSUMMARY_INPUT_FACET_DOCTYPE		= "DocumentType";
	public static final String		TXSUMMARY_INPUT_FACET_HOUR			= "HourOfTheDay";

	public static final String		VVSUMMARY_INPUT_ATTRID 	= "attrid";
	public static final String		VVSUMMARY_INPUT_SORTBY 	= "sortby";
	public static final String		VVSUMMARY_INPUT_DIRECTION 	= "direction";
	public static final String		VVSUMMARY_INPUT_PARTNER 	= "partnerid";
	
	/**
	 * The volume/value and late FA categories reuse the same facet strings, Partners and DateTime,
	 * so a facet alone does not pick a chart; it must go with its category.
	 */
	public static final String		VVSUMMARY_CATEGORY			= "volumevalueSummary";
	public static final String		VVSUMMARY_INPUT_FACET_PARTNERS		= "Partners";
	public static final String		VVSUMMARY_INPUT_FACET_DATETIME		= "DateTime";
	
	public static final String		VVSUMMARY_SORTBY_TXNV	= "txnv";
	public static final String		VVSUMMARY_SORTBY_TOTV		= "totv";
	public static final String		VVSUMMARY_DIRECTION_IN		= "in";
	public static final String		VVSUMMARY_DIRECTION_OUT		= "out";
	public static final String		VVSUMMARY_DIRECTION_BOTH		= "both";
	
	/**
	 * SuccessFailedSummaryBuilder writes SUCCESS and FAILED as the keys of its total block and the
	 * six status labels below as the keys of its success and failed blocks, so clients see these
	 * exact strings.
	 */
	public static final String		SFSUMMARY_CATEGORY			= "successfailedSummary";
	public static final String		SFSUMMARY_INPUT_FACET_PROCSTATUS		= "ProcessingStatus";
	public static final String 		SUCCESS	= "SUCCESS";
	public static final String 		FAILED	= "FAILED";
	public static final String 		DONE		= "DONE";
	public static final String 		RESUBMITTED		= "RESUBMITTED";
	public static final String 		REPROCESSED		= "REPROCESSED";
	public static final String 		DONEWERROR		= "DONE W/ ERRORS";
	public static final String 		RESUBMITTEDWERROR	= "RESUBMITTED W/ ERROR";
	public static final String 		REPROCESSEDWERROR	= "REPROCESSED W/ ERROR";
	/**
	 * TOTAL, SUCCESSKEY and FAILEDKEY name the three blocks under ProcessingStatus, and DATA is
	 * the outermost key of that builder's reply.
	 */
	public static final String 		TOTAL = "total";
	public static final String 		SUCCESSKEY	= "success";
	public static final String 		FAILEDKEY = "failed";
	public static final String 		DATA	= "data";
	
	/**
	 * Same parameter name as VVSUMMARY_INPUT_PARTNER, so both summaries read the partner from the
	 * same input key.
	 */
	public static final String		LFASUMMARY_INPUT_PARTNER 	= "partnerid";
	
	public static final String		LFASUMMARY_CATEGORY			= "latefaSummary";
	public static final String		LFASUMMARY_INPUT_FACET_PARTNERS		= "Partners";
	public static final String		LFASUMMARY_INPUT_FACET_DATETIME		= "DateTime";
	
	public static final String		LFASUMMARY_LFA_ATTRIBUTEID = "EDILateFA---------------";
	public static final String		LFASUMMARY_LFA_ATTRIBUTENAME = "Late FA";
		
	public static final String		PROP_USE_CACHED_STORE = "tn.charting.useCachedStore";
	public static final String		PROP_CHARTS_DATASOURCE = "tn.charting.datasource";
}
