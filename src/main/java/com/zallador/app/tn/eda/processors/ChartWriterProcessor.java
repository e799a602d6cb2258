/*
 * Runs a fixed list of commands for each event, passing them a two-slot context array. Slot 0
 * holds the shared fixed context and slot 1 holds the per-event context built by the populator.
 * The single instance is configured through chained setters and reports itself enabled when the
 * charting store is the database. When a command fails, it calls the exception handler with the
 * same contexts and then logs the failure.
 */
package com.zallador.app.tn.eda.processors;

import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ChartWriterProcessor extends AbstractTNERFProcessor {
	private static AbstractTNERFProcessor inst = new ChartWriterProcessor();
	private ChartWriterProcessor() {}
	public static synchronized AbstractTNERFProcessor getInstance() {
		return inst;
	}
	
	/**
	 * These defaults let process run before configuration, with no commands and an empty fixed
	 * context.
	 */
	private List<IEventProcessorCommand> commandsList = new ArrayList<IEventProcessorCommand>(0);
	private EventProcessorCommandContext fixedCtx = new EventProcessorCommandContext(Collections.<String, Object>unmodifiableMap( new HashMap<String, Object>(0) ));	
	private IInvoker<EventProcessorCommandContext, TuplePair<IData, String>> perEventContextPopulator = null;
	private IInvoker<Void, EventProcessorCommandContext[]> exceptionHandler = null;

	@Override
	public AbstractTNERFProcessor setCommands(List<IEventProcessorCommand> commandsList) {
		this.commandsList = commandsList;
		return this;
	}

	@Override
	public AbstractTNERFProcessor setFixedContext(EventProcessorCommandContext fixedCtx) {
		this.fixedCtx = fixedCtx;
		return this;
	}

	@Override
	public EventProcessorCommandContext getFixedContext() {
		return fixedCtx;
	}

	@Override
	public AbstractTNERFProcessor setPerEventContextPopulator(IInvoker<EventProcessorCommandContext, TuplePair<IData, String>> populator) {
		this.perEventContextPopulator = populator;
		return this;
	}
	
	@Override
	public AbstractTNERFProcessor setExceptionHandler(
			IInvoker<Void, EventProcessorCommandContext[]> handler) {
		this.exceptionHandler = handler;
		return this;
	}
	
	@Override
	public void process(TuplePair<IData, String> event) throws Exception {
		// Slot 1 stays null when no populator is set, and a populator failure propagates because
		// it runs before the try.
		final EventProcessorCommandContext[] ctx = new EventProcessorCommandContext[2];
		ctx[0] = fixedCtx;
		if (perEventContextPopulator != null) {
			ctx[1] = perEventContextPopulator.invoke(event);
		}
		
		try {
			// Commands run in list order, and the first exception skips the rest; that exception
			// is logged, not rethrown.
			for ( IEventProcessorCommand command : this.commandsList ) {
				command.execute(ctx);
			}
			
		} catch (Exception e) {
			if (exceptionHandler != null) {
				exceptionHandler.invoke(ctx);
			}
			SystemLog2.log(4, 
          		SystemLog2.clientFormat(2, 24500, e.getMessage(), this.getName()));
		}
	}

	@Override
	public Boolean call() {
		return isDBChartingStore();
	}

	@Override
	public String getName() {
		return this.getClass().getCanonicalName();
	}

}
