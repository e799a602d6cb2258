package com.zallador.app.tn.eda.processors;

import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The final class SysStatusChangedEventProcessor (Not an external API).
 *
 * <br>
 * This class implements the logic for processing of system status changed event
 * <br>
 */
public final class SysStatusChangedEventProcessor extends AbstractTNERFProcessor
{
	
	/** The instance. */
	private final static AbstractTNERFProcessor  instance = new SysStatusChangedEventProcessor();
	
	/** The list of commands to execute. */
	private List<IEventProcessorCommand> commandsList = new ArrayList<IEventProcessorCommand>(0);
	
	/** The fixed context which gets passed to all commands. */
	private EventProcessorCommandContext fixedCtx = new EventProcessorCommandContext(Collections.unmodifiableMap(new HashMap<>(0)));
	
	/** The per event context populator. */
	private IInvoker<EventProcessorCommandContext, TuplePair<IData, String>> perEventContextPopulator  = null;
	
	/** 
	 * Instantiates a new sys status changed event processor. 
	 */
	private SysStatusChangedEventProcessor(){}
	
	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static AbstractTNERFProcessor getInstance(){
		return instance;
	}
	
	/**
	 * Process the event by calling each command with the context.
	 *
	 * @param event the trading networks event
	 * @throws Exception the exception
	 */
	@Override
	public void process(TuplePair<IData, String> event) throws Exception{
		// Slot 0 is the fixed context. Slot 1 is the per-event context, or null when no populator
		// is set.
		EventProcessorCommandContext[] ctx = new EventProcessorCommandContext[2];
		ctx[0] = fixedCtx;
		if(perEventContextPopulator != null){
			// A populator exception propagates to the caller before any command runs.
			ctx[1] = perEventContextPopulator.invoke(event);
		}
		
		try{
			// Commands run in list order. The first failure skips the remaining commands for this
			// event.
			for (IEventProcessorCommand command : commandsList) {
				command.execute(ctx);
			}
		}
		catch (Exception e) {
			// Command failures are only logged here and not rethrown. This processor invokes no
			// exception handler.
			SystemLog2.log(4, SystemLog2.clientFormat(2, 24500, e.getMessage(), getName()));
		}
	}

	@Override
	public Boolean call() {
		return isDBChartingStore();
	}
	
	
	/**
	 * Gets the name of the processor.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return getClass().getCanonicalName();
	}

	@Override
	public AbstractTNERFProcessor setCommands(List<IEventProcessorCommand> commands) {
		// The list is stored by reference, not copied.
		this.commandsList = commands;
		return this;
	}

	@Override
	public AbstractTNERFProcessor setFixedContext(EventProcessorCommandContext ctx) {
		this.fixedCtx = ctx;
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
	public AbstractTNERFProcessor setExceptionHandler(IInvoker<Void, EventProcessorCommandContext[]> handler) {
		return this;
	}
	
	
}
