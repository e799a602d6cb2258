package com.zallador.app.tn.eda.processors;

import java.util.Map;

/**
 * The context handed to the commands of an event processor (Not an external API).
 *
 * <br>
 * Holds named values: the processor's fixed ones (documentBuilderFactory, elementToDatestringConverter)
 * or those populated for each event (element, connection).
 * <br>
 *
 * @see com.zallador.app.tn.eda.processors.IEventProcessorCommand
 */
public final class EventProcessorCommandContext {

	private final Map<String, Object> values;

	public EventProcessorCommandContext(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * Gets the value held under the name, or null.
	 */
	public Object get(String name) {
		return values.get(name);
	}
}
