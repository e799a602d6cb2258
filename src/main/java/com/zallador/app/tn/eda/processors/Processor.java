package com.zallador.app.tn.eda.processors;

import com.wm.app.tn.data.TuplePair;
import com.wm.data.IData;

// --------------------------------------------------------------------------------------------------------------------
// Description		:	This interface declares the common method apply by concrete processors
// --------------------------------------------------------------------------------------------------------------------
/**
 * Implement this interface to write your own packaged processor.
 * 
 */
public interface Processor {

	/**
	 * This when implemented should process the trading network event contained in the tuple param
	 */
	public void process(TuplePair<IData, String> tuple) throws Exception;
}
