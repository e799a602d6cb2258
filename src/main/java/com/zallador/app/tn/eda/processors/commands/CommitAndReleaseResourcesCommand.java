/*
 * Command that hands the whole context array to the receiver given to its constructor; it adds no
 * logic, so the effects and any exception come from that receiver's action.
 */
package com.zallador.app.tn.eda.processors.commands;

import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommand;
import com.zallador.app.tn.eda.processors.IEventProcessorCommandReceiver;

public final class CommitAndReleaseResourcesCommand implements IEventProcessorCommand {

	/**
	 * Set once in the constructor and never reassigned, so each execute reaches the same receiver.
	 */
	private IEventProcessorCommandReceiver receiver;
	
	public CommitAndReleaseResourcesCommand(IEventProcessorCommandReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void execute(EventProcessorCommandContext[] ctx) throws Exception {
		receiver.action(ctx);
	}

}
