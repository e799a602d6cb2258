package com.zallador.app.tn.charting.query.outputbuilders;

import com.zallador.app.tn.charting.query.common.AbstractChartOutputBuilder;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocType;

public abstract class AbstractTxVolumeSummaryBuilder extends AbstractChartOutputBuilder {

	/**
	 * Returns the name of the passed Document type id.
	 * 
	 * @param docTypeId id of the document type
	 * 
	 * @return name of the document type
	 */
	public String getDocTypeName(String docTypeId) {
		// Any failure, Errors included, yields null rather than failing the chart, so callers must
		// accept a null name.
		try {
			if(docTypeId == null)
				return null;
			BizDocType docType = BizDocTypeStore.get(docTypeId, true);
			if(docType == null)
				return null;
			
			return docType.getName();
		} catch (Throwable e) {
			//Do not propagate the exception/error; only the name of the document type
			//is affected.
			return null;
		}
	}
	
}
