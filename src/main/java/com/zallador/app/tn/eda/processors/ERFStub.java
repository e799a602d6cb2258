/*
 * Dispatches an event to the processors registered for its type, running only those that report
 * themselves enabled.
 */
package com.zallador.app.tn.eda.processors;

import com.wm.app.tn.data.TuplePair;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.Set;

public final class ERFStub {
	private static ERFStub inst = new ERFStub();
	private ERFStub() {}
	public static ERFStub getInstance() {
		return inst;
	}
	public void process(TuplePair<IData, String> event) throws Exception {
		String type = (String) ValuesEmulator.get(event.getFirst(), "evt:Type");
		// The evt:Type value must be a registered type name; an unknown type gives a null set, and
		// the loop throws.
		Set<AbstractTNERFProcessor> processorSet = EDAEventSubscriptionRegistry.getSubscriptionRegistry().get(type);
		for (AbstractTNERFProcessor processor : processorSet) {
			if (processor.call() == true) {
				processor.process(event);
			}
		}
	}

}
