/*
 * Command bound to the singleton SysStatusChangedCommandReceiver, obtained at field initialization
 * rather than injected, which receives each context array passed to execute.
 */
package com.zallador.app.tn.eda.processors.commands;

import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommand;
import com.zallador.app.tn.eda.processors.commands.receivers.SysStatusChangedCommandReceiver;

public final class SysStatusChangeCommand implements IEventProcessorCommand {

	
	private SysStatusChangedCommandReceiver receiver = SysStatusChangedCommandReceiver.getInstance();
	
	@Override
	public void execute(EventProcessorCommandContext[] ctx) throws Exception {
		receiver.action(ctx);
	}

}
