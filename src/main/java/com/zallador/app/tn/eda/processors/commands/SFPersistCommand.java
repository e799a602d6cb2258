/*
 * Thin command that passes the context array straight to its injected receiver; it keeps no state
 * besides that receiver and adds no handling of its own.
 */
package com.zallador.app.tn.eda.processors.commands;

import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommand;
import com.zallador.app.tn.eda.processors.IEventProcessorCommandReceiver;

public class SFPersistCommand implements IEventProcessorCommand {

	private IEventProcessorCommandReceiver receiver;
	
	public SFPersistCommand(IEventProcessorCommandReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void execute(EventProcessorCommandContext[] ctx) throws Exception {
		receiver.action(ctx);
	}

}
