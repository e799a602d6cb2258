// Stand-in for the Integration Server's com.wm.app.jdbc.JDBCConnectionPool: a pool of real JDBC
// connections opened through the driver of a driver alias with the settings of a pool alias.
// Connections are handed out as JDBCConnection proxies; idle ones above the minimum are closed
// after the idle timeout; reinitPool() drops every connection opened so far.
package com.wm.app.jdbc;

import com.wm.jdbc.IJDBCConnPool;
import com.wm.jdbc.IJDBCConnPoolConfig;
import com.wm.jdbc.IJDBCDriverConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

/**
 * Hands out driver connections wrapped in JDBCConnection proxies, and under the pool's lock open
 * counts both the idle connections and those handed out. getConnection reuses the most recently
 * released idle connection. Before that it closes the oldest connections that have been idle past
 * the timeout, for as long as open exceeds the minimum. Failing that, it reserves a slot and
 * connects outside the lock, freeing the slot if the connect fails. With maxConn 2 and both
 * connections out, a third caller waits up to 30000 ms. Release, by close() or releaseConnection,
 * closes connections opened before a reinitPool() or already closed, and idles the rest.
 */
public class JDBCConnectionPool implements IJDBCConnPool {

	/** Milliseconds getConnection() waits for a free connection. */
	private static final long DEFAULT_WAIT = 30000L;

	private final IJDBCConnPoolConfig config;
	private final Driver driver;
	private final Deque<Idle> idle = new ArrayDeque<Idle>();
	private int open;
	private int generation;

	private static final class Idle {
		final Connection raw;
		final long since = System.currentTimeMillis();

		Idle(Connection raw) {
			this.raw = raw;
		}
	}

	public JDBCConnectionPool(IJDBCDriverConfig driverConfig, IJDBCConnPoolConfig config) throws SQLException {
		this.config = config;
		try {
			driver = (Driver) Class.forName(driverConfig.getDriverClassName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new SQLException("Cannot load JDBC driver " + driverConfig.getDriverClassName(), e);
		}
	}

	public Connection getConnection() throws SQLException {
		return getConnection(DEFAULT_WAIT);
	}

	public Connection getConnection(long timeout) throws SQLException {
		long deadline = System.currentTimeMillis() + timeout;
		int gen;
		synchronized (this) {
			while (true) {
				evictIdle();
				Idle i = idle.pollFirst();
				if (i != null) {
					if (!i.raw.isClosed())
						return wrap(i.raw, generation);
					open--;
					continue;
				}
				if (open < config.getMaxConn()) {
					open++;
					gen = generation;
					break;
				}
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0)
					throw new SQLException("Pool " + config.getName() + ": no connection free within " + timeout + " ms");
				try {
					wait(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted while waiting for a connection of pool " + config.getName(), e);
				}
			}
		}
		try {
			return wrap(connect(), gen);
		} catch (SQLException | RuntimeException e) {
			synchronized (this) {
				open--;
				notifyAll();
			}
			throw e;
		}
	}

	public void releaseConnection(Connection conn) throws SQLException {
		Handle h = Proxy.isProxyClass(conn.getClass()) && Proxy.getInvocationHandler(conn) instanceof Handle
				? (Handle) Proxy.getInvocationHandler(conn) : null;
		if (h == null || h.pool() != this)
			throw new SQLException("Connection " + conn + " does not belong to pool " + config.getName());
		synchronized (this) {
			if (h.released)
				return;
			h.released = true;
			if (h.gen != generation || h.raw.isClosed()) {
				open--;
				closeQuietly(h.raw);
			} else {
				idle.addFirst(new Idle(h.raw));
			}
			notifyAll();
		}
	}

	/** Closes the idle connections; those in use are closed when they come back. */
	public synchronized void reinitPool() {
		generation++;
		for (Idle i : idle)
			closeQuietly(i.raw);
		open -= idle.size();
		idle.clear();
		notifyAll();
	}

	public int getMaxConnections() {
		return config.getMaxConn();
	}

	public int getMinConnections() {
		return config.getMinConn();
	}

	public synchronized int avail() {
		return idle.size();
	}

	public synchronized int size() {
		return open;
	}

	private void evictIdle() {
		long timeout = config.getIdleTimeout();
		long now = System.currentTimeMillis();
		while (timeout > 0 && open > config.getMinConn() && !idle.isEmpty() && idle.peekLast().since + timeout < now) {
			closeQuietly(idle.pollLast().raw);
			open--;
		}
	}

	private Connection connect() throws SQLException {
		Properties props = new Properties();
		if (config.getUserid() != null)
			props.put("user", config.getUserid());
		if (config.getPassword() != null)
			props.put("password", config.getPassword());
		Connection c = driver.connect(config.getURL(), props);
		if (c == null)
			throw new SQLException("Driver " + driver.getClass().getName() + " does not accept URL " + config.getURL());
		return c;
	}

	private Connection wrap(Connection raw, int gen) {
		return (Connection) Proxy.newProxyInstance(JDBCConnection.class.getClassLoader(),
				new Class<?>[] { JDBCConnection.class }, new Handle(raw, gen));
	}

	private static void closeQuietly(Connection raw) {
		try {
			raw.close();
		} catch (SQLException e) {
			// already broken
		}
	}

	/** Forwards calls to the driver's connection until the proxy is released. */
	private final class Handle implements InvocationHandler {
		final Connection raw;
		final int gen;
		volatile boolean released;

		Handle(Connection raw, int gen) {
			this.raw = raw;
			this.gen = gen;
		}

		JDBCConnectionPool pool() {
			return JDBCConnectionPool.this;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "JDBCConnection@" + Integer.toHexString(System.identityHashCode(proxy)) + "[" + config.getName() + "]";
			case "isDirty":
				synchronized (JDBCConnectionPool.this) {
					return gen != generation || raw.isClosed();
				}
			case "close":
				releaseConnection((Connection) proxy);
				return null;
			case "isClosed":
				if (released)
					return true;
				break;
			default:
				if (released)
					throw new SQLException("Connection was given back to pool " + config.getName());
			}
			try {
				return m.invoke(raw, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
