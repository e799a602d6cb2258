package com.zallador.app.tn.charting.query.outputbuilders;

import com.zallador.app.tn.charting.query.common.AbstractChartOutputBuilder;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.doc.BizDocAttribute;

public abstract class AbstractVolumeValueSummaryBuilder extends AbstractChartOutputBuilder {

	/**
	 * Returns the name of the Attribute
	 * @param attrId id of attribute
	 * @return name
	 */
	protected String getAttributeName(String attrId) {
		// A missing id or attribute yields an empty string, not null. Exceptions from the lookup
		// are not caught.
		if(attrId == null)
			return "";
		BizDocAttribute bda = BizDocAttributeStore.get(attrId, false);
		if(bda == null)
			return "";
		return bda.getName();
	}
}
