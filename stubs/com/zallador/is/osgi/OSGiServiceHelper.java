// Stand-in for the Integration Server's com.zallador.is.osgi.OSGiServiceHelper: looks up services
// by class name. There is no OSGi framework here: services live in an in-process registry, which
// starts with the ESAPI IRandomizer (over SecureRandom) that the server's security bundle offers.
package com.zallador.is.osgi;

import com.zallador.security.sin.esapi.IRandomizer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class OSGiServiceHelper {

	private static final AtomicLong IDS = new AtomicLong();
	private static final Map<String, Ref> REGISTRY = new ConcurrentHashMap<String, Ref>();

	static {
		final SecureRandom random = new SecureRandom();
		registerService(IRandomizer.class.getName(), new IRandomizer() {
			public String getRandomString(int length, Set<Character> characters) {
				List<Character> chars = new ArrayList<Character>(characters);
				StringBuilder sb = new StringBuilder(length);
				for (int i = 0; i < length; i++)
					sb.append(chars.get(random.nextInt(chars.size())));
				return sb.toString();
			}
		});
	}

	/** Registers (or replaces) the service offered under a class name. */
	public static void registerService(String className, Object service) {
		REGISTRY.put(className, new Ref(className, service));
	}

	/** The reference of the service registered under the class name, or null. */
	public static ServiceReference<?> getServiceReference(String className) {
		return REGISTRY.get(className);
	}

	/** The service of a reference, or null when the reference is null. */
	public static Object getService(ServiceReference<?> ref) {
		return ref == null ? null : ((Ref) ref).service;
	}

	private static final class Ref implements ServiceReference<Object> {
		final String className;
		final Object service;
		final long id = IDS.incrementAndGet();

		Ref(String className, Object service) {
			this.className = className;
			this.service = service;
		}

		public Object getProperty(String key) {
			if ("objectClass".equals(key))
				return new String[] { className };
			return "service.id".equals(key) ? Long.valueOf(id) : null;
		}

		public String[] getPropertyKeys() {
			return new String[] { "objectClass", "service.id" };
		}

		public Bundle getBundle() {
			return null;
		}

		public Bundle[] getUsingBundles() {
			return null;
		}

		public boolean isAssignableTo(Bundle bundle, String name) {
			return true;
		}

		public int compareTo(Object other) {
			return Long.compare(((Ref) other).id, id);
		}
	}
}
