package com.zallador.app.tn.eda.processors;

/**
 * The Interface IEventProcessorCommand (Not an external API).
 *
 * <br>
 * For classes or interfaces where a command instance gets the event and the processor context
 * and processes it
 * <br>
 * 
 * @see com.zallador.app.tn.eda.processors.AbstractBaseCommandReceiver
 * @see com.zallador.app.tn.eda.processors.EventProcessorCommandContext
 */
public interface IEventProcessorCommand {
	
	/**
	 * Executes the command by processing the event contained in the context[0]
	 * caller should use context[1] in case the processor is created with a context when the processor wants to send a null context instance
	 * 
	 * @param ctx the processor context,<br>
	 * <ul>
	 * <li>context[0] should always be available</li>
	 * <li>if a processor has a per event context populator, then context[1] will be non-null, else it will be null.</li>
	 * </ul>
	 * @throws Exception the exception
	 */
	public void execute(EventProcessorCommandContext[] ctx) throws Exception;
}
