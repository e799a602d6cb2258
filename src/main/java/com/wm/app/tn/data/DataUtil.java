/*
 * Builds partial import data by copying chosen assets out of full import data. createPartialData
 * and the add* methods all pass an import-data key to add. add walks the container under that key
 * and keeps each asset whose ID is listed or whose name matches a pattern; idName extracts the ID
 * and name for each kind of asset, and selected applies the test. The output uses the same kind of
 * container (IData, List or IData[]), grows across calls and also gets the input's version and
 * dependency entries.
 */
package com.wm.app.tn.data;

import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.util.StringUtil;
import com.wm.data.BasicIDataCodable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Selects parts of import data: the assets of one asset type whose IDs are
 * given, or whose names match a search pattern, are copied into other data
 * under the same key and in the same kind of container.
 */
public class DataUtil {

	/**
	 * Maps an asset type (DataConstants.IMPORT_TYPE_*) to the key that holds such assets in import
	 * data; it is filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> KEYS = new HashMap<String, String>();
	static {
		String[][] keys = { { DataConstants.IMPORT_TYPE_DOCTYPE, DataConstants.IMP_DATA_KEY_DOCTYPE },
				{ DataConstants.IMPORT_TYPE_DOCATTRIBUTE, DataConstants.IMP_DATA_KEY_DOCATTRIBUTE },
				{ DataConstants.IMPORT_TYPE_PROCRULE, DataConstants.IMP_DATA_KEY_PROCRULE },
				{ DataConstants.IMPORT_TYPE_PARTNER, DataConstants.IMP_DATA_KEY_PARTNER },
				{ DataConstants.IMPORT_TYPE_FIELDGROUP, DataConstants.IMP_DATA_KEY_FIELDGROUP },
				{ DataConstants.IMPORT_TYPE_FIELDDEF, DataConstants.IMP_DATA_KEY_FIELDDEF },
				{ DataConstants.IMPORT_TYPE_EXTIDTYP, DataConstants.IMP_DATA_KEY_EXTIDTYP },
				{ DataConstants.IMPORT_TYPE_CONTACTTYPE, DataConstants.IMP_DATA_KEY_CONTACTTYPE },
				{ DataConstants.IMPORT_TYPE_BINARYTYPE, DataConstants.IMP_DATA_KEY_BINARYTYPE },
				{ DataConstants.IMPORT_TYPE_PROFGROUP, DataConstants.IMP_DATA_KEY_PROFGROUP },
				{ DataConstants.IMPORT_TYPE_QUEUE, DataConstants.IMP_DATA_KEY_QUEUE },
				{ DataConstants.IMPORT_TYPE_TPA, DataConstants.IMP_DATA_KEY_TPA },
				{ DataConstants.IMPORT_TYPE_DLS, DataConstants.IMP_DATA_KEY_DLS },
				{ DataConstants.IMPORT_TYPE_FP, DataConstants.IMP_DATA_KEY_FP },
				{ DataConstants.IMPORT_TYPE_ARCHIVESCHEDULE, DataConstants.IMP_DATA_KEY_ARCHIVESCHEDULE },
				{ DataConstants.IMPORT_TYPE_EXTENDEDFIELD, DataConstants.IMP_DATA_KEY_EXTENDEDFIELD },
				{ DataConstants.IMPORT_TYPE_SECURITY, DataConstants.IMP_DATA_KEY_SECURITY } };
		for (String[] k : keys)
			KEYS.put(k[0], k[1]);
	}

	/** The key of the import data that holds the assets of the type (DataConstants.IMPORT_TYPE_*), or null. */
	public static String getDataKey(String assetType) {
		// A type not in the table, null included, gives null, which createPartialData treats as an
		// asset to skip.
		return KEYS.get(assetType);
	}

