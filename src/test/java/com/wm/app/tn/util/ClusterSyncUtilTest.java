/*
 * Checks that ClusterSyncUtil.notifyChange carries changes to the servers named in the cluster
 * alias property and that they take effect there. The alias miscNode is this same server, reached
 * through its own HTTP listener port. The alias miscDead points at a port that was free when
 * probed, so nothing answers there. Setup appends both aliases to config/remote.cnf, and teardown
 * puts the file back as it was. After each test, the notify switches and the alias list are
 * cleared so that settings do not carry into the next test. Effects arrive by a call back into the
 * server, so assertions poll with await.
 */
package com.wm.app.tn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.HttpListener;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.DocFixtures;
import com.wm.app.tn.delivery.DeliveryUtils;
import com.wm.app.tn.doc.impl.BizDocTypeRegFactory;
import com.wm.app.tn.manage.ServerManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClusterSyncUtilTest {

	/**
	 * The remote.cnf text from before the run, or null if there was no file, kept for restore.
	 */
	private static String remoteCnf;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
		// Port 0 binds any free port; closing the socket when the try ends leaves that port with
		// no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			remoteCnf = addAliases("miscNode", HttpListener.getPort(), "Administrator", "manage", "miscDead", s.getLocalPort(),
					"Administrator", "manage");
		}
	}

	@AfterAll
	static void end() throws Exception {
		restore(remoteCnf);
	}

	@AfterEach
	void settings() {
		System.clearProperty("tn.cluster.notifyCacheChange");
		System.clearProperty("tn.cluster.notifyPropertyChange");
		System.clearProperty("tn.cluster.notifyProfileAddUser");
		System.clearProperty(Config.PROP_CLUSTER_ALIASES);
	}

	/**
	 * Adds remote server aliases of the host (config/remote.cnf) on 127.0.0.1, given as name, port,
	 * user, pass, ...; returns the file as it was (null: none) for restore.
	 */
	static String addAliases(Object... v) throws Exception {
		Path f = Server.getHomeDir().toPath().resolve("config/remote.cnf");
		String was = Files.exists(f) ? Files.readString(f) : null;
		// Existing aliases are kept, and the new ones are appended after a line break.
		StringBuilder sb = new StringBuilder(was == null ? "" : was + "\n");
		// Arguments come in groups of four, so the length must be a multiple of four. For example,
		// ("miscNode", port, "Administrator", "manage") writes miscNode.host, miscNode.port,
		// miscNode.user and miscNode.pass.
		for (int i = 0; i < v.length; i += 4)
			sb.append(v[i] + ".host=127.0.0.1\n" + v[i] + ".port=" + v[i + 1] + "\n" + v[i] + ".user=" + v[i + 2] + "\n"
					+ v[i] + ".pass=" + v[i + 3] + "\n");
		Files.writeString(f, sb);
		return was;
	}

	static void restore(String was) throws Exception {
		Path f = Server.getHomeDir().toPath().resolve("config/remote.cnf");
		// Null means addAliases found no file, so the file it created is removed.
		if (was == null)
			Files.delete(f);
		else
			Files.writeString(f, was);
	}

	/** Waits up to 5 s for the value to become what is expected; returns the last value. */
	static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
		// The value is read once before the loop, so a value that already matches returns with no
		// sleep.
		T v = value.get();
		// At most 100 rechecks 50 ms apart give the 5 s limit. A mismatch is returned as is, so
		// the caller's assertion shows the actual value.
		for (int i = 0; i < 100 && !Objects.equals(v, expected); i++) {
			Thread.sleep(50);
			v = value.get();
		}
		return v;
	}

	private static String password(String handle) {
		// The checked exception is wrapped so the call can run inside an await Supplier.
		try {
			return PasswordHelper.retrievePassword(handle);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void attributeChangeReloadsOnAlias() throws Exception {
		TNTest.execute("INSERT INTO bizdocattributedef (AttributeID, AttributeName, AttributeType) "
				+ "VALUES ('misc00000000000000000001', 'miscSyncAttr', 'STRING')");
		try {
			// The row inserted straight into the table is not yet found through getByName.
			assertNull(BizDocAttributeStore.getByName("miscSyncAttr", true));
			System.setProperty("tn.cluster.notifyCacheChange", "true");
			System.setProperty(Config.PROP_CLUSTER_ALIASES, "miscNode");
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.ATTRIB_CHANGE, null);
			assertEquals("misc00000000000000000001",
					await(() -> BizDocAttributeStore.getByName("miscSyncAttr", true) == null ? null
							: BizDocAttributeStore.getByName("miscSyncAttr", true).getId(), "misc00000000000000000001"));
		} finally {
			TNTest.execute("DELETE FROM bizdocattributedef WHERE AttributeID = 'misc00000000000000000001'");
			// The cache is refilled after the delete, so the removed attribute is not seen by
			// later tests.
			BizDocAttributeStore.fillCache(true);
		}
	}

	@Test
	void typeServicePropertyAndUserChangesTakeEffectOnAlias() throws Exception {
		String id = DocFixtures.type("miscSyncType", "miscSyncRoot").getId();
		Path props = Server.getHomeDir().toPath().resolve("packages/WmTN/config/properties.cnf");
		// properties.cnf is saved because the property change is written into it; the finally
		// block writes it back.
		String was = Files.readString(props);
		try {
			// init loads the new type into the registry, and the next line confirms it is there
			// before it is marked deleted.
			BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), true).init();
			assertNotNull(BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), false).getType(id));
			TNTest.execute("UPDATE BizDocTypeDef SET Deleted = 1 WHERE TypeID = '" + id + "'");
			TNTest.execute("INSERT INTO DeliveryService (ServiceName, B2BInterface, B2BService) VALUES ('miscSyncSvc', 'wm.tn.transport', 'primaryHttp')");
			System.setProperty("tn.cluster.notifyCacheChange", "true");
			System.setProperty("tn.cluster.notifyPropertyChange", "true");
			System.setProperty("tn.cluster.notifyProfileAddUser", "true");
			System.setProperty(Config.PROP_CLUSTER_ALIASES, "miscNode");
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.DOC_TYPE_CHANGE, null);
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.DELIVERY_SVC_CHANGE, null);
			// The property change carries name-value pairs; the remote side sets the system
			// property and writes it to properties.cnf.
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.PROPERTY_CHANGE, IDataFactory.create(new Object[][] { { "tn.misc.synced", "yes" } }));
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.PROFILE_ADD_USER,
					IDataFactory.create(new Object[][] { { "username", "miscSyncUser" }, { "password", "pw" } }));

			// the type is gone from the cache and the registry; the service, the setting (and its file) and the user are there
			assertNull(await(() -> BizDocTypeStore.get(id) == null
					&& BizDocTypeRegFactory.getBizDocTypeReg(ServerManager.getInstallMode(), false).getType(id) == null ? null : id, null));
			assertEquals("miscSyncSvc", await(() -> DeliveryStore.getService("miscSyncSvc") == null ? null : "miscSyncSvc", "miscSyncSvc"));
			assertEquals("yes", await(() -> System.getProperty("tn.misc.synced"), "yes"));
			assertTrue(Files.readString(props).contains("tn.misc.synced=yes"));
			assertEquals("miscSyncUser", await(() -> UserManager.getUser("miscSyncUser") == null ? null : "miscSyncUser", "miscSyncUser"));
		} finally {
			TNTest.execute("DELETE FROM BizDocTypeDef WHERE TypeID = '" + id + "'");
			TNTest.execute("DELETE FROM DeliveryService WHERE ServiceName = 'miscSyncSvc'");
			// The caches are refilled after the rows are deleted, so later tests do not see the
			// test type or service.
			BizDocTypeStore.fillCache(true);
			DeliveryStore.refreshServiceCache();
			Files.writeString(props, was);
			System.clearProperty("tn.misc.synced");
			UserManager.deleteUser("miscSyncUser");
		}
	}

	@Test
	void passwordsFollowEnabledNotifications() throws Exception {
		String off = PasswordHelper.createProfileDestinationHandle("miscSyncOff");
		String on = PasswordHelper.createProfileDestinationHandle("miscSyncOn");
		// The dead alias is listed first, so the live node is reached only if the failure does not
		// stop the loop.
		System.setProperty(Config.PROP_CLUSTER_ALIASES, "miscDead,miscNode");
		IData in = IDataFactory.create();
		ClusterSyncUtil.addPwHandleData(in, off, "first", ClusterSyncUtil.ACTION_STORE);
		// notifyCacheChange is not set yet, and the later null for off shows this password was
		// never stored.
		ClusterSyncUtil.notifyChange(ClusterSyncUtil.DESTINATION_CHANGE, in);

		// a node that doesn't answer does not keep the others from the change
		System.setProperty("tn.cluster.notifyCacheChange", "true");
		in = IDataFactory.create();
		ClusterSyncUtil.addPwHandleData(in, on, "s3cret", ClusterSyncUtil.ACTION_STORE);
		ClusterSyncUtil.notifyChange(ClusterSyncUtil.DESTINATION_CHANGE, in);
		// The password reaches miscNode even though miscDead, listed before it, does not answer.
		assertEquals("s3cret", await(() -> password(on), "s3cret"));
		assertNull(password(off));

		in = IDataFactory.create();
		// REMOVE_ALL takes an array of handles; after it, await expects the stored password to be
		// gone.
		ClusterSyncUtil.addPwHandleData(in, new String[] { on }, ClusterSyncUtil.ACTION_REMOVE_ALL);
		ClusterSyncUtil.notifyChange(ClusterSyncUtil.DESTINATION_CHANGE, in);
		assertNull(await(() -> password(on), null));
		assertFalse(PasswordHelper.storePassword(off, null));
	}

	@Test
	void notifyingLeavesTheCallersUser() throws Exception {
		Session session = InvokeState.getCurrentSession();
		User was = session.getUser();
		// The session's user is swapped for a fresh user, to check that notifying hands the
		// session back with the same user.
		session.setUser(UserManager.addUser("miscSyncCaller"));
		try {
			System.setProperty("tn.cluster.notifyCacheChange", "true");
			System.setProperty(Config.PROP_CLUSTER_ALIASES, "miscDead");
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.DELIVERY_SVC_CHANGE, null);
			// Even when the only alias fails to answer, the caller's user is unchanged.
			assertEquals("miscSyncCaller", session.getUser().getName());
			System.setProperty(DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY, "miscDead");
			// init reads the ActiveTransfer alias property, so it runs again after the property is
			// set and again after it is cleared.
			DeliveryUtils.init();
			ClusterSyncUtil.notifyChange(ClusterSyncUtil.PROFILE_CHANGE, null); // ActiveTransfer on its alias
			assertEquals("miscSyncCaller", session.getUser().getName());
		} finally {
			// The alias is cleared and init runs again so later tests do not notify the dead
			// alias; the original user is then restored.
			System.clearProperty(DeliveryUtils.AT_SERVER_ALIASES_SYSTEM_PROPERTY);
			DeliveryUtils.init();
			session.setUser(was);
			UserManager.deleteUser("miscSyncCaller");
		}
	}
}
