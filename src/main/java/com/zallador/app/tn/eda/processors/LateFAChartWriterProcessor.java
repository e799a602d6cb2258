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
 * The final class LateFAChartWriterProcessor (Not an external API).
 *
 * <br>
 * This class implements the logic for late processing of functional ack data
 * <br>
 */
public final class LateFAChartWriterProcessor extends AbstractTNERFProcessor
{
	
	/** The instance. */
	private static AbstractTNERFProcessor  instance = new LateFAChartWriterProcessor();
	
	/** 
	 * Instantiates a new late fa chart writer processor. 
	 */
	private LateFAChartWriterProcessor(){		
	}
	
	/** The list of commands to execute. */
	private List<IEventProcessorCommand> commandsList = new ArrayList<IEventProcessorCommand>(0);
	
	/** The fixed context which gets passed to all commands. */
	private EventProcessorCommandContext fixedCtx = new EventProcessorCommandContext(Collections.unmodifiableMap(new HashMap<>(0)));
	
	/** The per event context populator. */
	private IInvoker<EventProcessorCommandContext, TuplePair<IData, String>> perEventContextPopulator  = null;
	
	/** The exception handler. */
	private IInvoker<Void, EventProcessorCommandContext[]> exceptionHandler  = null;
	
	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static AbstractTNERFProcessor getInstance(){
		return instance;
	}
	
	/**
	 * Sets the commands to execute
	 *
	 * @param commandsList the commands
	 * 
	 * @return this processor
	 */
	@Override
	public AbstractTNERFProcessor setCommands(List<IEventProcessorCommand> commandsList){
		// The list is kept by reference, so later changes by the caller affect events processed
		// afterwards.
		this.commandsList = commandsList;
		return this;
	}
	
	/**
	 * Sets the fixed ctx.
	 *
	 * @param ctx the new fixed ctx
	 */
	@Override
	public AbstractTNERFProcessor setFixedContext(EventProcessorCommandContext ctx){
		this.fixedCtx = ctx;
		return this;
	}
	
	/**
	 * Gets the fixed ctx.
	 *
	 * @return the fixed ctx
	 */
	@Override
	public EventProcessorCommandContext getFixedContext(){
		return fixedCtx;
	}
	
	/**
	 * set the per event context populator.
	 *
	 * @param perEventContextPopulator an instance of {@link IInvoker} capable of setting per event contexts
	 */
	@Override
	public AbstractTNERFProcessor setPerEventContextPopulator(IInvoker<EventProcessorCommandContext, TuplePair<IData, String>> perEventContextPopulator){
		this.perEventContextPopulator = perEventContextPopulator;
		return this;
	}
	
	/**
	 * Sets the exception handler.
	 *
	 * @param exceptionHandler the exception handler
	 */
	@Override
	public AbstractTNERFProcessor setExceptionHandler(IInvoker<Void, EventProcessorCommandContext[]> exceptionHandler){
		this.exceptionHandler = exceptionHandler;
		return this;
	}
	
	/**
	 * Process the event by calling each command with the context.
	 * Exceptions thrown by the commands are handled and logged.
	 *
	 * @param event the trading networks event.
	 *
	 * @throws Exception the exception thrown by the per event context populator
	 */
	@Override
	public void process(TuplePair<IData, String> event) throws Exception{
		// Slot 0 always holds the fixed context. Slot 1 holds the per-event context, or stays null
		// when no populator is set, as the command contract expects.
		EventProcessorCommandContext[] ctx = new EventProcessorCommandContext[2];
		ctx[0] = fixedCtx;
		if(perEventContextPopulator != null){
			// This runs outside the try, so a populator exception propagates to the caller before
			// any command runs, and the exception handler is not invoked.
			ctx[1] = perEventContextPopulator.invoke(event);
		}
		try{
			// Commands run in list order. The first one that throws stops the rest for this event.
			for (IEventProcessorCommand command : commandsList) {
				command.execute(ctx);
			}
		}
		catch (Exception e) {
			if(exceptionHandler != null){
				// The handler gets the same context array the commands saw. If the handler itself
				// throws, the log line below is skipped and that exception propagates.
				exceptionHandler.invoke(ctx);
			}
			// The command exception is logged here and not rethrown, so the caller sees the event
			// as processed.
			SystemLog2.log(4, SystemLog2.clientFormat(2, 24500, e.getMessage(), getName()));
		}
	}

	@Override
	public Boolean call() {
		return isDBChartingStore();
	}
	
	/**
	 * Gets the name of this processor
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return getClass().getCanonicalName();
	}
		
	
}
