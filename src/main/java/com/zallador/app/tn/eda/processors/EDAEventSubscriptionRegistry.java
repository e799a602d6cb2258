/*
 * Holds the static wiring from event type names to the processors that handle them, built once at
 * class load. Three types are registered, each with one singleton processor. For each one, this
 * code sets the command list, the shared fixed context, an optional exception handler and a
 * per-event populator. The populators parse the event's XML text and pick the event's element, and
 * the two charting processors also open a database connection with auto-commit off. Callers read
 * the read-only map and can count the processors that report themselves enabled.
 */
package com.zallador.app.tn.eda.processors;

import com.zallador.app.tn.eda.EventTypes;
import com.zallador.app.tn.eda.processors.commands.CommitAndReleaseResourcesCommand;
import com.zallador.app.tn.eda.processors.commands.LateFAPersistCommand;
import com.zallador.app.tn.eda.processors.commands.SFPersistCommand;
import com.zallador.app.tn.eda.processors.commands.SysStatusChangeCommand;
import com.zallador.app.tn.eda.processors.commands.TSDPersistCommand;
import com.zallador.app.tn.eda.processors.commands.VVPersistCommand;
import com.zallador.app.tn.eda.processors.commands.receivers.CommitAndReleaseResourcesCommandReceiver;
import com.zallador.app.tn.eda.processors.commands.receivers.LateFAPersistCommandReceiver;
import com.zallador.app.tn.eda.processors.commands.receivers.SFPersistCommandReceiver;
import com.zallador.app.tn.eda.processors.commands.receivers.TSDPersistCommandReceiver;
import com.zallador.app.tn.eda.processors.commands.receivers.VVPersistCommandReceiver;
import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.data.TuplePair;
import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class EDAEventSubscriptionRegistry {
	/**
	 * Filled only by the static initializer below; it maps each type name to its processor set.
	 */
	private static Map<String, Set<AbstractTNERFProcessor>> map = new HashMap<String, Set<AbstractTNERFProcessor>>(3);

	//anonymous class for element-> datestring
	private static IInvoker<String, Element> elementToDatestringConverter = new IInvoker<String, Element>() {
		// Falls back to the current time in the pattern y-M-d'T'HH:mm:ss when the first Common
		// element has no Timestamp child; a missing Common element makes the call throw.
		public String invoke(Element element) throws Exception {
			String timestamp = new DateTime().toString("y-M-d'T'HH:mm:ss");
			final NodeList nl = element.getElementsByTagName("Common").item(0).getChildNodes();
			for (int i =0; i< nl.getLength(); i++) {
				if ("Timestamp".equals(nl.item(i).getNodeName())) {
					timestamp = nl.item(i).getChildNodes().item(0).getNodeValue();
					break;
				}
			}
			return timestamp;
		}
	};
	
	/**
	 * Shared by all three processors. It is declared after the converter and before the sets below
	 * because static fields initialize in textual order; any other position would store a null
	 * converter or hand the processors a null context.
	 */
	private static EventProcessorCommandContext fixedContext = new EventProcessorCommandContext(Collections.<String, Object>unmodifiableMap( new HashMap<String, Object>(1) {{
		this.put("documentBuilderFactory", newDocumentBuilderFactory());
		this.put("elementToDatestringConverter", elementToDatestringConverter);
	}} ));
	
	//anonymous class for exception handling
	private static IInvoker<Void, EventProcessorCommandContext[]> exceptionHandler = new IInvoker<Void, EventProcessorCommandContext[]>() {
		public Void invoke(EventProcessorCommandContext[] ctx) throws Exception {
			// Expects slot 1 to hold a connection, which only the charting populators supply; the
			// connection is released even when rollback throws.
			Connection conn = (Connection) ctx[1].get("connection");
			try {
				conn.rollback();
			} finally {
				Datastore.releaseConnection(conn);
			}
			return null;
		}
	};
	
	// DocumentProcessingComplete: ChartWriterProcessor
	private static Set<AbstractTNERFProcessor> set = Collections.<AbstractTNERFProcessor>unmodifiableSet( new HashSet<AbstractTNERFProcessor>() {{
		// The three persist commands run first and the commit-and-release command runs last, so a
		// failure in any persist command skips it, and the handler then rolls back and releases
		// the connection.
		this.add(		ChartWriterProcessor.getInstance().setCommands(Collections.<IEventProcessorCommand>unmodifiableList(new ArrayList<IEventProcessorCommand>() {{
							this.add(new TSDPersistCommand(TSDPersistCommandReceiver.getInstance()));
							this.add(new VVPersistCommand(VVPersistCommandReceiver.getInstance()));
							this.add(new SFPersistCommand(SFPersistCommandReceiver.getInstance()));
							this.add(new CommitAndReleaseResourcesCommand(CommitAndReleaseResourcesCommandReceiver.getInstance()));
						}} ))
						.setFixedContext(fixedContext)
						.setExceptionHandler(exceptionHandler)
						.setPerEventContextPopulator(
								new IInvoker<EventProcessorCommandContext, TuplePair<IData, String>>() {

								public EventProcessorCommandContext invoke(TuplePair<IData, String> event) throws Exception {
									// The factory comes from the same fixedContext set above, so
									// all populators share one factory.
									DocumentBuilderFactory dBuilderFactory = (DocumentBuilderFactory) ChartWriterProcessor.getInstance().getFixedContext().get("documentBuilderFactory");
									// The second tuple element holds the event as XML text.
									Document doc = dBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(event.getSecond())));
									// Normalizing merges adjacent text nodes, so readers that take
									// an element's first child get its whole text.
									doc.getDocumentElement().normalize();

									NodeList nodes = doc.getElementsByTagName("DocumentProcessingComplete");
									// Only the first DocumentProcessingComplete element is used;
									// without one, the context holds a null element.
									Node node = nodes.item(0);
									
									final Element element = (Element) node;
									// Nothing in this populator closes the connection. With
									// auto-commit off, the commands' writes stay uncommitted until
									// a commit on it, and the exception handler rolls back and
									// releases it.
									Connection conn = Datastore.getConnection();
									conn.setAutoCommit(false);

									return new EventProcessorCommandContext(Collections.<String, Object>unmodifiableMap( new HashMap<String, Object>(2) {{
										this.put("element", element);
										this.put("connection", conn);
								}} ));
							}
							
						}));
	}});
	static {
		map.put(EventTypes.DocumentProcessingCompleteEventType.getEventType(), set);

		//SysStatusChangedEventProcessor
		
		Set<AbstractTNERFProcessor> sysSet = Collections.<AbstractTNERFProcessor>unmodifiableSet( new HashSet<AbstractTNERFProcessor>() {{
			this.add(
					SysStatusChangedEventProcessor.getInstance().setCommands(Collections.<IEventProcessorCommand>unmodifiableList(new ArrayList<IEventProcessorCommand>() {{
						this.add(new SysStatusChangeCommand());
					}} ))
					.setFixedContext(fixedContext)
					.setPerEventContextPopulator(
							new IInvoker<EventProcessorCommandContext, TuplePair<IData, String>>() {

								public EventProcessorCommandContext invoke(TuplePair<IData, String> event) throws Exception {
									DocumentBuilderFactory dBuilderFactory = (DocumentBuilderFactory) SysStatusChangedEventProcessor.getInstance().getFixedContext().get("documentBuilderFactory");
									Document doc = dBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(event.getSecond())));
									doc.getDocumentElement().normalize();

									NodeList nodes = doc.getElementsByTagName("SystemStatusChanged");
									Node node = nodes.item(0);
									
									final Element element = (Element) node;
									return new EventProcessorCommandContext(Collections.<String, Object>unmodifiableMap( new HashMap<String, Object>(1) {{
										this.put("element", element);
								}} ));
							}
							
						}));
		}});
		
		
		map.put(EventTypes.SystemStatusChangedEventType.getEventType(), sysSet);

		//LateFAChartWriterProcessor
		
		Set<AbstractTNERFProcessor> lfaset = Collections.<AbstractTNERFProcessor>unmodifiableSet( new HashSet<AbstractTNERFProcessor>() {{
			// Attribute-added events run the late persist command and then the commit-and-release
			// command, with the same handler and a connection opened per event, as for the chart
			// writer.
			this.add(
					LateFAChartWriterProcessor.getInstance().setCommands(Collections.<IEventProcessorCommand>unmodifiableList( new ArrayList<IEventProcessorCommand>() {{
									this.add(new LateFAPersistCommand(LateFAPersistCommandReceiver.getInstance()));
									this.add(new CommitAndReleaseResourcesCommand(CommitAndReleaseResourcesCommandReceiver.getInstance()));
								}} ))
					.setFixedContext(fixedContext)
					.setExceptionHandler(exceptionHandler)
					.setPerEventContextPopulator(
							new IInvoker<EventProcessorCommandContext, TuplePair<IData, String>>() {

								public EventProcessorCommandContext invoke(TuplePair<IData, String> event) throws Exception {
									DocumentBuilderFactory dBuilderFactory = (DocumentBuilderFactory) LateFAChartWriterProcessor.getInstance().getFixedContext().get("documentBuilderFactory");
									Document doc = dBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(event.getSecond())));
									doc.getDocumentElement().normalize();

									// Reads the first DocumentAttributeAdded element of the event
									// XML.
									NodeList nodes = doc.getElementsByTagName("DocumentAttributeAdded");
									Node node = nodes.item(0);
									
									final Element element = (Element) node;
									Connection conn = Datastore.getConnection();
									conn.setAutoCommit(false);
									return new EventProcessorCommandContext(Collections.<String, Object>unmodifiableMap( new HashMap<String, Object>(2) {{
										this.put("element", element);
										this.put("connection", conn);
											}} ));
										}
									}));
		}});
		
		
		map.put(EventTypes.DocumentAttributeAddedEventType.getEventType(), lfaset);
	}

	// parser factory for event payloads that does not resolve external entities
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		// A ParserConfigurationException from any setFeature ends the try, so features after it
		// are not set; the two setters below run regardless.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not know these features; its defaults stay
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	/**
	 * The map and every set in it are read-only, so callers cannot change registrations.
	 */
	public static Map<String, Set<AbstractTNERFProcessor>> getSubscriptionRegistry() {
		return Collections.<String, Set<AbstractTNERFProcessor>>unmodifiableMap(map);
	}
	
	/**
	 * Counts every processor, across all types, whose call returns true; a processor listed under
	 * two types would count twice.
	 */
	public static int nEnabledProcessors() {
		int count = 0;
		for (String key : map.keySet()) {
			Set<AbstractTNERFProcessor> set = map.get(key);
			
			for (AbstractTNERFProcessor processor : set) {
				if (processor.call()) {
					++count;
				}
			}
		}
		return count;
	}
}
