/*
 * Defines the contract for event processors: a processor runs its configured commands for each
 * event, and its call result says whether it is enabled, by default through the database
 * charting-store check. The configuration setters return the processor, so they can be chained.
 */
package com.zallador.app.tn.eda.processors;

import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.data.TuplePair;
import com.wm.data.IData;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbstractTNERFProcessor implements Processor, Callable<Boolean> {
	@Override
	public abstract void process(TuplePair<IData, String> event) throws Exception;
	/**
	 * Unset means enabled; otherwise only the exact value db enables it.
	 */
	public Boolean isDBChartingStore() {
		final String cds = System.getProperty("tn.charting.datasource");
		if (null != cds) {
			return "db".equals(cds) ? Boolean.TRUE: Boolean.FALSE;
		} else {
			return Boolean.TRUE;
		}
	}
	
	abstract public Boolean call();
	abstract public AbstractTNERFProcessor setCommands(List<IEventProcessorCommand> commandsList);
	abstract public AbstractTNERFProcessor setFixedContext(EventProcessorCommandContext fixedCtx);
	abstract public EventProcessorCommandContext getFixedContext();
	abstract public AbstractTNERFProcessor setPerEventContextPopulator(IInvoker<EventProcessorCommandContext, TuplePair<IData, String>> populator);
	abstract public AbstractTNERFProcessor setExceptionHandler(IInvoker<Void, EventProcessorCommandContext[]> handler);
	abstract public String getName();
}
