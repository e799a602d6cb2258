/*
 * Carries TN assets between a deployment repository and the running TN server. deliverArtifacts
 * stores each delivered pair (an ACDL stream and a binary-encoded IData export) under a deployment
 * id, and activateAssets reads that pair back and installs it through AssetManager.installData.
 * checkPoint exports the runtime copy of each requested asset, or marks it missing, under a
 * checkpoint id. activateCheckPoint restores that state by reinstalling the exports and deleting
 * assets that were missing when the checkpoint was taken. Listing, reference lookup, presence
 * checks and deletion each dispatch on a case-insensitive asset type string, and every method
 * shares one lazily created file-based persistence manager.
 */
package com.wm.app.tn.deployer;

import com.zallador.deployer.common.persistence.CheckpointedArtifact;
import com.zallador.deployer.common.persistence.DeliveredArtifact;
import com.zallador.deployer.common.persistence.PersistenceException;
import com.zallador.deployer.common.persistence.PersistenceManager;
import com.zallador.deployer.common.persistence.factory.PersistenceManagerFactory;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;
import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.deployer.PersistenceHelper;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.data.AssetManager;
import com.wm.app.tn.data.DataConstants;
import com.wm.app.tn.data.DeployActivityLogLogger;
import com.wm.app.tn.data.ImportMessage;
import com.wm.app.tn.db.AssetMgmtOps;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.DLSOperations;
import com.wm.app.tn.db.FPOperations;
import com.wm.app.tn.db.Lookup;
import com.wm.app.tn.db.ProfileDeleteOps;
import com.wm.app.tn.db.ProfileFldDefOps;
import com.wm.app.tn.db.ProfileOps;
import com.wm.app.tn.db.ProfileSummaryOps;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.db.TPAOps;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.ExportImport;
import com.wm.app.tn.profile.DLSData;
import com.wm.app.tn.profile.DLSInfo;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.soap.encoding.ISO8601DateTimeCoder;
import com.wm.util.Base64;
import com.wm.util.XOPObject;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class is used to deliver the prepared TN artifacts from a repository
 * to the runtime.
 * 
 */
public class RepositoryToRuntime {

	/**
	 * Shared by every static method. Each public entry point reassigns it from
	 * getPersistenceManager, which creates it on the first call and returns the same instance
	 * after that.
	 */
	private static PersistenceManager persistenceManager = null;
	private static String PRODUCTNAME = "TN";
	/**
	 * Computed once when the class initialises. It relies on PRODUCTNAME being assigned first;
	 * static fields initialise in textual order and PRODUCTNAME is not final, so moving it below
	 * this line would put "null" in the path.
	 */
	private static String PERSIST_BASE_DIR = getPersistentDir();
	/**
	 * Encodes the exported IData into bytes for checkpoints. activateAssets and installArtifacts
	 * decode with their own IDataBinCoder instances, so both sides use the same binary format.
	 */
	final static IDataBinCoder BIN_CODER = new IDataBinCoder();
	private static ISO8601DateTimeCoder dateTime = new ISO8601DateTimeCoder();

	/**
	 * Delivery can be made of one or more composite TN asset(s).
	 * 
	 * @param deploymentId
	 * @param artifacts
	 * @throws ServiceException
	 */

	public static void deliverArtifacts(String deploymentId, IData[] artifacts) throws ServiceException {
		// Builds one DeliveredArtifact per input entry and persists the whole list in a single
		// call. Any exception thrown while reading the entries stops the method before anything is
		// stored. The streams are handed over open and are not closed here.
		InputStream binaryInput = null;
		InputStream acdlInput = null;

		// Never assigned, so every DeliveredArtifact is created without properties.
		Properties prop = null;
		DeliveredArtifact deliverAsset = null;
		List<DeliveredArtifact> deliverAsssetsList = null;

		// A null or empty array is rejected with a message-less ServiceException before the
		// persistence manager is touched.
		if (artifacts == null || artifacts.length == 0)
			throw new ServiceException();

		deliverAsssetsList = new ArrayList<DeliveredArtifact>();

		try {
			for (IData artifactData : artifacts) {

				// Retrieving the stream for ACDL
				XOPObject xopACDLObject = (XOPObject) ValuesEmulator.get(artifactData, "acdl");
				// If the entry has no "acdl" (or, below, no "binary") value, the null XOPObject
				// raises a NullPointerException. Neither catch clause handles it, so it reaches
				// the caller unwrapped.
				acdlInput = xopACDLObject.getInputStream();

				// Retrieving the stream for the Binary
				XOPObject xopBinObject = (XOPObject) ValuesEmulator.get(artifactData, "binary");
				binaryInput = xopBinObject.getInputStream();

				deliverAsset = new DeliveredArtifact(acdlInput, binaryInput, prop);

				deliverAsssetsList.add(deliverAsset);

			}
			// Persist the delivered assets
			persistenceManager = getPersistenceManager();
			// Entries are keyed by deploymentId. activateAssets and deleteDeliveredArtifacts read
			// and remove them by the same id.
			persistenceManager.persistDeliveredArtifacts(deploymentId, deliverAsssetsList);
		} catch (PersistenceException pe) {
			throw new ServiceException(pe);
		} catch (IOException ie) {
			throw new ServiceException(ie);
		}

	}
	
	/**
	 * If exist, the specified deployment id should be deleted from repository.
	 * 
	 * @param deploymentId
	 * @throws PersistenceException
	 */
	public static void deleteDeliveredArtifacts(String deploymentId) throws PersistenceException {
		// Removes whatever deliverArtifacts stored under this deploymentId. Persistence errors
		// reach the caller unwrapped.
		persistenceManager = getPersistenceManager();
		persistenceManager.deleteDeliveredArtifacts(deploymentId);		
	}

