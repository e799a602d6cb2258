// Stand-in for the Integration Server's pub.publish:publish, local: the published "document" goes, on
// a ThreadManager thread, to each service that a trigger of the host subscribes to its document type
// ("documentTypeName"), with the document under the type's name, as the server does with no broker.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Publish {

	/** document type name to the services of the triggers subscribed to it */
	private static final Map<String, Set<String>> triggers = new ConcurrentHashMap<String, Set<String>>();

	/** A trigger: documents of the type published locally go to the service. */
	public static void subscribe(String documentTypeName, String serviceName) {
		triggers.computeIfAbsent(documentTypeName, k -> new CopyOnWriteArraySet<String>()).add(serviceName);
	}

	static void register() {
		Service.register("pub.publish:publish", p -> {
			String type = ValuesEmulator.getString(p, "documentTypeName");
			if (type == null)
				throw new ServiceException("\"documentTypeName\" is required");
			for (String service : triggers.getOrDefault(type, Set.of())) {
				IData in = IDataFactory.create();
				ValuesEmulator.put(in, type, ValuesEmulator.get(p, "document"));
				ThreadManager.runTarget(() -> {
					try {
						Service.invoke(service, in);
					} catch (Exception e) {
						ServerAPI.logError(e);
					}
				});
			}
			return p;
		});
	}
}
