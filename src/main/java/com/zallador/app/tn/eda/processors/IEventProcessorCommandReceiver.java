package com.zallador.app.tn.eda.processors;

/**
 * The Interface IEventProcessorCommandReceiver (Not an external API).
 *
 * <br>
 * This interface can be used by anything that wants to get action performed in
 * response to an event
 * <br>
 */
public interface IEventProcessorCommandReceiver {

	/** 
	 * caller should use context[1] in case the processor is created with a context when the processor wants to send a null context instance
	 * 
	 * @param ctx the processor context,<br>
	 * <ul>
	 * <li>context[0] should always be available</li>
	 * <li>if a processor has a per event context populator, then context[1] will be non-null, else it will be null.</li>
	 * </ul>
	 * 
	 * @throws Exception
	 */
	public void action(EventProcessorCommandContext[] ctx) throws Exception;
}
