package com.wm.app.tn.data;

import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.wm.data.IData;

import java.util.List;

/**
 * Exposed API for all functionalities of import, export, compare.
 */
public class AssetManager {

	/**
	 * Installs the assets into the system.
	 * 
	 * @param data
	 *            IData to be imported
	 * @param ruleImportOptions
	 *            Specifies how the list of triggered rules for a document type
	 *            is imported: REPLACE_LIST or APPEND_TO_LIST.
	 * @return IData will contain the message data of the import result
	 * @exception Exception
	 */
	public static IData installData(IData data, boolean dbop, boolean force, String ruleImportOptions, boolean print,
			boolean sim, IData version) throws Exception {
		// Passes every flag through unchanged, including sim, so the caller decides whether this
		// is a simulated run.
		return Import.installData(data, dbop, force, ruleImportOptions, print, sim, version);
	}

	/**
	 * Installs the assets into the system.
	 * 
	 * @param data
	 *            IData to be imported
	 * @param ruleImportOptions
	 *            Specifies how the list of triggered rules for a document type
	 *            is imported: REPLACE_LIST or APPEND_TO_LIST.
	 * @param acdlAssets
	 *            the ACDL assets passed on to the import
	 * @return IData will contain the message data of the import result
	 * @exception Exception
	 */
	public static IData installData(IData data, boolean dbop, boolean force, String ruleImportOptions, boolean print,
									boolean sim, IData version, List<AcdlAsset> acdlAssets) throws Exception {
		// Same as the overload above, but also hands the ACDL assets on to the import.
		return Import.installData(data, dbop, force, ruleImportOptions, print, sim, version, acdlAssets);
	}

	/**
	 * Installs the assets into the system with simulation turned off.
	 * 
	 * @param data
	 *            IData to be imported
	 * @param ruleImportOptions
	 *            Specifies how the list of triggered rules for a document type
	 *            is imported: REPLACE_LIST or APPEND_TO_LIST.
	 * @return IData will contain the message data of the import result
	 * @exception Exception
	 */
	public static IData installData(IData data, boolean dbop, boolean force, String ruleImportOptions, boolean print,
			IData version) throws Exception {
		// Always passes false for sim, so this overload never runs a simulation.
		return Import.installData(data, dbop, force, ruleImportOptions, print, false, version);
	}

	/**
	 * Creates import data that contains only the given assets of the full
	 * import data.
	 * 
	 * @param fullImportData
	 *            the full import data
	 * @param assetsTobeImported
	 *            the assets to be imported
	 * @return the partial import data
	 */
	public static IData createPartialData(IData fullImportData, IData[] assetsTobeImported) {
		// The full import data is passed in as is; the result holds only the listed assets.
		return DataUtil.createPartialData(fullImportData, assetsTobeImported);
	}

	/**
	 * Filters the given binary types from inData into outData.
	 */
	public static void filterBinaryTypes(IData inData, IData outData, String[] binaryTypes, String searchStr) {
		// Like every filter method below, this writes its result into outData instead of returning
		// it. It delegates to the matching DataUtil add method, passing searchStr through
		// unchanged.
		DataUtil.addBinaryTypes(inData, outData, binaryTypes, searchStr);
	}

	/**
	 * Filters the given contact types from inData into outData.
	 */
	public static void filterContactTypes(IData inData, IData outData, String[] contactTypes, String searchStr) {
		DataUtil.addContactTypes(inData, outData, contactTypes, searchStr);
	}

	/**
	 * Filters the given external ids from inData into outData.
	 */
	public static void filterExternalIds(IData inData, IData outData, String[] externalIds, String searchStr) {
		DataUtil.addExternalIds(inData, outData, externalIds, searchStr);
	}

	/**
	 * Filters the given field groups from inData into outData.
	 */
	public static void filterFieldGroupData(IData inData, IData outData, String[] fieldGrps, String searchStr) {
		DataUtil.addFieldGroupData(inData, outData, fieldGrps, searchStr);
	}

	/**
	 * Filters the given profile groups from inData into outData.
	 */
	public static void filterProfileGroupData(IData inData, IData outData, String[] profileGrps, String searchStr) {
		DataUtil.addProfileGroupData(inData, outData, profileGrps, searchStr);
	}

	/**
	 * Filters the given field definitions from inData into outData.
	 */
	public static void filterFieldDefs(IData inData, IData outData, String[] fieldDefs, String searchStr) {
		DataUtil.addFieldDefs(inData, outData, fieldDefs, searchStr);
	}

	/**
	 * Filters the given queues from inData into outData.
	 */
	public static void filterQueues(IData inData, IData outData, String[] queues, String searchStr) {
		DataUtil.addQueues(inData, outData, queues, searchStr);
	}

	/**
	 * Filters the given trading partners from inData into outData.
	 */
	public static void filterPartners(IData inData, IData outData, String[] profiles, String searchStr) {
		DataUtil.addPartners(inData, outData, profiles, searchStr);
	}

	/**
	 * Filters the given document attributes from inData into outData.
	 */
	public static void filterAttributes(IData inData, IData outData, String[] attributes, String searchStr) {
		DataUtil.addAttributes(inData, outData, attributes, searchStr);
	}

	/**
	 * Filters the given document types from inData into outData.
	 */
	public static void filterDocTypes(IData inData, IData outData, String[] typeIds, String searchStr) {
		DataUtil.addDocTypes(inData, outData, typeIds, searchStr);
	}

	/**
	 * Filters the given processing rules from inData into outData.
	 */
	public static void filterRules(IData inData, IData outData, String[] ruleIds, String searchStr) {
		DataUtil.addRules(inData, outData, ruleIds, searchStr);
	}

	/**
	 * Filters the given TPAs from inData into outData.
	 */
	public static void filterTPAs(IData inData, IData outData, String[] tpas, String searchStr) {
		DataUtil.addTPAs(inData, outData, tpas, searchStr);
	}

	/**
	 * Filters the given DLs from inData into outData.
	 */
	public static void filterDls(IData inData, IData outData, String[] dls, String searchStr) {
		DataUtil.addDls(inData, outData, dls, searchStr);
	}

	/**
	 * Filters the given FPs from inData into outData.
	 */
	public static void filterFPs(IData inData, IData outData, String[] fps, String searchStr) {
		DataUtil.addFPs(inData, outData, fps, searchStr);
	}

	/**
	 * Filters the given archive schedules from inData into outData.
	 */
	public static void filterArchiveSchedules(IData inData, IData outData, String[] schedules, String searchStr) {
		DataUtil.addArchiveSchedules(inData, outData, schedules, searchStr);
	}
}
