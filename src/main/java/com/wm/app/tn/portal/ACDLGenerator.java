/*
 * Builds an ACDL composite document describing exported TN assets, zips it, and provides helpers
 * for asset IDs. generateACDL writes the composite root and build info, exports the selected
 * assets, and turns each kind of asset into component configurations through ACDLConfigGenerator.
 * Lookup-style kinds pass through plain, which skips natively shipped entries, and document
 * attributes and functional permissions become ID/name entries. Each remaining kind gets its own
 * config. Asset names are Base64 (UTF-8) parts joined with "_", which decodeAssetName splits back
 * apart.
 */
package com.wm.app.tn.portal;

import com.wm.app.tn.acdl.ACDLConfigConstants;
import com.wm.app.tn.acdl.PropertyConfig;
import com.wm.app.tn.acdl.TNComponentConfig;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.tpa.TPA;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Generates the ACDL (asset composite descriptor) of TN assets: one asset
 * element per asset, named by its asset ID ("type.id.encodedName"), with its
 * deploy-time properties and the assets it depends on.
 */
public class ACDLGenerator {

	/** The asset ID of an asset: its type, ID and encoded name (see decodeAssetName) joined with ".". */
	public static String getAsset(String type, String id, String encodedName) {
		// The name arrives already encoded, and the standard Base64 alphabet holds neither "." nor
		// "_", so the separators stay unambiguous within the name.
		return type + "." + id + "." + encodedName;
	}

	/** The name parts of an encoded asset name: Base64 (UTF-8) parts joined with "_". */
	public static String[] decodeAssetName(String encodedName) {
		// A limit of -1 keeps trailing empty parts, so the part count is always the number of
		// separators plus one.
		String[] parts = encodedName.split("_", -1);
		for (int i = 0; i < parts.length; i++)
			parts[i] = Base64.decodeUTF8(parts[i]);
		return parts;
	}

