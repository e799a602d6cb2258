package com.zallador.app.tn.charting.query.common;

import java.util.Map;

/**
 * A bean class, which wraps the input parameters for an invocation of
 * {@link IChartOutputBuilder#build(BuildInputs)} method.
 * 
 */
public final class BuildInputs {

	private Map<String, Object> metaData;
	private Map<String, ? extends Object> results;

	/**
	 * Both maps are stored by reference. Later changes made through the caller's references are
	 * seen by the builder.
	 */
	public BuildInputs(Map<String, Object> metadata,
			Map<String, ? extends Object> results) {
		this.metaData = metadata;
		this.results = results;
	}

	public Map<String, Object> getMetaData() {
		return metaData;
	}

	public Map<String, ? extends Object> getResults() {
		return results;
	}

}