	/**
	 * Activation of the specified deployment ID. Simple installation of all the assets.
	 * 
	 * @param deploymentId
	 * @param simulate
	 * @return
	 */
	public static IData activateAssets(String deploymentId, boolean simulate) {
		// Returns an IData whose "successful" is the string "true" or "false", not a boolean, plus
		// a "messages" array. The flag starts at "true" only when delivered artifacts exist, and
		// every later write sets it to "false", so one failing artifact marks the whole activation
		// failed.
		InputStream binStream = null;
		InputStream acdlStream = null;
		List<IData> messages = new ArrayList<IData>();
		IData importResponse = null;
		IData output = IDataFactory.create();
		AcdlCompositeAsset acdlData = null;
		String compositeName = null;
		try {
			
			persistenceManager = getPersistenceManager();
			List<DeliveredArtifact> deliveredAssets = persistenceManager.retrieveDeliveredArtifacts(deploymentId);
			
			// If the deployment id has no delivered artifacts, a single type 1 (error) message is
			// reported and nothing is installed.
			if (deliveredAssets == null || deliveredAssets.size() <= 0) {
				ValuesEmulator.put(output, "successful", "false");
				IData message = IDataFactory.create();
				ValuesEmulator.put(message, "type", 1);
				ValuesEmulator.put(message, "text", SystemLog2.serverFormat(2, 6019));
				ValuesEmulator.put(message, "timestamp", RepoToRuntimeUtil.getDate());
				messages.add(message);
			} else {
				ValuesEmulator.put(output, "successful", "true");
				// Artifacts are handled one after another. A failure in one adds messages and
				// clears the flag but does not stop the rest.
				for (int cnt = 0; cnt < deliveredAssets.size(); cnt++) {
					
					DeliveredArtifact deliveredArtifact = deliveredAssets.get(cnt);
					
					// Retrieving the stream for Binary
					binStream = deliveredArtifact.getArtifactBinary();
					// Retrieving the stream for ACDL
					acdlStream = deliveredArtifact.getACDL();
					
					// acdlAssets starts as an empty list, so installData still gets a non-null
					// list when the ACDL cannot be parsed.
					AcdlManager acdlManager = new AcdlManager();
					List<AcdlAsset> acdlAssets = new ArrayList<AcdlAsset>();
		
					try {
						// A parse failure is only printed, and installation goes ahead with
						// whatever composite data and asset list are in hand.
						acdlData = acdlManager.loadFromInputStream(acdlStream);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (acdlData != null) {
						compositeName = acdlData.getName();
						acdlAssets = acdlData.getAssets();
					}
					// Binary contains the IData
					IData data = null;
					try {
						IDataCoder coder = new IDataBinCoder();
						// The binary is an IDataBinCoder-encoded IData, the same format checkPoint
						// produces. An IOException is printed and leaves data null, which leads to
						// the error branch below.
						data = coder.decode(binStream);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (data != null) {
						// Moves every top-level key of the decoded document into a fresh IData,
						// which is what installData receives.
						IDataCursor dataCur = data.getCursor();
						IData importData = IDataFactory.create();
						IDataCursor importCur = importData.getCursor();
						if (dataCur.first()) {
							do {
								IDataUtil.put(importCur, dataCur.getKey(), dataCur.getValue());
							} while (dataCur.next());
						}
						dataCur.destroy();
						importCur.destroy();
						try {
							importResponse = null;
							// simulate is passed through unchanged and the ACDL asset list is the
							// last argument. The other arguments are the same on every call.
							importResponse = AssetManager.installData(importData, true, true, null, false, simulate, null,
									acdlAssets);
							List<ImportMessage> outMessages = (List<ImportMessage>) ValuesEmulator.get(importResponse,
									"importMessages");
							// Each ImportMessage becomes a message IData. Any message of error
							// type clears the flag. An empty or absent list also counts as
							// failure, because the install reported nothing.
							if (outMessages != null && outMessages.size() > 0) {
								for (ImportMessage msg : outMessages) {
									IData messageData = getMessageData(msg, compositeName);
									messages.add(messageData);
									String type = ValuesEmulator.getString(messageData, "type");
									// getMessageData stores "type" as a String, so the error check
									// compares against "1" rather than the int 1.
									if (type.equals(String.valueOf(1))) {
										ValuesEmulator.put(output, "successful", "false");
									}
								}
							} else {
								ValuesEmulator.put(output, "successful", "false");
							}
						} catch (Exception e) {
							// The exception text becomes a type 1 message. Asset type and name
							// fall back to "Common" because both are passed as null.
							messages.add(getMessageData(1, e.getMessage(), null, null,compositeName));
							ValuesEmulator.put(output, "successful", "false");
						}
					} else {
						// Reached when the binary could not be decoded. The message carries this
						// artifact's composite name, which is null if its ACDL was not loaded.
						ValuesEmulator.put(output, "successful", "false");
						IData message = IDataFactory.create();
						ValuesEmulator.put(message, "type", 1);
						ValuesEmulator.put(message, "text", SystemLog2.serverFormat(2, 6013));
						ValuesEmulator.put(message, "timestamp", RepoToRuntimeUtil.getDate());
						ValuesEmulator.put(message, "compositeName", compositeName);
						ValuesEmulator.put(message, "compositeType", "TN");
						messages.add(message);
					}
				}
			}
		} catch (PersistenceException e1) {
			// A failure to read the delivered artifacts is printed and sets the flag to "false".
			// No message is added for it.
			e1.printStackTrace();
			ValuesEmulator.put(output, "successful", "false");
		} finally {

			if (binStream != null) {
				try {
					binStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// close the ACDl stream
			if (acdlStream != null) {
				try {
					acdlStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Always written, even when empty, so callers can rely on the key.
		ValuesEmulator.put(output, "messages", messages.toArray(new IData[0]));

		return output;

	}

	/**
	 * Records the current runtime state of each listed asset under checkpointId. Each input entry
	 * names a composite and its "assets" (type plus id). Assets present in the runtime are
	 * exported as bytes; absent ones are stored as missing artifacts with the same id. Returns a
	 * Boolean "successful" and a "messages" array, unlike the string flag used by activateAssets.
	 */
	public static IData checkPoint(String checkpointId, IData[] artifacts) {
		Properties props = null;
		List<CheckpointedArtifact> checkpointArtifacts = new ArrayList<CheckpointedArtifact>();
		IData output = IDataFactory.create();
		IDataCursor outCur = output.getCursor();
		boolean status = true;
		List<IData> messages = new ArrayList<IData>();
		// Single-element arrays reused for every asset's export filter. Each filter is consumed by
		// exportData in the same iteration, before the arrays are refilled for the next asset.
		String[] id = new String[1];
		String[] name = new String[1];
		// Passed as false to every exportData call in this method.
		boolean dependentAssets = false;

		for (IData artifactData : artifacts) {
			String compositeName = ValuesEmulator.getString(artifactData, "compositeName");
			String compositeType = ValuesEmulator.getString(artifactData, "compositeType");
			List<IData> messagesPerArtifact = new ArrayList<IData>();
			CheckpointedArtifact checkpointArtifact = null;
			byte[] exportBytes = null;
			IData[] assetList = null;
			InputStream is = null;
			// A composite without an "assets" array adds one type 1 message, clears status and
			// checkpoints nothing for that composite.
			IData[] assets = (IData[]) ValuesEmulator.get(artifactData, "assets");
			if (assets != null) {
				assetList = new IData[1];
				for (int cnt = 0; cnt < assets.length; cnt++) {
					String artifactId = null;
					IData asset = assets[cnt];
					String assetType = ValuesEmulator.getString(asset, "type");
					String assetId = ValuesEmulator.getString(asset, "id");

					boolean isAssetAvailable = false;

					// parseAsset splits the asset id. Element 1 is the runtime id and element 2
					// the encoded name, which decodeAssetName expands into the type-specific name
					// parts that isAssetAvailable reads.
					String[] assetInfo = RepoToRuntimeUtil.parseAsset(assetId);
					String[] assetName = RepoToRuntimeUtil.decodeAssetName(assetInfo[2]);
					// Presence decides whether the asset is exported or recorded as missing.
					isAssetAvailable = RepositoryToRuntime.isAssetAvailable(assetType, assetInfo[1], assetName);

					id[0] = assetInfo[1];
					name[0] = assetInfo[2];

					IData filter = IDataFactory.create();
					IDataCursor filterCur = filter.getCursor();
					filterCur.insertAfter("assetType", assetType);
					filterCur.insertAfter("all", "false");
					filterCur.insertAfter("ids", id);
					filterCur.insertAfter("assetNames", name);
					filterCur.destroy();
					assetList[0] = filter;
					try {
						if (isAssetAvailable) {
							// Export uses the "bin" format, is re-encoded to bytes with BIN_CODER
							// and is held in memory as a ByteArrayInputStream for the checkpoint.
							IData data = ExportImport.exportData(assetList, false, "bin", false, dependentAssets);
							if (data != null) {
								exportBytes = BIN_CODER.encodeToBytes(data);
								is = new ByteArrayInputStream(exportBytes);
							}
						}

						if (compositeName != null) {
							// The artifact id prefixes the asset id with the Base64 UTF-8 form of
							// the composite name and a dot. For example, composite "C" gives
							// "Qw==." followed by the asset id. installArtifacts splits this back
							// with parseArtifactId.
							artifactId = Base64.encodeUTF8(compositeName).concat(".").concat(assetId);
						} else {
							artifactId = assetId;
						}
						// The missing flag is the inverse of presence. When the checkpoint is
						// activated, an asset that did not exist at this point is deleted instead
						// of installed.
						checkpointArtifact = new CheckpointedArtifact(artifactId, !isAssetAvailable, is, props);

					} catch (Throwable t) {
						SystemLog2.log(1, t);
						status = false;
						IData errMessage = IDataFactory.create();
						IDataCursor errCur = errMessage.getCursor();
						errCur.insertAfter("compositeName", compositeName);
						errCur.insertAfter("compositeType", compositeType);
						errCur.insertAfter("assetName", RepoToRuntimeUtil.getAssetDisplayName(assetType, name[0]));
						errCur.insertAfter("assetType", assetType);
						errCur.insertAfter("type", 1);
						errCur.insertAfter("text", t.getMessage());
						errCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
						errCur.destroy();
						messagesPerArtifact.add(errMessage);
						continue;
					} 

					// Success messages are type 0. Their text differs between an asset recorded as
					// missing and one that was exported.
					checkpointArtifacts.add(checkpointArtifact);

					IData message = IDataFactory.create();
					IDataCursor cur = message.getCursor();
					cur.insertAfter("compositeName", compositeName);
					cur.insertAfter("compositeType", compositeType);
					cur.insertAfter("assetName", RepoToRuntimeUtil.getAssetDisplayName(assetType, name[0]));
					cur.insertAfter("assetType", assetType);
					cur.insertAfter("type", 0);

					if (!isAssetAvailable) {
						cur.insertAfter("text", SystemLog2.serverFormat(2, 6020));
					} else {
						cur.insertAfter("text", SystemLog2.serverFormat(2, 6021));
					}
					cur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
					cur.destroy();
					messagesPerArtifact.add(message);
				}
			} else {
				status = false;
				IData message = IDataFactory.create();
				IDataCursor msgCur = message.getCursor();
				msgCur.insertAfter("type", 1);
				msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6029));
				msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
				msgCur.destroy();
				messages.add(message);
			}

			// Per-asset messages are appended after each composite finishes, so the output stays
			// grouped by composite.
			messages.addAll(messagesPerArtifact);
		}

		try {
			// Persist the checkpointed assets
			persistenceManager = getPersistenceManager();
			// Everything collected is persisted in one call under checkpointId, even when some
			// assets failed. Failed assets are simply absent from the checkpoint.
			persistenceManager.persistCheckpointedArtifacts(checkpointId, checkpointArtifacts);

		} catch (Throwable t) {

			SystemLog2.log(1, t);
			status = false;
			// A persistence failure throws away all per-asset messages gathered so far and leaves
			// one error message with the exception text.
			messages.clear();
			IData message = IDataFactory.create();
			IDataCursor msgCur = message.getCursor();
			msgCur.insertAfter("type", 1);
			msgCur.insertAfter("text", t.getMessage());
			msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
			msgCur.destroy();
			messages.add(message);
		}

		outCur.insertAfter("successful", status);
		outCur.insertAfter("messages", messages.toArray(new IData[0]));
		outCur.destroy();
		return output;
	}

	/**
	 * Restores a checkpoint made by checkPoint. The whole result comes from installArtifacts when
	 * artifacts exist; otherwise a single error message explains the outcome.
	 */
	public static IData activateCheckPoint(String checkpointId) {

		IData output = IDataFactory.create();
		IDataCursor outCur = output.getCursor();
		List<IData> messages = new ArrayList<IData>();
		boolean status = true;

		try {
			persistenceManager = getPersistenceManager();
			List<CheckpointedArtifact> checkpointedArtifacts = new ArrayList<CheckpointedArtifact>();
			checkpointedArtifacts = persistenceManager.retrieveCheckpointedArtifacts(checkpointId);
			if (checkpointedArtifacts != null && checkpointedArtifacts.size() > 0) {
				// The IData created at the top is discarded and replaced by installArtifacts' own
				// output. status is still true here, so it is the starting value there.
				output = RepositoryToRuntime.installArtifacts(checkpointedArtifacts, status);
			} else {

				// If the checkpoint id has no artifacts, the result is a single type 1 message and
				// successful false.
				status = false;
				messages.clear();
				IData message = IDataFactory.create();
				IDataCursor msgCur = message.getCursor();
				msgCur.insertAfter("type", 1);
				msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6009));
				msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
				messages.add(message);

				outCur.insertAfter("successful", status);
				outCur.insertAfter("messages", messages.toArray(new IData[0]));
				outCur.destroy();
			}
		} catch (Throwable t) {

			// Any throwable, including one from the persistence manager, is logged and reported as
			// one error message with its localized text.
			SystemLog2.log(1, t);
			status = false;
			messages.clear();
			IData message = IDataFactory.create();
			IDataCursor msgCur = message.getCursor();
			msgCur.insertAfter("type", 1);
			msgCur.insertAfter("text", t.getLocalizedMessage());
			msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
			msgCur.destroy();
			messages.add(message);
			outCur.insertAfter("successful", status);
			outCur.insertAfter("messages", messages.toArray(new IData[0]));
			outCur.destroy();
		}

		return output;
	}

	/**
	 * If the input asset array is empty/null, then it will return a list of
	 * all the asset types available. Else, it returns the list of all the
	 * assets of each asset type given in the input.
	 * 
	 * @param assets
	 * @throws ServiceException
	 * @return list of the available assets
	 * 
	 */
	public static List<IData> listAssets(IData[] assets) throws ServiceException {
		List<IData> assetsOutput = new ArrayList<IData>();
		// A two-level browse. Without input it returns one node per asset type with hasChildren
		// "true". With input it returns leaf entries for every requested type, concatenated in
		// input order.
		if (assets != null && assets.length > 0) {
			String assetType = null;
			String assetId = null;
			String assetName = null;

			for (IData asset : assets) {
				IDataCursor assetCursor = asset.getCursor();

				if (assetCursor.first("type")) {
					assetType = (String) assetCursor.getValue();
				}
				if (assetCursor.first("id")) {
					assetId = (String) assetCursor.getValue();
				}
				if (assetCursor.first("name")) {
					assetName = (String) assetCursor.getValue();
				}

				// The private overload builds its list from the asset type alone. Its id argument
				// is overwritten inside and its name argument is not read.
				List<IData> out = RepositoryToRuntime.listAssets(assetType, assetId, assetName);
				assetsOutput.addAll(out);
			}
		} else {
			List<String> assetTypes = RepoToRuntimeUtil.getAllAssetTypes();
			for (String type : assetTypes) {
				IData data = IDataFactory.create();
				IDataCursor cursor = data.getCursor();
				cursor.insertAfter("type", type);
				// id and name both equal the type string, so a caller can send a node back as
				// input to list that type's assets.
				cursor.insertAfter("id", type);
				cursor.insertAfter("name", type);
				cursor.insertAfter("hasChildren", "true");
				cursor.destroy();
				assetsOutput.add(data);
			}
		}

		return assetsOutput;
	}

	/**
	 * Deletes each listed asset from the runtime and reports one message per asset with successful
	 * as a Boolean. Any asset that is absent or fails to delete clears successful, while the
	 * remaining assets are still processed.
	 */
	public static IData deleteAssets(IData[] assets) {

		IData output = IDataFactory.create();
		IDataCursor outCur = output.getCursor();
		List<IData> messages = new ArrayList<IData>();
		IData deleteOutput = null;
		boolean status = true;
		for (IData asset : assets) {
			String assetType = ValuesEmulator.getString(asset, "type");
			String assetID = ValuesEmulator.getString(asset, "id");

			// The id must be in the form parseAsset expects. Element 2, the encoded name, is used
			// both for the lookup and for the display name in messages.
			String[] assetInfo = RepoToRuntimeUtil.parseAsset(assetID);
			String[] assetName = RepoToRuntimeUtil.decodeAssetName(assetInfo[2]);
			try {

				// The full asset id is passed on. isAssetAvailable reads only the type and name
				// parts, but deleteAsset's contact type and field group branches use the id
				// itself.
				boolean isAssetAvailable = RepositoryToRuntime.isAssetAvailable(assetType, assetID, assetName);
				if (isAssetAvailable) {
					deleteOutput = deleteAsset(assetType, assetID, assetName);
					boolean deleteStatus = ValuesEmulator.getBoolean(deleteOutput, "successful");
					if (deleteStatus) {
						IData message = IDataFactory.create();
						IDataCursor msgCur = message.getCursor();
						msgCur.insertAfter("type", 0);
						msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6031));
						msgCur.insertAfter("assetType", assetType);
						msgCur.insertAfter("assetName", RepoToRuntimeUtil.getAssetDisplayName(assetType, assetInfo[2]));
						msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
						msgCur.destroy();
						messages.add(message);
					} else {
						// The failure detail from deleteAsset is appended to the generic failure
						// text.
						String deleteOutputMessage = ValuesEmulator.getString(deleteOutput, "messages");
						status = false;
						IData message = IDataFactory.create();
						IDataCursor msgCur = message.getCursor();
						msgCur.insertAfter("type", 1);
						msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6032) + " " + deleteOutputMessage);
						msgCur.insertAfter("assetType", assetType);
						msgCur.insertAfter("assetName", RepoToRuntimeUtil.getAssetDisplayName(assetType, assetInfo[2]));
						msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
						msgCur.destroy();
						messages.add(message);
					}
				} else {
					// An asset that is not in the runtime is reported as a warning (type 2) but
					// still counts as failure.
					status = false;
					IData message = IDataFactory.create();
					IDataCursor msgCur = message.getCursor();
					msgCur.insertAfter("type", 2);
					msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6033));
					msgCur.insertAfter("assetType", assetType);
					msgCur.insertAfter("assetName", RepoToRuntimeUtil.getAssetDisplayName(assetType, assetInfo[2]));
					msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
					msgCur.destroy();
					messages.add(message);

				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				status = false;
				// An unexpected error clears every message gathered for earlier assets before
				// adding its own, and the loop then moves on to the next asset.
				messages.clear();
				IData message = IDataFactory.create();
				IDataCursor msgCur = message.getCursor();
				msgCur.insertAfter("type", 1);
				msgCur.insertAfter("text", t.getLocalizedMessage());
				msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
				msgCur.destroy();
				messages.add(message);
			}
		}
		outCur.insertAfter("successful", status);
		outCur.insertAfter("messages", messages.toArray(new IData[0]));
		outCur.destroy();

		return output;
	}

	/**
	 * Reads type, id and name from each entry and concatenates the references the private overload
	 * finds. Null or empty input yields an empty list.
	 */
	public static List<IData> getAssetReferences(IData[] assets) throws ServiceException {
		List<IData> assetsOutput = new ArrayList<IData>();
		if (assets != null && assets.length > 0) {
			String assetType = null;
			String assetId = null;
			String assetName = null;

			for (IData asset : assets) {
				IDataCursor assetCursor = asset.getCursor();

				if (assetCursor.first("type")) {
					assetType = (String) assetCursor.getValue();
				}
				if (assetCursor.first("id")) {
					assetId = (String) assetCursor.getValue();
				}
				if (assetCursor.first("name")) {
					assetName = (String) assetCursor.getValue();
				}

				List<IData> out = RepositoryToRuntime.getAssetReferences(assetType, assetId, assetName);
				assetsOutput.addAll(out);
			}
		}

		return assetsOutput;

	}
	
	/**
	 * Replays checkpointed artifacts onto the runtime. Missing ones are deleted if they now exist;
	 * the rest are decoded and installed. status is the starting value and any failure turns it
	 * false. The returned IData has a Boolean "successful" and a "messages" array.
	 */
	private static IData installArtifacts(List<CheckpointedArtifact> checkpointedArtifacts, boolean status) {
		IData data = null;
		IData importData = null;
		IData installResponse = null;
		InputStream inputStream = null;
		IData output = IDataFactory.create();
		IDataCursor outCur = output.getCursor();
		List<IData> messages = new ArrayList<IData>();
		IData deleteOutput = null;

		try {

			// The try encloses the whole loop. An error that escapes the inner handling, such as
			// an IOException from decode, stops all remaining artifacts and is reported once by
			// the catch below.
			for (int i = 0; i < checkpointedArtifacts.size(); i++) {
				CheckpointedArtifact checkpointArtifact = checkpointedArtifacts.get(i);
				String artifactId = checkpointArtifact.getArtifactId();

				// An empty artifact id cannot be parsed. It is reported as an error with the
				// composite name "Not Available".
				if (!artifactId.isEmpty()) {
					// As used below, element 0 is the composite name, 1 the asset type, 2 the
					// runtime id and 3 the encoded name.
					String[] assetInfo = RepoToRuntimeUtil.parseArtifactId(artifactId);
					String compositeName = assetInfo[0];
					boolean isArtifactMissing = checkpointArtifact.isMissingArtifact();

					// A missing artifact means the asset did not exist when the checkpoint was
					// taken. Restoring that state means removing it now if it has since appeared.
					if (isArtifactMissing) {
						// a missing artifact has no binary to install
						inputStream = null;
						String assetType = assetInfo[1];
						String[] assetName = RepoToRuntimeUtil.decodeAssetName(assetInfo[3]);
						// Rebuilds the full asset id in the form generateAssetID gives listed
						// assets. deleteAsset's field group branch parses it for its error text,
						// and its contact type branch uses it for the reference lookup.
						String assetId = RepoToRuntimeUtil.generateAssetID(assetType, assetInfo[2], assetName);
						boolean isAssetAvailable = RepositoryToRuntime.isAssetAvailable(assetType, assetId, assetName);

						if (isAssetAvailable) {
							deleteOutput = RepositoryToRuntime.deleteAsset(assetType, assetId, assetName);
							boolean deleteStatus = ValuesEmulator.getBoolean(deleteOutput, "successful");

							if (deleteStatus) {
								IData message = IDataFactory.create();
								IDataCursor msgCur = message.getCursor();
								msgCur.insertAfter("type", 0);
								msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6010));
								msgCur.insertAfter("compositeName", compositeName);
								msgCur.insertAfter("compositeType", "TN");
								msgCur.insertAfter("assetType", assetType);
								msgCur.insertAfter("assetName",
										RepoToRuntimeUtil.getAssetDisplayName(assetType, assetInfo[3]));
								msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
								msgCur.destroy();
								messages.add(message);
							} else {
								String deleteOutputMessage = ValuesEmulator.getString(deleteOutput, "messages");
								status = false;
								IData message = IDataFactory.create();
								IDataCursor msgCur = message.getCursor();
								msgCur.insertAfter("type", 1);
								msgCur.insertAfter("text",
										deleteOutputMessage + " " + SystemLog2.serverFormat(2, 6011));
								msgCur.insertAfter("compositeName", compositeName);
								msgCur.insertAfter("compositeType", "TN");
								msgCur.insertAfter("assetType", assetType);
								msgCur.insertAfter("assetName",
										RepoToRuntimeUtil.getAssetDisplayName(assetType, assetInfo[3]));
								msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
								msgCur.destroy();
								messages.add(message);
							}
						} else {
							IData message = IDataFactory.create();
							IDataCursor msgCur = message.getCursor();
							msgCur.insertAfter("type", 0);
							msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6012));
							msgCur.insertAfter("compositeName", compositeName);
							msgCur.insertAfter("compositeType", "TN");
							msgCur.insertAfter("assetType", assetType);
							msgCur.insertAfter("assetName",
									RepoToRuntimeUtil.getAssetDisplayName(assetType, assetInfo[3]));
							msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
							msgCur.destroy();
							messages.add(message);
						}

					} else {
						// A present artifact carries the binary export written by checkPoint.
						inputStream = checkpointArtifact.getArtifactBinary();
					}

					// execute the installdata
					if (inputStream != null) {
						IDataCoder coder = new IDataBinCoder();
						data = coder.decode(inputStream);
						if (data != null) {
							IDataCursor dataCur = data.getCursor();
							importData = IDataFactory.create();
							IDataCursor importCur = importData.getCursor();

							if (dataCur.first()) {
								do {
									IDataUtil.put(importCur, dataCur.getKey(), dataCur.getValue());
								} while (dataCur.next());
							}

							dataCur.destroy();
							importCur.destroy();

							try {
								// This overload takes no simulate flag or ACDL asset list, so
								// checkpoint restores always install for real.
								installResponse = AssetManager.installData(importData, true, true, null, false, false,
										null);

								List<ImportMessage> outMessages = (List<ImportMessage>) ValuesEmulator.get(installResponse,
										"importMessages");

								if (outMessages != null && outMessages.size() > 0) {
									for (ImportMessage msg : outMessages) {
										IData messageData = getMessageData(msg, compositeName);
										messages.add(messageData);

										String type = ValuesEmulator.getString(messageData, "type");

										if (type.equals(String.valueOf(1)))
											status = false;
									}
								} else {
									// An install that returns no messages is treated as a failure.
									status = false;
								}
							} catch (Exception e) {
								messages.add(
										getMessageData(1, e.getMessage(), null, null, compositeName));
								status = false;
							}

						} else {
							// decode returned no document, so there is nothing to install.
							status = false;
							IData message = IDataFactory.create();
							IDataCursor msgCur = message.getCursor();
							msgCur.insertAfter("type", 1);
							msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6013));
							msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
							msgCur.insertAfter("compositeName", compositeName);
							msgCur.insertAfter("compositeType", "TN");
							msgCur.destroy();
							messages.add(message);
						}
					}

				} else {
					status = false;
					IData message = IDataFactory.create();
					IDataCursor msgCur = message.getCursor();
					msgCur.insertAfter("type", 1);
					msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6014));
					msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
					msgCur.insertAfter("compositeName", "Not Available");
					msgCur.insertAfter("compositeType", "TN");
					msgCur.destroy();
					messages.add(message);
				}
			}
		}

		catch (Throwable t) {
			SystemLog2.log(1, t);
			status = false;
			IData message = IDataFactory.create();
			IDataCursor msgCur = message.getCursor();
			msgCur.insertAfter("type", 1);
			msgCur.insertAfter("text", t.getLocalizedMessage());
			msgCur.insertAfter("timestamp", RepoToRuntimeUtil.getDate());
			msgCur.insertAfter("compositeType", "TN");
			msgCur.destroy();
			messages.add(message);
		} finally {
			// Closes the stream held in inputStream when the method ends.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		outCur.insertAfter("successful", status);
		outCur.insertAfter("messages", messages.toArray(new IData[0]));
		outCur.destroy();
		return output;
	}

	public static void deleteCheckpoint(String checkpointId) throws PersistenceException {
		persistenceManager = getPersistenceManager();
		persistenceManager.deleteCheckpointedArtifacts(checkpointId);		
	}

	/**
	 * Answers from the asset type and the decoded name parts only; assetId is not read. Unknown
	 * types yield false. Most branches log any throwable and answer false, but the document
	 * attribute and document type lookups have no handler, so their exceptions reach the caller.
	 */
	public static boolean isAssetAvailable(String type, String assetId, String[] assetName) {

		boolean isAvailable = false;

		if (type.equalsIgnoreCase("archiveschedule")) {
			ScheduledArchivalService archiveService = null;
			try {
				archiveService = ScheduledArchivalOperations.selectByName(assetName[0]);
				if (archiveService != null && archiveService.getName() != null) {
					isAvailable = true;
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		} else if (type.equalsIgnoreCase("binarytype")) {
			try {
				Hashtable binaryTypes = LookupStore.getBinaryTypes();
				// The binary type table is keyed by name, so a plain key lookup decides presence.
				isAvailable = binaryTypes.containsKey(assetName[0]);
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		}

		else if (type.equalsIgnoreCase("contacttype")) {
			try {
				Hashtable contactTypes = LookupStore.getContactTypes();
				isAvailable = contactTypes.containsKey(assetName[0]);
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		}

		else if (type.equalsIgnoreCase("documentattribute")) {
			BizDocAttribute docAttr = BizDocAttributeStore.getByName(assetName[0], true);

			if (docAttr != null && docAttr.getName() != null) {
				isAvailable = true;
			}

		} else if (type.equalsIgnoreCase("documenttype")) {

			BizDocType docType = BizDocTypeStore.getByName(assetName[0], true, true);

			if (docType != null && docType.getName() != null) {
				isAvailable = true;
			}

		}

		else if (type.equalsIgnoreCase("dls")) {
			try {
				String ruleId = DLSOperations.getRuleID(assetName[0]);
				if (ruleId != null) {
					isAvailable = true;
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		} else if (type.equalsIgnoreCase("functionalpermission")) {
			// Name part 0 is the permission and part 1 the role. The query is filtered by both,
			// and each returned row is still compared exactly. A row lacking either key makes the
			// comparison throw, which ends in false.
			String[] roleName = new String[1];
			String[] permName = new String[1];

			try {
				roleName[0] = assetName[1];
				permName[0] = assetName[0];

				IData[] fp = FPOperations.queryRolePermissions(roleName, permName);

				if (fp != null && fp.length > 0) {
					String permissionName = null;
					String rolName = null;
					for (int cnt = 0; cnt < fp.length; cnt++) {
						IData fpData = fp[cnt];
						IDataCursor fpCur = fpData.getCursor();
						if (fpCur.first("Permission")) {
							permissionName = (String) fpCur.getValue();
						}

						if (fpCur.first("Role")) {
							rolName = (String) fpCur.getValue();
						}
						if (permissionName.equals(permName[0]) && rolName.equals(roleName[0])) {
							isAvailable = true;
							break;
						}
					}
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		}

		else if (type.equalsIgnoreCase("externalidtype")) {
			try {
				Hashtable idTypes = LookupStore.getIDTypeDescriptions();
				// Here the name is matched against the values of the ID type description table,
				// not its keys.
				isAvailable = idTypes.containsValue(assetName[0]);
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		} else if (type.equalsIgnoreCase("fieldgroup")) {
			try {
				Hashtable fieldGrps = LookupStore.getFieldGroups();
				isAvailable = fieldGrps.containsKey(assetName[0]);
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}

		} else if (type.equalsIgnoreCase("fielddefinition")) {
			try {
				// Name part 1 is the field group name, mapped to its Short id. Part 0 is the field
				// name looked up inside that group. An unknown group answers false without
				// querying fields.
				Short id = (Short) LookupStore.getFieldGroups().get(assetName[1]);

				if (id != null) {
					ProfileFieldMetaData pfmd = ProfileFldDefOps.getFldDefinition(assetName[0], String.valueOf(id));
					if (pfmd != null && pfmd.getFieldName() != null) {
						isAvailable = true;
					}
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}
		}

		else if (type.equalsIgnoreCase("partner")) {
			try {
				// Name part 0 is the corporation name and part 1 the org unit, the same order the
				// partner listing writes.
				String profileId = ProfileOps.getProfileIdFromName(assetName[0], assetName[1]);

				if (profileId != null) {
					isAvailable = true;
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}

		}

		else if (type.equalsIgnoreCase("processingrule")) {
			try {
				RoutingRule procRule = RoutingRuleStore.getRuleByName(assetName[0]);
				if (procRule != null) {
					isAvailable = true;
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}

		}

		else if (type.equalsIgnoreCase("profilegroup")) {
			try {
				String groupId = LookupStore.getProfileGroupId(assetName[0]);
				if (groupId != null) {
					isAvailable = true;
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}

		}

		else if (type.equalsIgnoreCase("queue")) {
			try {
				DeliveryQueue deliveryQueue = QueueOperations.selectByName(assetName[0]);

				if (deliveryQueue != null) {
					isAvailable = true;
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}

		}

		else if (type.equalsIgnoreCase("tpa")) {
			try {
				// A TPA name has five parts: agreement id, sender corporation and org unit, then
				// receiver corporation and org unit. The two profiles are resolved to ids before
				// the TPA lookup.
				String senderID = ProfileOps.getProfileIdFromName(assetName[1], assetName[2]);
				String receiverID = ProfileOps.getProfileIdFromName(assetName[3], assetName[4]);
				String agreementID = assetName[0];

				TPA tpa = TPAOps.getTPA(senderID, receiverID, agreementID);
				if (tpa != null) {
					isAvailable = true;
				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isAvailable = false;
			}

		}

		return isAvailable;

	}

	/**
	 * Builds leaf entries for one asset type with type, generated id, display name, path and
	 * hasChildren "false", plus status for types that have one. Unknown types return an empty
	 * list. Any failure is wrapped in a ServiceException naming the type.
	 */
	private static List<IData> listAssets(String assetType, String assetId, String Name) throws ServiceException {

		List<IData> assets = new ArrayList<IData>();
		IData asset = null;
		IDataCursor assetCursor = null;
		String id = null;
		String[] assetName = null;
		// One array object is inserted as "path" into every entry this call builds.
		String[] path = new String[1];

		if (assetType.equalsIgnoreCase("archiveschedule")) {
			assetName = new String[1];
			path[0] = "archiveschedule";
			try {
				ScheduledArchivalService archSvs[] = ScheduledArchivalOperations.select();
				for (ScheduledArchivalService archSvc : archSvs) {
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetId = archSvc.getName();
					assetName[0] = archSvc.getName();
					assetCursor.insertAfter("type", assetType);
					// The id combines type, runtime id and name parts. This is the form parseAsset
					// later splits in checkPoint and deleteAssets.
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.insertAfter("status", archSvc.getState());
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type archiveschedule." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("binarytype")) {
			assetName = new String[1];
			path[0] = "binarytype";
			try {
				Hashtable binaryTypes = LookupStore.getBinaryTypes();
				Enumeration en = binaryTypes.keys();
				while (en.hasMoreElements()) {
					assetName[0] = (String) en.nextElement();
					// The lookup tables map names to numeric ids. The Integer value becomes the
					// runtime id string, for example 7 gives "7".
					assetId = String.valueOf((Integer) binaryTypes.get(assetName[0]));
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type binarytype." + e);
			}
		} else if (assetType.equalsIgnoreCase("contacttype")) {
			assetName = new String[1];
			path[0] = "contacttype";
			try {
				Hashtable contactTypes = LookupStore.getContactTypes();
				Enumeration en = contactTypes.keys();
				while (en.hasMoreElements()) {
					assetName[0] = (String) en.nextElement();
					assetId = String.valueOf((Integer) contactTypes.get(assetName[0]));
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type contacttype." + e);
			}
		}

		else if (assetType.equalsIgnoreCase("documentattribute")) {
			assetName = new String[1];
			path[0] = "documentattribute";

			try {
				Enumeration en = BizDocAttributeStore.list(false);
				while (en.hasMoreElements()) {
					BizDocAttribute a = (BizDocAttribute) en.nextElement();
					assetName[0] = a.getName();
					assetId = a.getId();
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type documentattribute." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("documenttype")) {
			assetName = new String[1];
			path[0] = "documenttype";

			try {

				// Only document type ids are listed first. Each type is then fetched in full to
				// obtain its name.
				String[] docTypeIDs = BizDocTypeStore.list(false, true);
				for (int cnt = 0; cnt < docTypeIDs.length; cnt++) {
					BizDocType docType = BizDocTypeStore.get(docTypeIDs[cnt], true, true);
					assetName[0] = docType.getName();
					assetId = docType.getId();
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type documenttype." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("dls")) {
			assetName = new String[1];
			path[0] = "dls";
			try {
				Vector<DLSInfo> dlsList = DLSData.getAllDLS();
				Enumeration en = dlsList.elements();
				while (en.hasMoreElements()) {
					DLSInfo dlsInfo = (DLSInfo) en.nextElement();
					assetName[0] = dlsInfo.getName();
					assetId = dlsInfo.getDLSRuleID();
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type dls." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("functionalpermission")) {
			// Each row supplies permission, role and an id read under FunctionalPrivilageID. The
			// name parts are permission then role, the order isAssetAvailable expects.
			assetName = new String[2];
			path[0] = "functionalpermission";
			try {
				IData[] fps = FPOperations.queryRolePermissions(null, null);
				String permissionName = null;
				String roleName = null;
				String funcPrivilegeId = null;
				if (fps != null && fps.length > 0) {
					for (int cnt = 0; cnt < fps.length; cnt++) {
						IData fp = fps[cnt];
						IDataCursor fpCursor = fp.getCursor();
						if (fpCursor.first("Permission")) {
							permissionName = (String) fpCursor.getValue();
						}

						if (fpCursor.first("FunctionalPrivilageID")) {
							funcPrivilegeId = (String) fpCursor.getValue();
						}

						if (fpCursor.first("Role")) {
							roleName = (String) fpCursor.getValue();
						}
						assetName[0] = permissionName;
						assetName[1] = roleName;
						assetId = funcPrivilegeId;

						asset = IDataFactory.create();
						assetCursor = asset.getCursor();
						assetCursor.insertAfter("type", assetType);
						id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
						assetCursor.insertAfter("id", id);
						assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
						assetCursor.insertAfter("path", path);
						assetCursor.insertAfter("hasChildren", "false");
						assetCursor.destroy();
						assets.add(asset);

					}
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type functionalpermission." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("externalidtype")) {
			assetName = new String[1];
			path[0] = "externalidtype";
			try {
				Hashtable idTypes = LookupStore.getExternalIDTypes();
				Enumeration en = idTypes.keys();
				while (en.hasMoreElements()) {
					assetName[0] = (String) en.nextElement();
					assetId = String.valueOf((Integer) idTypes.get(assetName[0]));
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type externalidtype." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("fieldgroup")) {
			assetName = new String[1];
			path[0] = "fieldgroup";
			try {
				Hashtable fieldGrps = LookupStore.getFieldGroups();
				Enumeration en = fieldGrps.keys();
				while (en.hasMoreElements()) {
					assetName[0] = (String) en.nextElement();
					// Field group ids are stored as Short, unlike the Integer ids of the other
					// lookup tables.
					assetId = String.valueOf((Short) fieldGrps.get(assetName[0]));
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type fieldgroup." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("fielddefinition")) {
			assetName = new String[2];
			path[0] = "fielddefinition";
			try {
				
				Hashtable fieldGrps = LookupStore.getFieldGroups();
				Enumeration en = fieldGrps.keys();
				while (en.hasMoreElements()) {
					String groupName = (String) en.nextElement();
					// Walks every field group and every definition inside it. Definitions flagged
					// deleted are still listed, with status "Disabled".
					int groupID = (Short) fieldGrps.get(groupName);
					Enumeration fielddefs = ProfileFldDefOps.getGroupFieldDefs(groupID);
					while (fielddefs.hasMoreElements()) {
						ProfileFieldMetaData pfmd = (ProfileFieldMetaData) fielddefs.nextElement();
						assetName[0] = pfmd.getFieldName();
						assetName[1] = groupName;
						assetId = pfmd.getFieldID();
						asset = IDataFactory.create();
						assetCursor = asset.getCursor();
						assetCursor.insertAfter("type", assetType);
						id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
						assetCursor.insertAfter("id", id);
						assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
						assetCursor.insertAfter("path", path);
						assetCursor.insertAfter("hasChildren", "false");

						if (pfmd.isDeleted()) {
							assetCursor.insertAfter("status", "Disabled");
						} else {
							assetCursor.insertAfter("status", "Enabled");
						}
						assetCursor.destroy();
						assets.add(asset);
					}
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type fielddefinition." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("partner")) {
			assetName = new String[2];
			path[0] = "partner";
			try {
				// Partners come from profile summaries. Name parts are corporation then org unit,
				// and status follows isActive.
				Vector v = ProfileSummaryOps.getProfileSummaries(false, false);
				Enumeration en = v.elements();
				while (en.hasMoreElements()) {
					ProfileSummary sum = (ProfileSummary) en.nextElement();
					assetName[0] = sum.getCorporationName();
					assetName[1] = sum.getOrgUnitName();
					assetId = sum.getProfileID();
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");

					if (sum.isActive()) {
						assetCursor.insertAfter("status", "Active");
					} else {
						assetCursor.insertAfter("status", "Inactive");
					}
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type partner." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("processingrule")) {
			assetName = new String[1];
			path[0] = "processingrule";

			try {
				RoutingRuleList rules = RoutingRuleStore.getList();
				for (int cnt = 0; cnt < rules.size(); cnt++) {
					RoutingRule rule = rules.getRule(cnt);
					assetName[0] = rule.getName();
					assetId = rule.getID();

					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");

					if (rule.isDisabled()) {
						assetCursor.insertAfter("status", "Disabled");
					} else {
						assetCursor.insertAfter("status", "Enabled");
					}
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type processingrule." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("profilegroup")) {
			assetName = new String[1];
			path[0] = "profilegroup";

			try {
				Hashtable profGrps = LookupStore.getProfileGroups();
				Enumeration en = profGrps.keys();
				while (en.hasMoreElements()) {
					assetName[0] = (String) en.nextElement();
					assetId = (String) profGrps.get(assetName[0]);
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type profilegroup." + e);
			}

		}

		else if (assetType.equalsIgnoreCase("queue")) {
			assetName = new String[1];
			path[0] = "queue";

			try {
				String type = null;
				DeliveryQueue[] queues = QueueOperations.select(type);

				for (DeliveryQueue queue : queues) {
					assetName[0] = queue.getQueueName();
					// The queue name serves as both the runtime id and the name.
					assetId = queue.getQueueName();
					asset = IDataFactory.create();
					assetCursor = asset.getCursor();
					assetCursor.insertAfter("type", assetType);
					id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
					assetCursor.insertAfter("id", id);
					assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
					assetCursor.insertAfter("path", path);
					assetCursor.insertAfter("hasChildren", "false");

					if (queue.isDisabled()) {
						assetCursor.insertAfter("status", "Disabled");
					} else {
						assetCursor.insertAfter("status", "Enabled");
					}
					assetCursor.destroy();
					assets.add(asset);
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type queue." + e);
			}

		} else if (assetType.equalsIgnoreCase("tpa")) {
			// The five name parts follow the order isAssetAvailable and deleteAsset read:
			// agreement id, sender corporation and org unit, then receiver corporation and org
			// unit.
			assetName = new String[5];
			path[0] = "tpa";
			try {
				TPA[] tpas = TPAStore.getAllTPAs();

				if (tpas != null) {
					for (int cnt = 0; cnt < tpas.length; cnt++) {
						TPA tpa = tpas[cnt];

						assetName[0] = tpa.getAgreementID();
						assetName[1] = tpa.getSenderCorpName();
						assetName[2] = tpa.getSenderOrgUnitName();
						assetName[3] = tpa.getReceiverCorpName();
						assetName[4] = tpa.getReceiverOrgUnitName();
						assetId = tpa.getTPAID();

						asset = IDataFactory.create();
						assetCursor = asset.getCursor();
						assetCursor.insertAfter("type", assetType);
						id = RepoToRuntimeUtil.generateAssetID(assetType, assetId, assetName);
						assetCursor.insertAfter("id", id);
						assetCursor.insertAfter("name", RepoToRuntimeUtil.getListAssetDisplayName(assetType, assetName));
						assetCursor.insertAfter("path", path);
						assetCursor.insertAfter("hasChildren", "false");
						assetCursor.insertAfter("status", tpa.getStatus());
						assetCursor.destroy();
						assets.add(asset);
					}
				}

			} catch (Exception e) {
				throw new ServiceException("Unable to get the assets of type TPA " + e);
			}

		}

		return assets;
	}

	/**
	 * Removes one asset and returns "successful" (Boolean) plus "messages", a single IData holding
	 * a "text" entry for failures. Every branch logs throwables and reports them as failure.
	 * Unknown types, and several branches whose asset is not found, report success without
	 * changing anything.
	 */
	private static IData deleteAsset(String type, String assetId, String[] assetName) {
		boolean isDeleted = true;

		IData deleteOutput = IDataFactory.create();
		IDataCursor outCur = deleteOutput.getCursor();
		IData message = IDataFactory.create();
		IDataCursor msgCur = message.getCursor();

		if (type.equalsIgnoreCase("archiveschedule")) {
			try {
				ScheduledArchivalService archSvc = ScheduledArchivalOperations.selectByName(assetName[0]);
				if (archSvc != null) {
					// A scheduled archival service is taken off the schedule before its record is
					// deleted. A false result from the delete is reported as failure.
					if (ScheduledArchivingUtils.scheduled(assetName[0])) {
						ScheduledArchivingUtils.scheduleArchivalSvc(archSvc, 2);
					}
					if (ScheduledArchivalOperations.delete(assetName[0]) == false) {
						SystemLog2.log(1, SystemLog2.serverFormat(2, 6016));
						isDeleted = false;
						msgCur.insertAfter("text",  SystemLog2.serverFormat(2, 6016));
					} else {
						DeployActivityLogLogger.logActivityLogEntry("Scheduled Archival Service", "DELETE", null, null,
								null, archSvc.toString());
					}
				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		} else if (type.equalsIgnoreCase("binarytype")) {

			try {
				Hashtable binaryTypes = LookupStore.getBinaryTypes();
				Integer binaryTypeId = (Integer) binaryTypes.get(assetName[0]);
				LookupStore.deleteBinaryType(binaryTypeId);
				DeployActivityLogLogger.logActivityLogEntry("Binary Type", "DELETE", null, null, null,
						"\nDescription: ".concat(assetName[0]));
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("contacttype")) {
			try {
				Hashtable contactTypes = LookupStore.getContactTypes();
				// The table value is an Integer narrowed to short. Deletion is refused when the
				// reference lookup, keyed by the full assetId, finds any dependent asset.
				Short contactTypeId = ((Integer) contactTypes.get(assetName[0])).shortValue();
				List<IData> dependentAssetData = getAssetReferences(type, assetId, assetName[0]);

				if (!dependentAssetData.isEmpty()) {
					SystemLog2.log(1,
							SystemLog2.serverFormat(3, 4478, assetName[0], assetName[0]));
					isDeleted = false;
					msgCur.insertAfter("text", SystemLog2.clientFormat(3, 4478, assetName[0], assetName[0]));
				} else {
					LookupStore.deleteContactType(contactTypeId);
					DeployActivityLogLogger.logActivityLogEntry("Contact Type", "DELETE", null, null, null,
							"\nDescription: ".concat(assetName[0]));
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("documentattribute")) {
			try {
				BizDocAttribute docAttr = BizDocAttributeStore.getByName(assetName[0], true);

				if (docAttr != null && docAttr.getName() != null) {
					// A document attribute is not removed; it is marked deleted and saved back.
					docAttr.setDeleted(true);
					BizDocAttributeStore.update(docAttr);
					DeployActivityLogLogger.logActivityLogEntry("Document Attribute", "DELETE", null, null, null,
							docAttr.toString());
				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("documenttype")) {
			try {
				BizDocType docType = BizDocTypeStore.getByName(assetName[0], true, true);

				if (docType != null && docType.getName() != null) {
					String docTypeId = docType.getId();
					// Deletion is refused while documents of this type exist in transactions or
					// archive references exist. Transactions are checked by the store id, archive
					// references by the full assetId.
					boolean transactionPresent = AssetMgmtOps.documentsExistInTransaction(docTypeId);
					List<IData> dependentAssetData = AssetMgmtOps.getDocTypeArchiveReferences(assetId);

					if (!dependentAssetData.isEmpty() || transactionPresent) {
						SystemLog2.log(1, SystemLog2.serverFormat(1, 7061, docType.getName()));
						isDeleted = false;
						msgCur.insertAfter("text", SystemLog2.clientFormat(1, 7061, docType.getName()));
					} else {
						BizDocTypeStore.delete(docTypeId, true, true);
						DeployActivityLogLogger.logActivityLogEntry("Document Type", "DELETE", null, null, null,
								docType.toString());
					}
				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("dls")) {
			try {
				String ruleId = DLSOperations.getRuleID(assetName[0]);
				String[] ruleIDs = { ruleId };
				if (ruleId != null) {
					// The activity log entry below is written whether or not a rule id was found.
					DLSOperations.deleteRules(ruleIDs, new TreeSet());
				}
				DeployActivityLogLogger.logActivityLogEntry("Data Permission", "DELETE", null, null, null,
						"\nRuleName: ".concat(assetName[0]));
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("functionalpermission")) {
			String[] roleName = new String[1];
			String[] permName = new String[1];

			try {
				roleName[0] = assetName[1];
				permName[0] = assetName[0];

				IData[] fp = FPOperations.queryRolePermissions(roleName, permName);

				if (fp != null && fp.length > 0) {
					String permissionName = null;
					String rolName = null;
					String fpId = null;
					for (int cnt = 0; cnt < fp.length; cnt++) {
						IData fpData = fp[cnt];
						IDataCursor fpCur = fpData.getCursor();
						if (fpCur.first("Permission")) {
							permissionName = (String) fpCur.getValue();
						}

						if (fpCur.first("Role")) {
							rolName = (String) fpCur.getValue();
						}
						if (fpCur.first("FunctionalPrivilageID")) {
							fpId = (String) fpCur.getValue();
						}
						if (permissionName.equals(permName[0]) && rolName.equals(roleName[0])) {
							// Removes the first exactly matching row through FPOperations.modify.
							// The pipeline's "Remove" array holds one entry with that row's id,
							// and the loop stops after the first match.
							IData[] remove = new IData[1];
							remove[0] = IDataFactory.create();
							IDataCursor remCur = remove[0].getCursor();
							// remove the matching functional permission by its ID
							remCur.insertAfter("FunctionalPrivilegeID", fpId);

							IData pipeline = IDataFactory.create();
							IDataCursor pipeCur = pipeline.getCursor();
							pipeCur.insertAfter("Remove", remove);

							FPOperations.modify(pipeline, "Asset Deployment");
							remCur.destroy();
							pipeCur.destroy();
							break;
						}
					}
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("externalidtype")) {
			try {
				int idTypeId = LookupStore.getExternalIDType(assetName[0]);
				LookupStore.deleteIDType(idTypeId);
				DeployActivityLogLogger.logActivityLogEntry("External IDType", "DELETE", null, null, null,
						"\nDescription: ".concat(assetName[0]));
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("fieldgroup")) {
			try {
				Hashtable fieldGrps = LookupStore.getFieldGroups();
				short fieldGrpId = (Short) fieldGrps.get(assetName[0]);

				// A group that still contains fields is kept. The error text takes its display
				// name from parsing assetId, so the id must be in parseAsset's form.
				if (Lookup.isFieldsExist(fieldGrpId)) {
					String[] assetInfo = RepoToRuntimeUtil.parseAsset(assetId);
					String fieldGrpName = RepoToRuntimeUtil.getAssetDisplayName(type, assetInfo[2]);
					String errMsg = SystemLog2.clientFormat(3, 4479, fieldGrpName, fieldGrpName);
					SystemLog2.log(1, errMsg);
					isDeleted = false;
					msgCur.insertAfter("text", errMsg);
				} else {
					LookupStore.deleteFieldGroup(fieldGrpId);
					DeployActivityLogLogger.logActivityLogEntry("Field Group", "DELETE", null, null, null,
							"\nDescription: ".concat(assetName[0]));
				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("fielddefinition")) {
			try {
				Short id = (Short) LookupStore.getFieldGroups().get(assetName[1]);
				ProfileFieldMetaData pfmd = ProfileFldDefOps.getFldDefinition(assetName[0], String.valueOf(id));

				if (pfmd != null && pfmd.getFieldName() != null) {

					// A definition that is still referenced is kept. Otherwise it is removed
					// through the profile dictionary.
					if (ProfileFldDefOps.isFieldRefExist(pfmd.getFieldID())) {
						String errMsg = SystemLog2.clientFormat(3, 4480, pfmd.getFieldName(), pfmd.getFieldName());
						SystemLog2.log(1, errMsg);
						isDeleted = false;
						msgCur.insertAfter("text", errMsg);

					} else {
						ProfileDictionary.quietGetProfileDictionary().deleteFieldDefinition(pfmd);
						DeployActivityLogLogger.logActivityLogEntry("Field Definition", "DELETE", null, null, null,
								pfmd.toString());
					}
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("partner")) {
			String partnerID = null;
			try {
				partnerID = ProfileOps.getProfileIdFromName(assetName[0], assetName[1]);

				if (partnerID != null) {
					// The profile is read first so its text can go into the activity log. A
					// delivery queue named by the partner id is then removed if nothing depends on
					// it. If that queue delete fails, the profile is already gone but the result
					// is still reported as failure.
					Profile prof = ProfileStore.getProfile(partnerID);
					ProfileDeleteOps.deleteProfile(partnerID);
					DeployActivityLogLogger.logActivityLogEntry("Partner Profile", "DELETE", null, null, null,
							prof.toString());
					DeliveryQueue deliveryQueue = QueueOperations.selectByName(partnerID);
					if (deliveryQueue != null) {
						IData deps = QueuingUtils.getQueueDependencyMsg(partnerID);
						if (deps == null) {
							if (QueuingUtils.scheduled(partnerID)) {
								QueuingUtils.scheduleDelivery(deliveryQueue, QueuingUtils.REMOVE);
							}
							if (QueueOperations.delete(partnerID) == false) {
								SystemLog2.log(1, SystemLog2.serverFormat(2, 6017));
								isDeleted = false;
								msgCur.insertAfter("text", SystemLog2.serverFormat(2, 6017));
							}

						}

					}
				}

			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}
		}

		else if (type.equalsIgnoreCase("processingrule")) {
			try {
				RoutingRule procRule = RoutingRuleStore.getRuleByName(assetName[0]);
				if (procRule != null) {
					String ruleId = procRule.getID();
					String[] ruleIds = { ruleId };
					// The last change id is read immediately before the delete and passed along
					// with the rule id.
					String lastChangeId = RoutingRuleStore.getLastChangeId();
					RoutingRuleStore.delete(ruleIds, lastChangeId);
					DeployActivityLogLogger.logActivityLogEntry("Processing Rule", "DELETE", null, null, null,
							procRule.toString());
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}

		}

		else if (type.equalsIgnoreCase("profilegroup")) {
			try {
				String groupId = LookupStore.getProfileGroupId(assetName[0]);
				if (groupId != null) {
					LookupStore.deleteProfileGroup(groupId);
					DeployActivityLogLogger.logActivityLogEntry("Profile Group", "DELETE", null, null, null,
							"\nGroup Name: ".concat(assetName[0]));
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}

		}

		else if (type.equalsIgnoreCase("queue")) {
			try {
				DeliveryQueue deliveryQueue = QueueOperations.selectByName(assetName[0]);

				if (deliveryQueue != null) {
					IData deps = QueuingUtils.getQueueDependencyMsg(assetName[0]);
					// A non-null dependency result blocks deletion. The queue is unscheduled
					// before it is deleted.
					if (deps == null) {
						if (QueuingUtils.scheduled(assetName[0])) {
							QueuingUtils.scheduleDelivery(deliveryQueue, QueuingUtils.REMOVE);
						}

						if (QueueOperations.delete(assetName[0]) == false) {
							SystemLog2.log(1, SystemLog2.serverFormat(2, 6018));
							isDeleted = false;
							msgCur.insertAfter("text",  SystemLog2.serverFormat(2, 6018));
						}
						// The activity log records the queue only when the delete succeeded.
						if (isDeleted) {
							DeployActivityLogLogger.logActivityLogEntry("Queue", "DELETE", null, null, null,
									deliveryQueue.toString());
						}
					} else {
						SystemLog2.log(1, SystemLog2.serverFormat(2, 6018));
						isDeleted = false;
						msgCur.insertAfter("text",  SystemLog2.serverFormat(2, 6018));
					}
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}

		}

		else if (type.equalsIgnoreCase("tpa")) {

			try {
				// Only a five-part TPA name is handled. Any other shape deletes nothing and leaves
				// the result successful.
				if (assetName != null && assetName.length == 5) {
					String senderID = ProfileOps.getProfileIdFromName(assetName[1], assetName[2]);
					String receiverID = ProfileOps.getProfileIdFromName(assetName[3], assetName[4]);
					String agreementID = assetName[0];
					TPA tpa = TPAStore.current().getTPA(senderID, receiverID, agreementID);

					String[] tpaIds = { tpa.getTPAID() };
					TPAStore.current().removeTPAByID(tpaIds);

					DeployActivityLogLogger.logActivityLogEntry("TPA", "DELETE", null, null, null, tpa.toString());
				}
			} catch (Throwable t) {
				SystemLog2.log(1, t);
				isDeleted = false;
				msgCur.insertAfter("text", t.getLocalizedMessage());
			}

		}
		msgCur.destroy();
		outCur.insertAfter("successful", isDeleted);
		outCur.insertAfter("messages", message);
		outCur.destroy();
		return deleteOutput;
	}

	/**
	 * Turns an installer message into the common message shape. For example, type "partner", id
	 * "123" and name "P1" with insert status give the text "Inserted:partner.123:P1" and asset
	 * name "P1". The asset name is the name when present, otherwise the id.
	 */
	private static IData getMessageData(ImportMessage msg, String compositeName) {
		int type = 0;
		int orgType = msg.getStatus();
		StringBuffer assetStr = new StringBuffer();
		String message = null;
		String assetName = null;
		String tempStr = msg.getAssetType();
		if (tempStr != null)
			assetStr.append(tempStr);
		tempStr = msg.getId();
		if (tempStr != null) {
			assetStr.append(".");
			assetStr.append(tempStr);
			assetName = tempStr;
		}
		tempStr = msg.getName();
		if (tempStr != null) {
			assetStr.append(":");
			assetStr.append(tempStr);
			assetName = tempStr;
		}

		if (orgType == DataConstants.IMPORT_MSG_INSERT) {
			message = "Inserted:" + assetStr;
		} else if (orgType == DataConstants.IMPORT_MSG_UPDATE) {
			message = "Updated:" + assetStr;
		} else {
			// Statuses other than insert and update keep the installer's own text.
			message = msg.getMessage();
		}
		// Insert and update map to 0, error to 1, warning to 2 and plain message to 3. Any other
		// status keeps the initial 0.
		if ((orgType == DataConstants.IMPORT_MSG_INSERT) || (orgType == DataConstants.IMPORT_MSG_UPDATE))
			type = 0;
		else if (orgType == DataConstants.IMPORT_MSG_ERROR)
			type = 1;
		else if (orgType == DataConstants.IMPORT_MSG_WARNING)
			type = 2;
		else if (orgType == DataConstants.IMPORT_MSG_MESSAGE)
			type = 3;

		return getMessageData(type, message, msg.getAssetType(), assetName, compositeName);
	}

	/**
	 * Builds one message IData. A null asset type or asset name becomes "Common".
	 */
	private static IData getMessageData(int type, String text, String assetType, String assetName,
			String compositeName) {
		IData messageData = IDataFactory.create();
		IDataCursor cur = messageData.getCursor();

		if (assetType == null) {
			assetType = "Common";
		}
		if (assetName == null) {
			assetName = "Common";
		}
		// The type is stored as a String, which is why callers compare it with "1".
		IDataUtil.put(cur, "type", String.valueOf(type));
		IDataUtil.put(cur, "text", text);
		IDataUtil.put(cur, "compositeName", compositeName);
		IDataUtil.put(cur, "compositeType", "TN");
		IDataUtil.put(cur, "assetType", assetType);
		IDataUtil.put(cur, "assetName", assetName);
		IDataUtil.put(cur, "timestamp", RepoToRuntimeUtil.getDate());
		cur.destroy();
		return messageData;
	}
	
	/**
	 * Creates the file-based manager rooted at PERSIST_BASE_DIR on first use and returns the same
	 * instance afterwards.
	 */
	private static PersistenceManager getPersistenceManager() throws PersistenceException {
		if(persistenceManager == null) {
			persistenceManager = PersistenceManagerFactory.createFilePersistenceManager(PERSIST_BASE_DIR);
		}
		return persistenceManager;	
	}

	public static String getPersistentDir() {
		File dir = PersistenceHelper.getDeployerDir();

		// Transform the file path to make it a string
		String path = dir.getPath();

		// Appends the product directory to the deployer directory with the platform separator. For
		// example, "/srv/deployer" becomes "/srv/deployer/TN" on Unix.
		String persistentDir = path + File.separator + PRODUCTNAME;
		return persistentDir;
	}
	
	/**
	 * Puts the TN product details (namespace and version) into the input.
	 * 
	 * @param input
	 * @throws Exception
	 */
	public static void ping(IData input) throws Exception {
		String tnManifestVersion;
		String tnPackageVersion = null;
		// If the WmTN package is not found, the version stays null and is still reported.
		com.wm.app.b2b.server.Package p = PackageManager.getPackage("WmTN");
		tnManifestVersion = tnPackageVersion;
		if (p != null) {
			Manifest manifest = p.getManifest();
			tnManifestVersion = manifest.getVersion();
		}

		IData out = IDataFactory.create();
		ValuesEmulator.put(out, "namespace", "TN");
		ValuesEmulator.put(out, "version", tnManifestVersion);

		IData productDetails[] = { out };

		IDataFactory.create();
		// The result is written into the caller's IData as a one-element productDetails array with
		// namespace "TN" and the manifest version.
		ValuesEmulator.put(input, "productDetails", productDetails);
	}

	/**
	 * Looks up dependent assets by the runtime assetId for types that have a lookup. Archive
	 * schedule, binary type, data permission and functional permission, and unknown types, return
	 * an empty list. Failures become a ServiceException whose text includes the asset name and
	 * type.
	 */
	private static List<IData> getAssetReferences(String assetType, String assetId, String assetName)
			throws ServiceException {
		List<IData> assetReferences = new ArrayList<IData>();

		try {

			if (assetType.equalsIgnoreCase("archiveschedule")) {
				// no references are looked up for this type
			} else if (assetType.equalsIgnoreCase("binarytype")) {
				// no references are looked up for this type
			} else if (assetType.equalsIgnoreCase("contacttype")) {

				assetReferences = AssetMgmtOps.getContactTypeReferences(assetId);

			} else if (assetType.equalsIgnoreCase("documentattribute")) {
				assetReferences = AssetMgmtOps.getDocAttributeReferences(assetId);

			} else if (assetType.equalsIgnoreCase("documenttype")) {
				assetReferences = AssetMgmtOps.getDocTypeReferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("dls")) {
				// no references are looked up for this type
			}

			else if (assetType.equalsIgnoreCase("functionalpermission")) {
				// no references are looked up for this type
			}

			else if (assetType.equalsIgnoreCase("externalidtype")) {

				assetReferences = AssetMgmtOps.getIDTypeReferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("fieldgroup")) {

				assetReferences = AssetMgmtOps.getFieldGroupReferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("fielddefinition")) {

				assetReferences = AssetMgmtOps.getFieldDefinitionReferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("partner")) {

				assetReferences = AssetMgmtOps.getPartnerReferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("processingrule")) {

				assetReferences = AssetMgmtOps.getProcessingruleReferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("profilegroup")) {

				assetReferences = AssetMgmtOps.getProfileGroupreferences(assetId);

			}

			else if (assetType.equalsIgnoreCase("queue")) {

				assetReferences = AssetMgmtOps.getQueueReferences(assetId);

			}
		} catch (Exception e) {
			throw new ServiceException(SystemLog2.clientFormat(2, 6034, assetName, assetType, e));
		}

		return assetReferences;

	}
}