	/**
	 * Writes the ACDL of the assets the filter selects (all assets when all)
	 * as exportFileName.acdl into the zip file exportFileName.zip in
	 * exportFilePath, and returns the zip file.
	 */
	public static File generateACDL(IData[] exportFilter, String exportFilePath, String exportFileName, boolean all,
			String acdlVersion) throws Exception {
		// The root carries the export name as both name and display name, along with the TN target
		// namespace and the runtime version.
		Namespace ns = Namespace.getNamespace(ACDLConfigGenerator.ACDL_NS);
		Element root = new Element(ACDLConfigConstants.COMPOSITE_TAG, ns);
		root.setAttribute(ACDLConfigConstants.COMPOSITE_NAME_TAG, exportFileName);
		root.setAttribute(ACDLConfigConstants.COMPOSITE_DISPLAYNAME_TAG, exportFileName);
		root.setAttribute(ACDLConfigConstants.TARGET_NAMESPACE_TAG, ACDLConfigGenerator.TN_NS);
		root.setAttribute(ACDLConfigConstants.RUNTIME_VERSION_ATTRIB_NAME, acdlVersion);
		Element build = new Element(ACDLConfigConstants.BUILDINFO_NAME_TAG, ns);
		// The build timestamp is the current time in Timestamp's text form; the build version and
		// the minimum target version are both set to acdlVersion.
		build.addContent(new PropertyConfig(ACDLConfigConstants.BUILD_TIMESTAMP_PROP_NAME,
				new Timestamp(System.currentTimeMillis()).toString()).getXML(ns));
		build.addContent(new PropertyConfig(ACDLConfigConstants.BUILD_VERSION, acdlVersion).getXML(ns));
		build.addContent(new PropertyConfig(ACDLConfigConstants.MINM_TARGET_VERSION, acdlVersion).getXML(ns));
		root.addContent(build);
		// The configs are built from the export itself, so the ACDL lists only the assets the
		// filter, or all, selects.
		for (TNComponentConfig config : createConfigs(ExportImport.exportData(exportFilter, all, "bin", false)))
			root.addContent(config.getXML(ns));
		// The document is pretty-printed and encoded as UTF-8 before being zipped under the .acdl
		// name.
		byte[] acdl = new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(root))
				.getBytes(StandardCharsets.UTF_8);
		return PortalUtils.createExportBytesZipFile(acdl, exportFileName + ".acdl", exportFilePath, true);
	}

	/** The component configurations of the exported assets. */
	private static List<TNComponentConfig> createConfigs(IData data) throws Exception {
		List<TNComponentConfig> configs = new ArrayList<TNComponentConfig>();
		// The simple lookup kinds each map names to IDs and go through plain, which drops native
		// entries.
		plain(configs, data, ACDLConfigConstants.DATA_KEY_EXTIDTYP, "externalidtype");
		plain(configs, data, ACDLConfigConstants.DATA_KEY_CONTACTTYPE, "contacttype");
		plain(configs, data, ACDLConfigConstants.DATA_KEY_BINARYTYPE, "binarytype");
		plain(configs, data, ACDLConfigConstants.DATA_KEY_FIELDGROUP, "fieldgroup");
		plain(configs, data, ACDLConfigConstants.DATA_KEY_PROFGROUP, "profilegroup");
		Vector<IData> attribs = new Vector<IData>();
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_DOCATTRIBUTE)) {
			BizDocAttribute a = (BizDocAttribute) o;
			// A document attribute's asset ID is built from its ID and its encoded name, while its
			// display name is the plain name.
			attribs.add(entry(getAsset("documentattribute", a.getId(), Base64.encodeUTF8(a.getName())), a.getName()));
		}
		configs.addAll(ACDLConfigGenerator.createNonDependentConfigs(attribs, "documentattribute"));
		Vector<IData> fps = new Vector<IData>();
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_FP)) {
			IData fp = (IData) o;
			String perm = ValuesEmulator.getString(fp, "Permission");
			String role = ValuesEmulator.getString(fp, "Role");
			// A functional permission's name part is two encoded pieces, permission and role,
			// joined by "_", which decodeAssetName splits back into two parts. Its display name is
			// "permission - role".
			fps.add(entry(getAsset("functionalpermission", ValuesEmulator.getString(fp, "FunctionalPrivilageID"),
					Base64.encodeUTF8(perm) + "_" + Base64.encodeUTF8(role)), perm + " - " + role));
		}
		configs.addAll(ACDLConfigGenerator.createNonDependentConfigs(fps, "functionalpermission"));
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_FIELDDEF)) {
			ProfileFieldMetaData f = (ProfileFieldMetaData) o;
			// The group ID is passed on as text through String.valueOf.
			configs.add(ACDLConfigGenerator.createFieldDefConfig(f.getFieldID(), f.getFieldName(), String.valueOf(f.getGroupID())));
		}
		// Only BizDocType values are used; other objects under the document type key are skipped.
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_DOCTYPE))
			if (o instanceof BizDocType)
				configs.add(ACDLConfigGenerator.createDocTypeConfig((BizDocType) o));
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_PARTNER))
			configs.add(ACDLConfigGenerator.createPartnerConfig((Profile) o));
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_QUEUE)) {
			// Queues arrive as IData and are loaded into a new DeliveryQueue before their config
			// is made.
			DeliveryQueue q = new DeliveryQueue();
			q.setIData((IData) o);
			configs.add(ACDLConfigGenerator.createQueueConfig(q));
		}
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_PROCRULE))
			configs.add(ACDLConfigGenerator.createRuleConfig((RoutingRule) o));
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_TPA))
			configs.add(ACDLConfigGenerator.createTPAConfig((TPA) o));
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_DLS))
			configs.add(ACDLConfigGenerator.createDLSConfig((IData) o));
		for (Object o : values(data, ACDLConfigConstants.DATA_KEY_ARCHIVESCHEDULE))
			configs.add(ACDLConfigGenerator.createArchiveSvcsConfig((ScheduledArchivalService) o));
		return configs;
	}

	/** Adds the lookup entries (name to ID) under key that TN does not ship itself. */
	private static void plain(List<TNComponentConfig> configs, IData data, String key, String type) {
		// A missing key means there are no assets of that kind, and nothing is added.
		IData lookup = (IData) ValuesEmulator.get(data, key);
		if (lookup == null)
			return;
		Vector<IData> v = new Vector<IData>();
		IDataCursor c = lookup.getCursor();
		while (c.next()) {
			String id = String.valueOf(c.getValue());
			// Each ID is taken as the text of the lookup value, and entries that
			// filterNativeAssets flags are left out of the ACDL.
			if (!ACDLConfigGenerator.filterNativeAssets(type, id, c.getKey()))
				v.add(entry(getAsset(type, id, Base64.encodeUTF8(c.getKey())), c.getKey()));
		}
		c.destroy();
		configs.addAll(ACDLConfigGenerator.createNonDependentConfigs(v, type));
	}

	private static IData entry(String id, String name) {
		IData d = IDataFactory.create();
		ValuesEmulator.put(d, "id", id);
		ValuesEmulator.put(d, "name", name);
		return d;
	}

	/** The assets under key: the values of an IData, the elements of a list or array. */
	private static List<Object> values(IData data, String key) {
		// Any other type under the key, or a missing key, yields an empty list, so the loops in
		// createConfigs then run zero times.
		Object o = ValuesEmulator.get(data, key);
		List<Object> v = new ArrayList<Object>();
		if (o instanceof IData) {
			IDataCursor c = ((IData) o).getCursor();
			while (c.next())
				v.add(c.getValue());
			c.destroy();
		} else if (o instanceof List) {
			v.addAll((List<?>) o);
		} else if (o instanceof Object[]) {
			for (Object e : (Object[]) o)
				v.add(e);
		}
		return v;
	}
}
