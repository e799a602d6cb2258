/*
 * Tests repository-based deployment from start to finish against a running TN datastore. It
 * exports two queues and a partner, edits the generated ACDL and takes a checkpoint, then
 * delivers, simulates and activates the assets, rolls back to the checkpoint and deletes an asset.
 * Each assertion reads the database state that the step before it left, so the order matters. The
 * finally block cleans up however far the test got.
 */
package com.wm.app.tn.deployer;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.portal.ACDLGenerator;
import com.wm.app.tn.portal.ExportImport;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;
import com.wm.util.XOPObject;
import com.wm.util.coder.IDataBinCoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Repository-based deployment of TN assets from Deployer. */
class RepositoryToRuntimeTest {

	/**
	 * JUnit injects a fresh temporary directory, and generateACDL writes the composite zip into
	 * it.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	@Test
	void deliverActivateCheckpointRollbackListAndDelete() throws Exception {
		// Both queues must be stored before the export, because the ACDL and the binary are built
		// from the stored rows.
		insertQueue("DepQueue1");
		insertQueue("DepQueue2");
		String partner = TNTest.partner();
		Destination dest = new Destination();
		dest.setProtocol("http");
		dest.setPrimary(true);
		dest.setHost("127.0.0.1");
		// addDestinations returns the IDs of the added destinations. The only one here is at index
		// 0, and the finally block deletes it.
		String destID = (String) ProfileStore.addDestinations(new Vector<Destination>(List.of(dest)), partner).get(0);
		try {
			// what Deployer delivers: the ACDL (statuses set to disabled, the partner's host changed) and the export binary
			IData[] filter = { d("assetType", "queue", "ids", new String[] { "DepQueue1", "DepQueue2" }),
					d("assetType", "partner", "ids", new String[] { partner }) };
			// One filter drives both the binary export and the ACDL, so both describe exactly
			// these three assets.
			byte[] bin = new IDataBinCoder().encodeToBytes(ExportImport.exportData(filter, false, "bin", false));
			File zip = ACDLGenerator.generateACDL(filter, dir.toString(), "DepComposite", false, "10.3");
			String acdl;
			try (ZipFile z = new ZipFile(zip)) {
				acdl = new String(z.getInputStream(z.getEntry("DepComposite.acdl")).readAllBytes(), StandardCharsets.UTF_8);
			}
			// The replacements match only exact value elements. If none matched, the later state
			// and host assertions would fail.
			acdl = acdl.replace("<value>enabled</value>", "<value>disabled</value>").replace("<value>127.0.0.1</value>", "<value>127.0.0.5</value>");

			// The checkpoint records DepQueue1 while it is enabled and DepQueue3 while it is
			// absent. checkPoint reports success as Boolean.TRUE, whereas activateAssets reports
			// the string "true".
			IData cp = RepositoryToRuntime.checkPoint("DepCheckpoint", new IData[] { d("compositeName", "DepComposite",
					"compositeType", "TN", "assets", new IData[] { queueAsset("DepQueue1"), queueAsset("DepQueue3") }) });
			assertEquals(Boolean.TRUE, ValuesEmulator.get(cp, "successful"));
			// Removing the exported queues makes the deployment insert them again, and adding
			// DepQueue3 gives the rollback a queue to remove.
			QueueOperations.delete("DepQueue1");
			QueueOperations.delete("DepQueue2");
			insertQueue("DepQueue3");

			RepositoryToRuntime.deliverArtifacts("DepDeployment", new IData[] {
					d("acdl", new XOPObject(acdl.getBytes(StandardCharsets.UTF_8)), "binary", new XOPObject(bin)) });
			// Passing true only simulates the activation: no queue is written and nothing is
			// logged.
			assertEquals("true", ValuesEmulator.get(RepositoryToRuntime.activateAssets("DepDeployment", true), "successful"));
			assertNull(QueueOperations.selectByName("DepQueue1")); // simulated only
			// Counts the log entries for the two queue inserts and the one partner update, so it
			// reads 0 after the simulation and 3 after the real activation.
			String logged = "SELECT COUNT(*) FROM ActivityLog WHERE EntryClass = 'Asset Deployment' AND (BriefMessage = 'queue inserted'"
					+ " AND FullMessage LIKE 'queue: DepQueue%' OR BriefMessage = 'partner updated' AND FullMessage LIKE 'partner: Partner One%')";
			assertEquals(0, TNTest.count(logged));
			assertEquals("true", ValuesEmulator.get(RepositoryToRuntime.activateAssets("DepDeployment", false), "successful"));
			assertEquals("disabled", QueueOperations.selectByName("DepQueue1").getState());
			assertEquals("disabled", QueueOperations.selectByName("DepQueue2").getState());
			assertEquals("127.0.0.5", ((Destination) ProfileStore.getDestinations(partner, "http").nextElement()).getHost());
			assertEquals(3, TNTest.count(logged));
			List<String> names = new ArrayList<String>();
			for (IData a : RepositoryToRuntime.listAssets(new IData[] { d("type", "queue"), d("type", "partner") }))
				names.add(ValuesEmulator.getString(a, "name"));
			assertTrue(names.contains("DepQueue1") && names.contains("Partner One"), names.toString());

			// back to the checkpoint: DepQueue1 as it was, DepQueue3 (absent then) removed
			assertEquals(Boolean.TRUE, ValuesEmulator.get(RepositoryToRuntime.activateCheckPoint("DepCheckpoint"), "successful"));
			assertEquals("enabled", QueueOperations.selectByName("DepQueue1").getState());
			assertNull(QueueOperations.selectByName("DepQueue3"));

			IData deleted = RepositoryToRuntime.deleteAssets(new IData[] { queueAsset("DepQueue2") });
			assertEquals(Boolean.TRUE, ValuesEmulator.get(deleted, "successful"));
			assertNull(QueueOperations.selectByName("DepQueue2"));
			assertEquals(1, TNTest.count("SELECT COUNT(*) FROM ActivityLog WHERE EntryClass = 'Asset Deployment'"
					+ " AND BriefMessage = 'Queue deleted' AND FullMessage LIKE '%DepQueue2%'"));
			// Deleting the queue a second time does not throw. It returns successful false, and
			// the first message has type 2.
			IData again = RepositoryToRuntime.deleteAssets(new IData[] { queueAsset("DepQueue2") });
			assertEquals(Boolean.FALSE, ValuesEmulator.get(again, "successful"));
			assertEquals(2, ValuesEmulator.get(((IData[]) ValuesEmulator.get(again, "messages"))[0], "type"));
			// An unknown deployment name gives an unsuccessful result, not an exception.
			assertEquals("false", ValuesEmulator.get(RepositoryToRuntime.activateAssets("DepNoSuchDeployment", false), "successful"));
			// A null filter yields as many entries as there are asset types.
			assertEquals(RepoToRuntimeUtil.getAllAssetTypes().size(), RepositoryToRuntime.listAssets(null).size());
		} finally {
			ProfileStore.deleteDestination(destID, partner);
			RepositoryToRuntime.deleteDeliveredArtifacts("DepDeployment");
			RepositoryToRuntime.deleteCheckpoint("DepCheckpoint");
			for (String q : new String[] { "DepQueue1", "DepQueue2", "DepQueue3" })
				QueueOperations.delete(q);
		}
	}

	private static void insertQueue(String name) throws Exception {
		DeliveryQueue q = new DeliveryQueue();
		q.setQueueName(name);
		q.setQueueType(DeliveryQueue.TYPE_PUBLIC);
		q.setState("enabled");
		QueueOperations.insert(q);
	}

	/**
	 * Builds the asset ID for a queue: "queue.", then the UTF-8 Base64 of the name, a dot, and the
	 * same Base64 again.
	 */
	private static IData queueAsset(String name) {
		String b64 = Base64.encodeUTF8(name);
		return d("type", "queue", "id", "queue." + b64 + "." + b64);
	}

	/**
	 * Builds an IData from alternating key/value arguments. Keys must be Strings, and an odd
	 * argument count throws ArrayIndexOutOfBoundsException.
	 */
	private static IData d(Object... kv) {
		IData d = IDataFactory.create();
		for (int i = 0; i < kv.length; i += 2)
			ValuesEmulator.put(d, (String) kv[i], kv[i + 1]);
		return d;
	}
}
