// Stand-in for webMethods Deployer's com.zallador.deployer.common.persistence.PersistenceManager:
// keeps delivered and checkpointed artifacts in files under a base folder:
//   delivered/<deployment id>/<n>.acdl, <n>.bin, <n>.properties
//   checkpoints/<checkpoint id>/<n>.meta (artifactId, missing), <n>.bin, <n>.properties
// (ids URL-encoded; <n> numbers the artifacts in order; .properties only when there are some).
package com.zallador.deployer.common.persistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PersistenceManager {

	private final File baseDir;

	public PersistenceManager(File baseDir) {
		this.baseDir = baseDir;
	}

	public void persistDeliveredArtifacts(String deploymentId, List<DeliveredArtifact> artifacts)
			throws PersistenceException {
		File dir = prepare("delivered", deploymentId);
		try {
			for (int n = 0; n < artifacts.size(); n++) {
				DeliveredArtifact a = artifacts.get(n);
				Files.write(new File(dir, n + ".acdl").toPath(), a.getACDL().readAllBytes());
				Files.write(new File(dir, n + ".bin").toPath(), a.getArtifactBinary().readAllBytes());
				writeProps(new File(dir, n + ".properties"), a.getProperties());
			}
		} catch (IOException e) {
			throw new PersistenceException("Cannot store the artifacts of deployment " + deploymentId, e);
		}
	}

	/** The artifacts of a deployment, in the order stored; empty when there are none. */
	public List<DeliveredArtifact> retrieveDeliveredArtifacts(String deploymentId) throws PersistenceException {
		File dir = dir("delivered", deploymentId);
		List<DeliveredArtifact> list = new ArrayList<DeliveredArtifact>();
		try {
			for (int n = 0; new File(dir, n + ".acdl").exists(); n++) {
				list.add(new DeliveredArtifact(read(new File(dir, n + ".acdl")), read(new File(dir, n + ".bin")),
						readProps(new File(dir, n + ".properties"))));
			}
		} catch (IOException e) {
			throw new PersistenceException("Cannot read the artifacts of deployment " + deploymentId, e);
		}
		return list;
	}

	public void deleteDeliveredArtifacts(String deploymentId) throws PersistenceException {
		delete(dir("delivered", deploymentId));
	}

	public void persistCheckpointedArtifacts(String checkpointId, List<CheckpointedArtifact> artifacts)
			throws PersistenceException {
		File dir = prepare("checkpoints", checkpointId);
		try {
			for (int n = 0; n < artifacts.size(); n++) {
				CheckpointedArtifact a = artifacts.get(n);
				Properties meta = new Properties();
				meta.setProperty("artifactId", a.getArtifactId());
				meta.setProperty("missing", String.valueOf(a.isMissingArtifact()));
				writeProps(new File(dir, n + ".meta"), meta);
				if (a.getArtifactBinary() != null)
					Files.write(new File(dir, n + ".bin").toPath(), a.getArtifactBinary().readAllBytes());
				writeProps(new File(dir, n + ".properties"), a.getProperties());
			}
		} catch (IOException e) {
			throw new PersistenceException("Cannot store checkpoint " + checkpointId, e);
		}
	}

	/** The artifacts of a checkpoint, in the order stored; empty when there are none. */
	public List<CheckpointedArtifact> retrieveCheckpointedArtifacts(String checkpointId) throws PersistenceException {
		File dir = dir("checkpoints", checkpointId);
		List<CheckpointedArtifact> list = new ArrayList<CheckpointedArtifact>();
		try {
			for (int n = 0; new File(dir, n + ".meta").exists(); n++) {
				Properties meta = readProps(new File(dir, n + ".meta"));
				File bin = new File(dir, n + ".bin");
				InputStream in = bin.exists() ? read(bin) : null;
				list.add(new CheckpointedArtifact(meta.getProperty("artifactId"),
						Boolean.parseBoolean(meta.getProperty("missing")), in, readProps(new File(dir, n + ".properties"))));
			}
		} catch (IOException e) {
			throw new PersistenceException("Cannot read checkpoint " + checkpointId, e);
		}
		return list;
	}

	public void deleteCheckpointedArtifacts(String checkpointId) throws PersistenceException {
		delete(dir("checkpoints", checkpointId));
	}

	private File dir(String kind, String id) {
		return new File(new File(baseDir, kind), URLEncoder.encode(id, StandardCharsets.UTF_8));
	}

	/** An empty folder for the id (what it held before is dropped). */
	private File prepare(String kind, String id) throws PersistenceException {
		File dir = dir(kind, id);
		delete(dir);
		if (!dir.mkdirs())
			throw new PersistenceException("Cannot create " + dir, null);
		return dir;
	}

	private static void delete(File dir) throws PersistenceException {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (!f.delete())
					throw new PersistenceException("Cannot delete " + f, null);
		if (dir.exists() && !dir.delete())
			throw new PersistenceException("Cannot delete " + dir, null);
	}

	private static InputStream read(File f) throws IOException {
		return new ByteArrayInputStream(Files.readAllBytes(f.toPath()));
	}

	private static void writeProps(File f, Properties p) throws IOException {
		if (p == null)
			return;
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	private static Properties readProps(File f) throws IOException {
		if (!f.exists())
			return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}
}