	/**
	 * The import data that holds only the given assets of the full data (each
	 * an IData of "assetType" and "ids", a String[]), with its version and
	 * dependencies.
	 */
	public static IData createPartialData(IData fullImportData, IData[] assetsTobeImported) {
		IData out = IDataFactory.create();
		// These are copied first, so add, which fills them only when they are absent, leaves them
		// as the full data has them.
		ValuesEmulator.put(out, "version", ValuesEmulator.get(fullImportData, "version"));
		ValuesEmulator.put(out, DataConstants.IMP_DATA_KEY_DEPENDENCY,
				ValuesEmulator.get(fullImportData, DataConstants.IMP_DATA_KEY_DEPENDENCY));
		// A null array yields data with only version and dependencies. An entry of unknown asset
		// type is skipped, and an entry without "ids" selects nothing, since no search pattern is
		// passed.
		for (int i = 0; assetsTobeImported != null && i < assetsTobeImported.length; i++) {
			String key = getDataKey(ValuesEmulator.getString(assetsTobeImported[i], "assetType"));
			if (key != null)
				add(fullImportData, out, key, (String[]) ValuesEmulator.get(assetsTobeImported[i], "ids"), null);
		}
		return out;
	}

	public static void addBinaryTypes(IData inData, IData outData, String[] binaryTypes, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_BINARYTYPE, binaryTypes, searchStr);
	}

	public static void addContactTypes(IData inData, IData outData, String[] contactTypes, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_CONTACTTYPE, contactTypes, searchStr);
	}

	public static void addExternalIds(IData inData, IData outData, String[] externalIds, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_EXTIDTYP, externalIds, searchStr);
	}

	public static void addFieldGroupData(IData inData, IData outData, String[] fieldGrps, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_FIELDGROUP, fieldGrps, searchStr);
	}

	public static void addProfileGroupData(IData inData, IData outData, String[] profileGrps, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_PROFGROUP, profileGrps, searchStr);
	}

	public static void addFieldDefs(IData inData, IData outData, String[] fieldDefs, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_FIELDDEF, fieldDefs, searchStr);
	}

	public static void addQueues(IData inData, IData outData, String[] queues, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_QUEUE, queues, searchStr);
	}

	public static void addPartners(IData inData, IData outData, String[] profiles, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_PARTNER, profiles, searchStr);
	}

	public static void addAttributes(IData inData, IData outData, String[] attributes, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_DOCATTRIBUTE, attributes, searchStr);
	}

	public static void addDocTypes(IData inData, IData outData, String[] typeIds, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_DOCTYPE, typeIds, searchStr);
	}

	public static void addRules(IData inData, IData outData, String[] ruleIds, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_PROCRULE, ruleIds, searchStr);
	}

	public static void addTPAs(IData inData, IData outData, String[] tpas, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_TPA, tpas, searchStr);
	}

	public static void addDls(IData inData, IData outData, String[] dls, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_DLS, dls, searchStr);
	}

	public static void addFPs(IData inData, IData outData, String[] fps, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_FP, fps, searchStr);
	}

	public static void addArchiveSchedules(IData inData, IData outData, String[] schedules, String searchStr) {
		add(inData, outData, DataConstants.IMP_DATA_KEY_ARCHIVESCHEDULE, schedules, searchStr);
	}

	/**
	 * Copies the assets under key whose ID is one of ids, or whose name
	 * matches searchStr (case-insensitively), from inData to outData, with
	 * the version and dependencies of inData.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void add(IData inData, IData outData, String key, String[] ids, String searchStr) {
		// Nothing is copied, and outData is left as it is, when inData is null or lacks the key.
		Object src = inData == null ? null : ValuesEmulator.get(inData, key);
		if (src == null)
			return;
		// Fills only what outData lacks, so the first add that finds assets sets these and later
		// calls keep them.
		for (String k : new String[] { "version", DataConstants.IMP_DATA_KEY_DEPENDENCY }) // to map the IDs by name
			if (ValuesEmulator.get(outData, k) == null && ValuesEmulator.get(inData, k) != null)
				ValuesEmulator.put(outData, k, ValuesEmulator.get(inData, k));
		// Null ids select by pattern alone, a null searchStr selects by ID alone, and both null
		// select nothing.
		List<String> sel = ids == null ? Collections.<String>emptyList() : Arrays.asList(ids);
		// The pattern is upper-cased here and the asset name in selected, so matching ignores
		// case.
		String pattern = searchStr == null ? null : searchStr.toUpperCase();
		Object dst = ValuesEmulator.get(outData, key);
		if (src instanceof IData) {
			// The keyed container is created once and reused by later calls with the same key, so
			// their selections add up.
			if (dst == null)
				ValuesEmulator.put(outData, key, dst = IDataFactory.create());
			IDataCursor c = ((IData) src).getCursor();
			// Keyed entries pass their key to idName, which uses it as ID and name for a plain
			// IData without known ID fields.
			while (c.next())
				if (selected(idName(c.getKey(), c.getValue()), sel, pattern))
					ValuesEmulator.put((IData) dst, c.getKey(), c.getValue());
			c.destroy();
		} else if (src instanceof List) {
			if (dst == null)
				ValuesEmulator.put(outData, key, dst = src instanceof RoutingRuleList ? new RoutingRuleList() : new Vector());
			for (Object o : (List) src)
				if (selected(idName(null, o), sel, pattern))
					((List) dst).add(o);
		} else if (src instanceof IData[]) {
			// Arrays can't grow, so any earlier selection is copied into a list, the new matches
			// are appended and the array under key is replaced; selecting the same asset twice
			// keeps two copies.
			List<IData> all = new ArrayList<IData>();
			if (dst != null)
				all.addAll(Arrays.asList((IData[]) dst));
			for (IData d : (IData[]) src)
				if (selected(idName(null, d), sel, pattern))
					all.add(d);
			ValuesEmulator.put(outData, key, all.toArray(new IData[0]));
		}
	}

	private static boolean selected(String[] idName, List<String> ids, String pattern) {
		// An asset is selected if its ID is in the list, or if a pattern is given and its
		// upper-cased name matches it by StringUtil.matchPattern; an asset without a name can be
		// selected only by ID.
		return ids.contains(idName[0])
				|| (pattern != null && idName[1] != null && StringUtil.matchPattern(pattern, idName[1].toUpperCase()));
	}

	/** The ID and name of an asset of import data; key is its key in a keyed container, else null. */
	static String[] idName(String key, Object v) {
		if (v instanceof BizDocType)
			return new String[] { ((BizDocType) v).getId(), ((BizDocType) v).getName() };
		if (v instanceof BizDocAttribute)
			return new String[] { ((BizDocAttribute) v).getId(), ((BizDocAttribute) v).getName() };
		if (v instanceof ProfileFieldMetaData)
			return new String[] { ((ProfileFieldMetaData) v).getFieldID(), ((ProfileFieldMetaData) v).getFieldName() };
		if (v instanceof Profile)
			return new String[] { ((Profile) v).getCorporation().getPartnerID(), ((Profile) v).getCorporation().getDisplayName() };
		if (v instanceof RoutingRule)
			return new String[] { ((RoutingRule) v).getID(), ((RoutingRule) v).getName() };
		// A TPA's name is built from agreement ID, sender and receiver display names, e.g. "A1 - S
		// - R", and the search pattern is tested against that combined text.
		if (v instanceof TPA)
			return new String[] { ((TPA) v).getTPAID(), ((TPA) v).getAgreementID() + " - "
					+ ((TPA) v).getSenderDisplayName() + " - " + ((TPA) v).getReceiverDisplayName() };
		// An archival service has no separate ID, so its name serves as both.
		if (v instanceof ScheduledArchivalService)
			return new String[] { ((ScheduledArchivalService) v).getName(), ((ScheduledArchivalService) v).getName() };
		// Other codable objects are tested through their IData form.
		if (v instanceof BasicIDataCodable)
			v = ((BasicIDataCodable) v).getIData();
		if (v instanceof IData) {
			IData d = (IData) v;
			// The first pair whose ID field is present wins: rule fields, then privilege fields,
			// then type fields.
			for (String[] f : new String[][] { { "RuleID", "RuleName" }, { "FunctionalPrivilageID", "Permission" },
					{ "TypeID", "TypeName" } })
				if (ValuesEmulator.getString(d, f[0]) != null)
					return new String[] { ValuesEmulator.getString(d, f[0]), ValuesEmulator.getString(d, f[1]) };
			// An IData without those fields uses its container key for both, so it is selected by
			// its key; in a list or array, where key is null, no pattern can select it.
			return new String[] { key, key };
		}
		// Any other value uses its string form as ID and the key as name, so a keyed plain value
		// matches its value by ID and its key by pattern.
		return new String[] { String.valueOf(v), key };
	}
}
