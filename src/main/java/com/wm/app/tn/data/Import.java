/*
 * Installs a set of exported Trading Networks assets on this server, translating every ID they
 * refer to into the ID the same asset has here. installData creates one Import, checks the data's
 * major version, and loads the dependency names before calling install. install then runs one
 * importer per asset type in a fixed order, so that each importer can resolve references to assets
 * handled earlier through the shared ids map. Each importer follows the same steps: rewrite
 * references, apply any ACDL status, find the existing asset by name or ID, skip it unless force
 * is set, store it only when write is set, and report the outcome through done, error or msg.
 */
package com.wm.app.tn.data;

import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.wm.app.tn.acdl.ACDLConfigConstants;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.archive.ScheduledArchivingUtils;
import com.wm.app.tn.db.AssetMgmtOps;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.DLSOperations;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.FPOperations;
import com.wm.app.tn.db.Lookup;
import com.wm.app.tn.db.ProfileFldDefOps;
import com.wm.app.tn.db.ProfileIDOps;
import com.wm.app.tn.db.ProfileOps;
import com.wm.app.tn.db.QueueOperations;
import com.wm.app.tn.db.ScheduledArchivalOperations;
import com.wm.app.tn.db.SecurityOps;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.delivery.QueuingUtils;
import com.wm.app.tn.deployer.RepoToRuntimeUtil;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.ACDLGenerator;
import com.wm.app.tn.portal.ExportImport;
import com.wm.app.tn.profile.Contact;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.ExtendedProfileField;
import com.wm.app.tn.profile.ID;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.security.CertData;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNBuild;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

/**
 * Installs import data (as ExportImport exports it, or init.xml) into TN
 * through the asset stores. Assets are matched with those of this server by
 * name; the IDs they refer to are mapped to this server's IDs (through the
 * assets installed before them, else by ID, else by the names the data's
 * dependencies give). An existing asset is updated only with force. Each
 * asset yields an ImportMessage; the result holds them as "importMessages".
 */
public class Import {

	/**
	 * True only when dbop is set and sim is not. Every store call is guarded by it, so a dry run
	 * still performs all matching, mapping and messaging, and new assets are then mapped to their
	 * own IDs.
	 */
	private final boolean write;
	/**
	 * When false, skip turns every match with an existing asset into a warning instead of an
	 * update.
	 */
	private final boolean force;
	private final boolean replaceRules;
	/**
	 * When true, each message is also echoed to standard error.
	 */
	private final boolean print;
	/**
	 * Never null after construction, so acdl can loop over it without a check.
	 */
	private final List<AcdlAsset> acdlAssets;
	/**
	 * Collected in report order and returned as the same list object under "importMessages".
	 */
	private final List<ImportMessage> messages = new ArrayList<ImportMessage>();
	/** Asset type to (ID in the data to ID on this server). */
	private final Map<String, Map<String, String>> ids = new HashMap<String, Map<String, String>>();
	/** "type:id" to the encoded name the data's dependencies give. */
	private final Map<String, String> names = new HashMap<String, String>();

	private Import(boolean write, boolean force, String ruleImportOptions, boolean print, List<AcdlAsset> acdlAssets) {
		this.write = write;
		this.force = force;
		// Any ruleImportOptions value other than REPLACE_LIST, null included, selects the
		// one-by-one append mode.
		this.replaceRules = DataConstants.IMP_OPT_RULE_REPLACE_LIST.equals(ruleImportOptions);
		this.print = print;
		this.acdlAssets = acdlAssets == null ? Collections.<AcdlAsset>emptyList() : acdlAssets;
	}

	/** Installs the data; see the other installData. */
	public static IData installData(IData data, boolean dbop, boolean force, String ruleImportOptions, boolean print,
			boolean sim, IData version) throws Exception {
		// Passes no ACDL assets, so acdl finds no deploy-time properties and no status or
		// destination is changed.
		return installData(data, dbop, force, ruleImportOptions, print, sim, version, null);
	}

	/**
	 * Installs the assets of the data. Nothing is written unless dbop and not
	 * sim. ruleImportOptions REPLACE_LIST replaces the stored processing rules
	 * with those of the data; otherwise (APPEND_TO_LIST) they are added or
	 * updated one by one. version ("major", "minor") is the TN version the data
	 * comes from (its own "version" when null): data of a newer major version is
	 * refused. The deploy-time properties of the ACDL assets (statuses,
	 * partner destinations) are applied to the matching assets.
	 */
	public static IData installData(IData data, boolean dbop, boolean force, String ruleImportOptions, boolean print,
			boolean sim, IData version, List<AcdlAsset> acdlAssets) throws Exception {
		Import imp = new Import(dbop && !sim, force, ruleImportOptions, print, acdlAssets);
		// A refused version leaves exactly one error message and installs nothing.
		if (imp.checkVersion(data, version)) {
			// Must run before install, because resolve falls back to these names once the ID maps
			// and the ID lookups fail.
			imp.readNames((IData) ValuesEmulator.get(data, DataConstants.IMP_DATA_KEY_DEPENDENCY));
			imp.install(data);
		}
		IData out = IDataFactory.create();
		ValuesEmulator.put(out, "importMessages", imp.messages);
		return out;
	}

	/**
	 * The order is needed: lookup types and groups come before field definitions and profiles,
	 * because mapProfile resolves groups, contact types and external ID types. Attributes precede
	 * document types, and partners and document types precede rules, TPAs, DLS rules and archive
	 * schedules, which resolve them.
	 */
	private void install(IData data) throws Exception {
		// The last argument selects the LookupStore table in importLookups: 0 contact types, 1
		// external ID types, 2 binary types.
		importLookups((IData) ValuesEmulator.get(data, DataConstants.IMP_DATA_KEY_EXTIDTYP), DataConstants.IMPORT_TYPE_EXTIDTYP, 1);
		importLookups((IData) ValuesEmulator.get(data, DataConstants.IMP_DATA_KEY_CONTACTTYPE), DataConstants.IMPORT_TYPE_CONTACTTYPE, 0);
		importLookups((IData) ValuesEmulator.get(data, DataConstants.IMP_DATA_KEY_BINARYTYPE), DataConstants.IMPORT_TYPE_BINARYTYPE, 2);
		importFieldGroups((IData) ValuesEmulator.get(data, DataConstants.IMP_DATA_KEY_FIELDGROUP));
		importProfileGroups((IData) ValuesEmulator.get(data, DataConstants.IMP_DATA_KEY_PROFGROUP));
		importFieldDefs(list(data, DataConstants.IMP_DATA_KEY_FIELDDEF));
		importAttributes(values(data, DataConstants.IMP_DATA_KEY_DOCATTRIBUTE));
		importDocTypes(values(data, DataConstants.IMP_DATA_KEY_DOCTYPE));
		importProfiles(list(data, DataConstants.IMP_DATA_KEY_PARTNER));
		importExtendedFields(list(data, DataConstants.IMP_DATA_KEY_EXTENDEDFIELD));
		importSecurity(list(data, DataConstants.IMP_DATA_KEY_SECURITY));
		importQueues(values(data, DataConstants.IMP_DATA_KEY_QUEUE));
		importRules(list(data, DataConstants.IMP_DATA_KEY_PROCRULE));
		importTPAs(list(data, DataConstants.IMP_DATA_KEY_TPA));
		importDLS(list(data, DataConstants.IMP_DATA_KEY_DLS));
		importFPs(list(data, DataConstants.IMP_DATA_KEY_FP));
		importArchiveServices(list(data, DataConstants.IMP_DATA_KEY_ARCHIVESCHEDULE));
	}

	// ---( asset types )---

	/** External ID (kind 1), contact (0) and binary (2) types: description to code, the code kept. */
	private void importLookups(IData lookups, String type, int kind) throws Exception {
		if (lookups == null)
			return;
		// Maps each description on this server to its code; the imported cursor gives description
		// as key and code as value.
		Hashtable byDesc = kind == 0 ? LookupStore.getContactTypes() : kind == 1 ? LookupStore.getExternalIDTypes()
				: LookupStore.getBinaryTypes();
		IDataCursor c = lookups.getCursor();
		while (c.next()) {
			String desc = c.getKey();
			String code = String.valueOf(c.getValue());
			try {
				Object have = byDesc.get(desc);
				// The same description exists here, so the imported code is mapped to this
				// server's code and nothing is written.
				if (have != null) {
					map(type, code, have.toString());
					msg(DataConstants.IMPORT_MSG_MESSAGE, type, code, desc, SystemLog2.clientFormat(2, 1160));
				} else if (byDesc.containsValue(Integer.valueOf(code))) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, code, desc, SystemLog2.clientFormat(0, 2185, code, desc));
				} else {
					// A new type keeps its imported code; done then maps the code to itself.
					if (write)
						Lookup.addLookupType(kind, Integer.valueOf(code), desc);
					done(false, type, code, desc);
				}
			} catch (Throwable t) {
				error(type, code, desc, t);
			}
		}
		c.destroy();
		// The cache is refreshed after the loop even in a dry run, so later exists and resolve
		// calls see any added types.
		if (kind == 0)
			LookupStore.forceContactTypeRefresh();
		else if (kind == 1)
			LookupStore.forceIDTypeRefresh();
		else
			LookupStore.forceBinaryTypeRefresh();
	}

	/** Profile field groups: name to ID; a new group gets a new ID. */
	private void importFieldGroups(IData groups) throws Exception {
		if (groups == null)
			return;
		String type = DataConstants.IMPORT_TYPE_FIELDGROUP;
		// Maps field group name to ID on this server.
		Hashtable have = LookupStore.getFieldGroups();
		IDataCursor c = groups.getCursor();
		while (c.next()) {
			String id = String.valueOf(c.getValue());
			try {
				if (have.get(c.getKey()) != null) {
					map(type, id, have.get(c.getKey()).toString());
					msg(DataConstants.IMPORT_MSG_MESSAGE, type, id, c.getKey(), SystemLog2.clientFormat(2, 1160));
				} else {
					// In write mode the store assigns the ID. For example, data group 7 added here
					// as 12 gives ids[FIELDGROUP]["7"] = "12", so field definitions of group 7 are
					// moved to 12. done leaves that mapping alone because the key is already
					// present.
					map(type, id, write ? String.valueOf(LookupStore.addFieldGroup(c.getKey())) : id);
					done(false, type, id, c.getKey());
				}
			} catch (Throwable t) {
				error(type, id, c.getKey(), t);
			}
		}
		c.destroy();
	}

	/** Profile groups: name to ID; the ID is kept unless this server uses it already. */
	private void importProfileGroups(IData groups) throws Exception {
		if (groups == null)
			return;
		String type = DataConstants.IMPORT_TYPE_PROFGROUP;
		IDataCursor c = groups.getCursor();
		while (c.next()) {
			String id = String.valueOf(c.getValue());
			try {
				String have = LookupStore.getProfileGroupId(c.getKey());
				if (have != null) {
					map(type, id, have);
					msg(DataConstants.IMPORT_MSG_MESSAGE, type, id, c.getKey(), SystemLog2.clientFormat(2, 1160));
				} else {
					// The imported ID is passed only when no group here already has it; otherwise
					// null is passed instead.
					map(type, id, write ? Lookup.addProfileGroup(LookupStore.getProfileGroupName(id) == null ? id : null, c.getKey()) : id);
					// Refreshing lets later entries in this loop, and later exists checks, see the
					// group just added.
					LookupStore.forceProfileGroupRefresh();
					done(false, type, id, c.getKey());
				}
			} catch (Throwable t) {
				error(type, id, c.getKey(), t);
			}
		}
		c.destroy();
	}

	/** Extended profile field definitions (standard ones are TN's own and skipped). */
	private void importFieldDefs(List<Object> defs) {
		String type = DataConstants.IMPORT_TYPE_FIELDDEF;
		for (Object o : defs) {
			ProfileFieldMetaData f = (ProfileFieldMetaData) o;
			// Standard fields are skipped without any message.
			if (!f.isExtended())
				continue;
			try {
				// The group is resolved through the field group mappings made earlier; a missing
				// group is an error and the definition is not installed.
				String group = resolve(DataConstants.IMPORT_TYPE_FIELDGROUP, String.valueOf(f.getGroupID()));
				if (group == null) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, f.getFieldID(), f.getFieldName(),
							SystemLog2.clientFormat(3, 4303, f.getFieldName(), String.valueOf(f.getGroupID())));
					continue;
				}
				// The resolved group ID must fit in a short, or the parse throws and the entry is
				// reported through error.
				f.setGroupID(Short.parseShort(group));
				// An existing definition is matched by field name within the resolved group.
				ProfileFieldMetaData have = ProfileFldDefOps.getFldDefinition(f.getFieldName(), group);
				if (have != null) {
					map(type, f.getFieldID(), have.getFieldID());
					// Same name but a different ID: only a warning is issued, even with force. The
					// mapping to the existing ID still stands, so extended field values are
					// directed to it.
					if (!have.getFieldID().equals(f.getFieldID())) {
						msg(DataConstants.IMPORT_MSG_WARNING, type, f.getFieldID(), f.getFieldName(),
								SystemLog2.clientFormat(0, 2184, f.getFieldName()));
						continue;
					}
					if (skip(type, f.getFieldID(), f.getFieldName()))
						continue;
					if (write)
						ProfileDictionary.getProfileDictionary(false).updateFieldDefinition(f);
				} else if (write) {
					ProfileDictionary.getProfileDictionary(false).addExtendedFieldDefinition(f);
				}
				done(have != null, type, f.getFieldID(), f.getFieldName());
			} catch (Throwable t) {
				error(type, f.getFieldID(), f.getFieldName(), t);
			}
		}
	}

	/**
	 * Document attributes matched by name. An ACDL status sets the deleted flag: the disabled
	 * value marks the attribute deleted, any other value clears the flag, and no value leaves it
	 * unchanged.
	 */
	private void importAttributes(List<Object> attributes) {
		String type = DataConstants.IMPORT_TYPE_DOCATTRIBUTE;
		for (Object o : attributes) {
			BizDocAttribute a = (BizDocAttribute) o;
			try {
				String status = acdl(type, a.getId()).get(ACDLConfigConstants.VAR_DOCATTR_STATUS);
				if (status != null)
					a.setDeleted(ACDLConfigConstants.VAR_DISABLED.equals(status));
				BizDocAttribute have = BizDocAttributeStore.getByName(a.getName(), true);
				if (have != null) {
					map(type, a.getId(), have.getId());
					if (skip(type, a.getId(), a.getName()))
						continue;
					// The stored attribute's ID replaces the imported one so the update targets
					// the existing row; from here on, done reports this server's ID.
					a.setId(have.getId());
					if (write)
						BizDocAttributeStore.update(a);
				} else if (write) {
					BizDocAttributeStore.insert(a);
				}
				done(have != null, type, a.getId(), a.getName());
			} catch (Throwable t) {
				error(type, a.getId(), a.getName(), t);
			}
		}
	}

	/** Document types; the attributes they extract are mapped to this server's attributes by name. */
	private void importDocTypes(List<Object> types) {
		String type = DataConstants.IMPORT_TYPE_DOCTYPE;
		for (Object o : types) {
			// Entries that are not BizDocType objects are reported as errors under the ID and name
			// DataUtil.idName extracts.
			if (!(o instanceof BizDocType)) {
				String[] idName = DataUtil.idName(null, o);
				msg(DataConstants.IMPORT_MSG_ERROR, type, idName[0], idName[1], SystemLog2.clientFormat(0, 2308));
				continue;
			}
			BizDocType t = (BizDocType) o;
			try {
				IData[] attributes = (IData[]) t.get("Attributes");
				boolean ok = true;
				// The loop stops at the first attribute that cannot be resolved. Attributes that
				// resolve to a different ID each produce a warning.
				for (int i = 0; ok && attributes != null && i < attributes.length; i++) {
					String id = ValuesEmulator.getString(attributes[i], "AttributeID");
					String name = ValuesEmulator.getString(attributes[i], "AttributeName");
					String to = resolve(DataConstants.IMPORT_TYPE_DOCATTRIBUTE, id);
					if (to == null) {
						msg(DataConstants.IMPORT_MSG_ERROR, type, t.getId(), t.getName(), SystemLog2.clientFormat(2, 1073, t.getName(), name));
						ok = false;
					} else if (!to.equals(id)) {
						msg(DataConstants.IMPORT_MSG_WARNING, type, t.getId(), t.getName(),
								SystemLog2.clientFormat(2, 1074, t.getName(), name, id, to));
						// The extraction entry is rewritten in place, so the stored type refers to
						// this server's attribute.
						ValuesEmulator.put(attributes[i], "AttributeID", to);
					}
				}
				// A type with an unresolved attribute is neither installed nor mapped. Later
				// references to it then rely on resolve's ID and name fallbacks.
				if (!ok)
					continue;
				String status = acdl(type, t.getId()).get(ACDLConfigConstants.VAR_DOCTYPE_STATUS);
				if (status != null)
					t.setDeleted(ACDLConfigConstants.VAR_DISABLED.equals(status));
				// An existing type is matched by name.
				BizDocType have = BizDocTypeStore.getByName(t.getName(), true, true);
				if (have != null) {
					map(type, t.getId(), have.getId());
					if (skip(type, t.getId(), t.getName()))
						continue;
					t.setId(have.getId());
					if (write)
						BizDocTypeStore.update(t);
				} else if (write) {
					BizDocTypeStore.insert(t, null);
				}
				done(have != null, type, t.getId(), t.getName());
			} catch (Throwable x) {
				error(type, t.getId(), t.getName(), x);
			}
		}
	}

	/** Partner profiles with their contacts, destinations, external IDs and profile groups. */
	private void importProfiles(List<Object> profiles) {
		String type = DataConstants.IMPORT_TYPE_PARTNER;
		// This server's own profile ID, or null when it has none yet. It is updated below when the
		// own profile is added in this run.
		String myID = ProfileStore.getMyID();
		List<Object> ordered = new ArrayList<Object>();
		for (Object o : profiles) // our own profile first: the partners need it
			ordered.add(((Profile) o).getCorporation().isSelf() ? 0 : ordered.size(), o);
		for (Object o : ordered) {
			Profile p = (Profile) o;
			Corporation corp = p.getCorporation();
			String id = corp.getPartnerID();
			String name = corp.getDisplayName();
			try {
				// A profile whose groups, contact types or external ID types cannot be resolved
				// has already been reported and is skipped.
				if (!mapProfile(p, name))
					continue;
				applyPartnerProperties(p, acdl(type, id));
				// For the own profile, the match is this server's own ID. For a partner, it is the
				// same ID if that profile exists here, otherwise the profile with the same
				// corporation and org unit names.
				String have = corp.isSelf() ? myID : ProfileStore.getProfileSummary(id) != null ? id
						: ProfileOps.getProfileIdFromName(corp.getCorporationName(), corp.getOrgUnitName());
				// An own profile with a different ID than the existing own profile is refused.
				if (corp.isSelf() && have != null && !have.equals(id)) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 4029, name, id));
					continue;
				}
				// An existing own profile is replaced only with force; this error is issued
				// instead of skip's warning.
				if (corp.isSelf() && have != null && !force) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 4297, name, id));
					continue;
				}
				// A partner cannot be installed while this server has no own profile, except the
				// unknown partner ID. Processing the own profile first lets one in the same data
				// satisfy this check.
				if (!corp.isSelf() && myID == null && !TPA.PARTNERID_UNKNOWN.equals(id)) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 4290));
					continue;
				}
				if (have != null) {
					map(type, id, have);
					if (skip(type, id, name))
						continue;
					corp.setPartnerID(have);
					// Only external IDs that are neither stored for any profile nor already listed
					// for this profile are kept for the update.
					Vector newIDs = new Vector();
					for (Enumeration e = p.getExternalIDs(); e.hasMoreElements();) {
						ID extID = (ID) e.nextElement();
						if (ProfileIDOps.getInternalID(extID.getExternalID(), extID.getIDType()) == null // stored, not cached
								&& !ArrayUtils.contains(ProfileIDOps.getExternalIDs(have, extID.getIDType()), extID.getExternalID())) // kept when deleted
							newIDs.add(extID);
					}
					p.setExternalIDs(newIDs);
					if (write && ProfileStore.getProfileSummary(have).isDeleted()) // coming back: held to the partner limit, as a new one
						ProfileStore.validateMaxAllowedPartners(p);
					// When no new external IDs remain, the stored profile's corporation and
					// destinations are updated. The ACDL properties are applied again to the
					// stored profile because its own destinations, not the imported ones, are
					// saved.
					if (write && newIDs.isEmpty()) { // a live or safe-deleted profile keeps its IDs; a removed one has none left
						ProfileStore.updateCorporation(corp);
						Profile live = ProfileStore.getProfile(have);
						applyPartnerProperties(live, acdl(type, id));
						if (!live.getDestinationVector().isEmpty())
							ProfileStore.updateDestinations(live.getDestinationVector());
					} else if (write) {
						ProfileStore.updateDeletedProfile(p, null);
					}
				} else {
					// A dry run maps the partner to its imported ID.
					String newID = write ? ProfileStore.addProfile(p) : id;
					map(type, id, newID);
					// Later partners in the list then pass the own-profile check.
					if (corp.isSelf())
						myID = newID;
				}
				done(have != null, type, id, name);
			} catch (Throwable t) {
				error(type, id, name, t);
			}
		}
	}

	/** Maps the profile groups, contact types and external ID types of a profile; false when one is missing. */
	private boolean mapProfile(Profile p, String name) throws Exception {
		String type = DataConstants.IMPORT_TYPE_PARTNER;
		String id = p.getCorporation().getPartnerID();
		Vector groups = p.getProfileGroupVector();
		// Group IDs are rewritten in the vector and written back as an array. The first unresolved
		// group, contact type or external ID type ends the mapping with false.
		for (int i = 0; groups != null && i < groups.size(); i++) {
			String to = resolve(DataConstants.IMPORT_TYPE_PROFGROUP, (String) groups.elementAt(i));
			if (to == null) {
				msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 4306, name, groups.elementAt(i)));
				return false;
			}
			groups.setElementAt(to, i);
		}
		if (groups != null)
			p.setProfileGroups((String[]) groups.toArray(new String[0]));
		for (Enumeration e = p.getContacts(); e.hasMoreElements();) {
			Contact contact = (Contact) e.nextElement();
			String to = resolve(DataConstants.IMPORT_TYPE_CONTACTTYPE, String.valueOf(contact.getType()));
			if (to == null) {
				msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 4304, name, String.valueOf(contact.getType())));
				return false;
			}
			// The mapped contact type must fit in a short.
			contact.setType(Short.parseShort(to));
		}
		for (Enumeration e = p.getExternalIDs(); e.hasMoreElements();) {
			ID extID = (ID) e.nextElement();
			String to = resolve(DataConstants.IMPORT_TYPE_EXTIDTYP, String.valueOf(extID.getIDType()));
			if (to == null) {
				msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 4305, name, String.valueOf(extID.getIDType())));
				return false;
			}
			extID.setIDType(Integer.parseInt(to));
		}
		return true;
	}

	/** The ACDL status and destination (host, port, user, password) properties of a partner. */
	private void applyPartnerProperties(Profile p, Map<String, String> props) {
		String status = props.get(ACDLConfigConstants.VAR_PARTNER_STATUS);
		if (status != null)
			p.getCorporation().setStatus(ACDLConfigConstants.VAR_ACTIVE.equals(status) ? "Active" : "Inactive");
		for (Enumeration e = p.getDestinations(); e.hasMoreElements();) {
			Destination d = (Destination) e.nextElement();
			String protocol = d.getProtocol();
			// The property key prefix for HTTP, HTTPS, FTP, FTPS and SFTP (any case) is "Primary "
			// or "Secondary " followed by the upper-cased protocol; any other protocol is used as
			// it is. For example, a primary "https" destination reads "Primary HTTPS" + OP_COLON +
			// "Host".
			String dest = protocol.matches("(?i)HTTPS?|FTPS?|SFTP") ? (d.isPrimary() ? "Primary " : "Secondary ")
					+ protocol.toUpperCase() : protocol;
			String v;
			// Absent or empty values leave the destination field unchanged.
			if (notEmpty(v = props.get(dest + DataConstants.OP_COLON + "Host")))
				d.setHost(v);
			if (notEmpty(v = props.get(dest + DataConstants.OP_COLON + "Port")))
				d.setPort(v);
			if (notEmpty(v = props.get(dest + DataConstants.OP_COLON + "User Name")))
				d.setUser(v);
			if (notEmpty(v = props.get(dest + DataConstants.OP_COLON + "Password")))
				d.setPassword(v);
		}
	}

	/** Values of extended profile fields of partners. */
	private void importExtendedFields(List<Object> fields) {
		String type = DataConstants.IMPORT_TYPE_EXTENDEDFIELD;
		for (Object o : fields) {
			ExtendedProfileField f = (ExtendedProfileField) o;
			ProfileFieldMetaData md = f.getMetaData();
			try {
				// Both references are resolved, but only the first missing one is reported, the
				// partner before the field.
				String partner = resolve(DataConstants.IMPORT_TYPE_PARTNER, f.getPartnerID());
				String field = resolve(DataConstants.IMPORT_TYPE_FIELDDEF, md.getFieldID());
				if (partner == null)
					msg(DataConstants.IMPORT_MSG_ERROR, type, md.getFieldID(), f.getName(),
							SystemLog2.clientFormat(3, 4252, f.getName(), f.getPartnerID()));
				else if (field == null)
					msg(DataConstants.IMPORT_MSG_ERROR, type, md.getFieldID(), f.getName(),
							SystemLog2.clientFormat(3, 4253, f.getName(), md.getFieldID()));
				if (partner == null || field == null)
					continue;
				f.setPartnerID(partner);
				md.setFieldID(field);
				if (write)
					ProfileStore.updateExtendedFields(partner, new Vector<Object>(Collections.singletonList(f)));
				// Always reported as an update, and done then adds no mapping.
				done(true, type, field, f.getName());
			} catch (Throwable t) {
				error(type, md.getFieldID(), f.getName(), t);
			}
		}
	}

	/** Certificate data of partners. */
	private void importSecurity(List<Object> certs) {
		String type = DataConstants.IMPORT_TYPE_SECURITY;
		for (Object o : certs) {
			CertData d = (CertData) o;
			String id = d.getCertificateID();
			try {
				String owner = resolve(DataConstants.IMPORT_TYPE_PARTNER, d.getOwnerID());
				// The partner ID is optional; when absent, null is kept and written back.
				String partner = d.getPartnerID() == null ? null : resolve(DataConstants.IMPORT_TYPE_PARTNER, d.getPartnerID());
				if (owner == null)
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, d.getUsage(), SystemLog2.clientFormat(6, 1194, d.getOwnerID()));
				else if (d.getPartnerID() != null && partner == null)
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, d.getUsage(),
							SystemLog2.clientFormat(6, 1196, d.getOwnerID(), d.getPartnerID()));
				if (owner == null || (d.getPartnerID() != null && partner == null))
					continue;
				d.setOwnerID(owner);
				d.setPartnerID(partner);
				// Matched by certificate ID; a certificate without an ID is always inserted.
				boolean have = id != null && SecurityOps.getCertificateDataByCertID(id) != null;
				if (have && skip(type, id, d.getUsage()))
					continue;
				if (write && have) {
					SecurityOps.updateCertificateData(d);
				} else if (write) {
					// Insert takes an explicit connection, released in finally even when the
					// insert throws.
					Connection conn = Datastore.getConnection();
					try {
						SecurityOps.insertCertificateData(conn, d, true);
					} finally {
						Datastore.releaseConnection(conn);
					}
				}
				done(have, type, id, d.getUsage());
			} catch (Throwable t) {
				error(type, id, d.getUsage(), t);
			}
		}
	}

	/** Delivery queues; a private queue is named by its partner's ID on this server. */
	private void importQueues(List<Object> queues) {
		String type = DataConstants.IMPORT_TYPE_QUEUE;
		for (Object o : queues) {
			DeliveryQueue q = new DeliveryQueue();
			q.setIData((IData) o);
			String name = q.getQueueName();
			try {
				// A private queue is named by a partner ID. It is resolved through the partner
				// mappings first, then by the partner display name.
				if (DeliveryQueue.TYPE_PRIVATE.equalsIgnoreCase(q.getQueueType())) {
					String partner = resolve(DataConstants.IMPORT_TYPE_PARTNER, name);
					ProfileSummary byName = partner == null && q.getPartnerDisplayName() != null
							? ProfileStore.getProfileSummaryByName(q.getPartnerDisplayName()) : null;
					if (byName != null)
						partner = byName.getProfileID();
					if (partner == null) {
						msg(DataConstants.IMPORT_MSG_ERROR, type, name, name, SystemLog2.clientFormat(5, 3067, name, q.getPartnerDisplayName()));
						continue;
					}
					q.setQueueName(partner);
				}
				// ACDL queue assets are keyed by the UTF-8 Base64 form of the queue name taken
				// from the data, not the renamed one.
				String status = acdl(type, Base64.encodeUTF8(name)).get(ACDLConfigConstants.VAR_QUEUE_STATUS);
				if (status != null)
					q.setState(status);
				// Existence is checked under the name the queue has on this server.
				boolean have = QueueOperations.selectByName(q.getQueueName()) != null;
				if (have && skip(type, name, name))
					continue;
				if (write) {
					if (have)
						QueueOperations.update(q);
					else
						QueueOperations.insert(q);
					// A queue that is not disabled is scheduled, or rescheduled if it already has
					// a schedule.
					if (!q.isDisabled())
						QueuingUtils.scheduleDelivery(q, QueuingUtils.scheduled(q.getQueueName()) ? QueuingUtils.RESCHEDULE
								: QueuingUtils.SCHEDULE);
				}
				// The mapping is keyed by the imported name and points to the name on this server.
				map(type, name, q.getQueueName());
				done(have, type, name, name);
			} catch (Throwable t) {
				error(type, name, name, t);
			}
		}
	}

	/** Processing rules, added or updated one by one, or replacing the stored list (REPLACE_LIST). */
	private void importRules(List<Object> rules) throws Exception {
		String type = DataConstants.IMPORT_TYPE_PROCRULE;
		// Collects the rules for REPLACE_LIST mode only.
		RoutingRuleList list = new RoutingRuleList();
		boolean allMapped = true;
		for (Object o : rules) {
			RoutingRule r = (RoutingRule) o;
			try {
				// A rule that cannot be mapped clears allMapped, which also blocks the whole list
				// replacement.
				if (!mapRule(r)) {
					allMapped = false;
					continue;
				}
				String status = acdl(type, r.getID()).get(ACDLConfigConstants.VAR_PROCRULE_STATUS);
				if (status != null)
					r.setDisabled(ACDLConfigConstants.VAR_DISABLED.equals(status));
				if (replaceRules) {
					// The index is the position in the data, so the first rule gets 0, the next 1,
					// and so on.
					r.setIndex(list.size());
					list.add(r);
					continue;
				}
				RoutingRule have = ExportImport.getRuleByName(r.getName());
				if (have != null) {
					map(type, r.getID(), have.getID());
					if (skip(type, r.getID(), r.getName()))
						continue;
					// The updated rule keeps the stored ID and index, so updating does not change
					// the rule order.
					r.setID(have.getID());
					r.setIndex(have.getIndex());
					if (write)
						RoutingRuleStore.update(r);
				} else if (write) {
					RoutingRuleStore.add(r, null);
				}
				done(have != null, type, r.getID(), r.getName());
			} catch (Throwable t) {
				allMapped = false;
				error(type, r.getID(), r.getName(), t);
			}
		}
		// The stored list is replaced only if every rule mapped without error and the list is not
		// empty. Otherwise nothing is saved, and the collected rules get no messages.
		if (!replaceRules || list.isEmpty() || !allMapped)
			return;
		try {
			if (write)
				RoutingRuleStore.save(list);
			// Each replaced rule is reported as an insert and mapped to its own ID.
			for (RoutingRule r : list)
				done(false, type, r.getID(), r.getName());
			msg(DataConstants.IMPORT_MSG_MESSAGE, type, null, null, SystemLog2.clientFormat(2, 1162));
		} catch (Throwable t) {
			error(type, null, null, t);
		}
	}

	/** Maps the partners, groups, document types and attributes of a rule; false when a partner or type is missing. */
	private boolean mapRule(RoutingRule r) throws Exception {
		String type = DataConstants.IMPORT_TYPE_PROCRULE;
		String[][] partners = { r.getSender(), r.getReceiver() };
		// Senders are handled when k is 0 and receivers when k is 1. k selects the message code,
		// and the first missing partner ends the mapping.
		for (int k = 0; k < 2; k++) {
			for (int i = 0; partners[k] != null && i < partners[k].length; i++) {
				String to = resolve(DataConstants.IMPORT_TYPE_PARTNER, partners[k][i]);
				if (to == null) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, r.getID(), r.getName(),
							SystemLog2.clientFormat(2, k == 0 ? 1075 : 1076, r.getName(), partners[k][i]));
					return false;
				}
				// A warning is issued only when the ID changed and a profile summary exists for
				// the new ID.
				ProfileSummary s = to.equals(partners[k][i]) ? null : ProfileStore.getProfileSummary(to);
				if (s != null)
					msg(DataConstants.IMPORT_MSG_WARNING, type, r.getID(), r.getName(),
							SystemLog2.clientFormat(2, k == 0 ? 1078 : 1079, r.getName(), s.getDisplayName(), partners[k][i], to));
				partners[k][i] = to;
			}
		}
		String[] types = r.getMessageType();
		for (int i = 0; types != null && i < types.length; i++) {
			String to = resolve(DataConstants.IMPORT_TYPE_DOCTYPE, types[i]);
			if (to == null) {
				msg(DataConstants.IMPORT_MSG_ERROR, type, r.getID(), r.getName(), SystemLog2.clientFormat(2, 1077, r.getName(), types[i]));
				return false;
			}
			types[i] = to;
		}
		// Groups and attribute conditions are mapped where possible; unresolved ones keep their
		// imported value and never fail the rule.
		for (String[] groups : new String[][] { r.getSenderGroups(), r.getReceiverGroups() })
			for (int i = 0; groups != null && i < groups.length; i++)
				groups[i] = orSame(resolve(DataConstants.IMPORT_TYPE_PROFGROUP, groups[i]), groups[i]);
		String[][] conds = r.getAttribConditions();
		for (int i = 0; conds != null && i < conds.length; i++)
			conds[i][0] = orSame(resolve(DataConstants.IMPORT_TYPE_DOCATTRIBUTE, conds[i][0]), conds[i][0]);
		return true;
	}

	/** Trading partner agreements, matched by sender, receiver and agreement ID. */
	private void importTPAs(List<Object> tpas) {
		String type = DataConstants.IMPORT_TYPE_TPA;
		for (Object o : tpas) {
			TPA tpa = (TPA) o;
			String id = tpa.getTPAID();
			String name = tpa.getAgreementID();
			try {
				String sender = resolve(DataConstants.IMPORT_TYPE_PARTNER, tpa.getSenderID());
				String receiver = resolve(DataConstants.IMPORT_TYPE_PARTNER, tpa.getReceiverID());
				// Sender and receiver are checked separately, so both errors or warnings can be
				// reported before the TPA is skipped.
				if (sender == null)
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 6044, tpa.getSenderDisplayName()));
				else if (!sender.equals(tpa.getSenderID()))
					msg(DataConstants.IMPORT_MSG_WARNING, type, id, name,
							SystemLog2.clientFormat(3, 6046, tpa.getSenderDisplayName(), tpa.getSenderID(), sender));
				if (receiver == null)
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(3, 6045, tpa.getReceiverDisplayName()));
				else if (!receiver.equals(tpa.getReceiverID()))
					msg(DataConstants.IMPORT_MSG_WARNING, type, id, name,
							SystemLog2.clientFormat(3, 6047, tpa.getReceiverDisplayName(), tpa.getReceiverID(), receiver));
				if (sender == null || receiver == null)
					continue;
				tpa.setSenderID(sender);
				tpa.setReceiverID(receiver);
				String status = acdl(type, id).get(ACDLConfigConstants.VAR_TPA_STATUS);
				if (status != null)
					tpa.setStatus(status);
				// Matched by the resolved sender, the resolved receiver and the agreement ID.
				TPA have = TPAStore.current().getTPA(sender, receiver, name);
				if (have != null) {
					map(type, id, have.getTPAID());
					if (skip(type, id, name))
						continue;
					// storeTPA both inserts and updates; carrying over the existing TPA ID makes
					// it update that agreement.
					tpa.setTPAID(have.getTPAID());
				}
				if (write)
					TPAStore.current().storeTPA(tpa);
				done(have != null, type, id, name);
			} catch (Throwable t) {
				error(type, id, name, t);
			}
		}
	}

	/** Data-level security rules, matched by name; an existing rule is replaced (with force). */
	private void importDLS(List<Object> rules) {
		String type = DataConstants.IMPORT_TYPE_DLS;
		for (Object o : rules) {
			IData rule = (IData) o;
			String id = ValuesEmulator.getString(rule, "RuleID");
			String name = ValuesEmulator.getString(rule, "RuleName");
			try {
				// Document types are checked only if all partners resolved. The error names the
				// first missing reference as "type id".
				String missing = mapAll(rule, "Partners", DataConstants.IMPORT_TYPE_PARTNER);
				if (missing == null)
					missing = mapAll(rule, "DocTypes", DataConstants.IMPORT_TYPE_DOCTYPE);
				if (missing != null) {
					msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(0, 2305, missing));
					continue;
				}
				String have = DLSOperations.getRuleID(name);
				if (have != null) {
					map(type, id, have);
					if (skip(type, id, name))
						continue;
					ValuesEmulator.put(rule, "RuleID", have);
				}
				if (write) {
					// An existing rule is deleted and inserted again under its own ID, which was
					// set in RuleID above.
					if (have != null)
						DLSOperations.deleteRules(new String[] { have }, new TreeSet());
					AssetMgmtOps.insertDLSRule(rule);
				}
				done(have != null, type, id, name);
			} catch (Throwable t) {
				error(type, id, name, t);
			}
		}
	}

	/** Maps the IDs of the String[] under key; returns the first one that is missing, else null. */
	private String mapAll(IData rule, String key, String type) throws Exception {
		// The array is rewritten in place; elements before a missing one are already translated
		// when null is not returned.
		String[] a = (String[]) ValuesEmulator.get(rule, key);
		for (int i = 0; a != null && i < a.length; i++) {
			String to = resolve(type, a[i]);
			if (to == null)
				return type + " " + a[i];
			a[i] = to;
		}
		return null;
	}

	/** Functional permissions (a permission granted to a role). */
	private void importFPs(List<Object> fps) {
		String type = DataConstants.IMPORT_TYPE_FP;
		for (Object o : fps) {
			IData fp = (IData) o;
			String id = ValuesEmulator.getString(fp, "FunctionalPrivilageID");
			String perm = ValuesEmulator.getString(fp, "Permission");
			String role = ValuesEmulator.getString(fp, "Role");
			try {
				IData[] have = FPOperations.queryRolePermissions(new String[] { role }, new String[] { perm });
				boolean exists = false;
				// The query result is scanned for a row whose permission and role both match
				// exactly.
				for (int i = 0; have != null && i < have.length; i++)
					exists |= perm.equals(ValuesEmulator.getString(have[i], "Permission"))
							&& role.equals(ValuesEmulator.getString(have[i], "Role"));
				// An existing grant produces only a message; force is not consulted.
				if (exists) {
					msg(DataConstants.IMPORT_MSG_MESSAGE, type, id, perm, SystemLog2.clientFormat(2, 1160));
					continue;
				}
				if (write) {
					IData modify = IDataFactory.create();
					ValuesEmulator.put(modify, "Add", new IData[] { fp });
					FPOperations.modify(modify, "Asset Deployment");
					// Errors are read from the "output" entry that modify leaves in the input
					// IData; only the first error is reported.
					String[] errors = (String[]) ValuesEmulator.get((IData) ValuesEmulator.get(modify, "output"), "errorMessages");
					if (errors != null && errors.length > 0) {
						msg(DataConstants.IMPORT_MSG_ERROR, type, id, perm, errors[0]);
						continue;
					}
				}
				// Reported as an insert even in a dry run, which also maps the ID to itself.
				done(false, type, id, perm);
			} catch (Throwable t) {
				error(type, id, perm, t);
			}
		}
	}

	/** Scheduled archival services, matched by name. */
	private void importArchiveServices(List<Object> services) {
		String type = DataConstants.IMPORT_TYPE_ARCHIVESCHEDULE;
		for (Object o : services) {
			ScheduledArchivalService a = (ScheduledArchivalService) o;
			String name = a.getName();
			try {
				String sender = a.getSenderID() == null ? null : resolve(DataConstants.IMPORT_TYPE_PARTNER, a.getSenderID());
				String receiver = a.getReceiverID() == null ? null : resolve(DataConstants.IMPORT_TYPE_PARTNER, a.getReceiverID());
				String docType = a.getDocTypeID() == null ? null : resolve(DataConstants.IMPORT_TYPE_DOCTYPE, a.getDocTypeID());
				// The non-short-circuit | runs all three checks, so each missing or remapped
				// reference is reported before the service is skipped.
				if (!checkMapped(type, name, a.getSenderID(), sender, 6050, 6052)
						| !checkMapped(type, name, a.getReceiverID(), receiver, 6051, 6053)
						| !checkMapped(type, name, a.getDocTypeID(), docType, 6054, 6055))
					continue;
				a.setSenderID(sender);
				a.setReceiverID(receiver);
				a.setDocTypeID(docType);
				String status = acdl(type, Base64.encodeUTF8(name)).get(ACDLConfigConstants.VAR_ARCHSERV_STATUS);
				if (status != null)
					a.setState(status);
				boolean have = ScheduledArchivalOperations.selectByName(name) != null;
				if (have && skip(type, name, name))
					continue;
				if (write) {
					if (have)
						ScheduledArchivalOperations.update(a);
					else
						ScheduledArchivalOperations.insert(a);
					// Only an "enabled" service is scheduled. The mode is 1 when it already has a
					// schedule, otherwise 0.
					if ("enabled".equals(a.getState()))
						ScheduledArchivingUtils.scheduleArchivalSvc(a, ScheduledArchivingUtils.scheduled(name) ? 1 : 0);
				}
				done(have, type, name, name);
			} catch (Throwable t) {
				error(type, name, name, t);
			}
		}
	}

	/** Reports a reference of an archive schedule that is missing (error) or mapped (warning); false when missing. */
	private boolean checkMapped(String type, String name, String from, String to, int missingCode, int mappedCode) {
		// An absent reference is accepted. For example, a null sender yields no message and true;
		// sender "A" resolved to "B" yields a warning and true; "A" unresolved yields an error and
		// false.
		if (from != null && to == null)
			msg(DataConstants.IMPORT_MSG_ERROR, type, name, name, SystemLog2.clientFormat(3, missingCode, from));
		else if (from != null && !to.equals(from))
			msg(DataConstants.IMPORT_MSG_WARNING, type, name, name, SystemLog2.clientFormat(3, mappedCode, name, from, to));
		return from == null || to != null;
	}

	// ---( IDs, versions, ACDL, messages )---

	/** Refuses data of a newer major TN version than this one. */
	private boolean checkVersion(IData data, IData version) {
		// The caller's version takes precedence. Otherwise the data's "version" rows of key and
		// value pairs are searched for "major".
		String major = version == null ? null : ValuesEmulator.getString(version, "major");
		Object[][] dataVersion = (Object[][]) ValuesEmulator.get(data, "version");
		for (int i = 0; major == null && dataVersion != null && i < dataVersion.length; i++)
			if ("major".equals(dataVersion[i][0]))
				major = String.valueOf(dataVersion[i][1]);
		// This server's major version is the text before the first dot of the build version.
		String mine = TNBuild.getVersion().split("\\.")[0];
		// A missing or non-numeric major version is accepted. For example, data major "11" on a
		// server "10.15" compares 11 with 10 and is refused.
		if (major == null || !major.trim().matches("\\d+") || Integer.parseInt(major.trim()) <= Integer.parseInt(mine))
			return true;
		msg(DataConstants.IMPORT_MSG_ERROR, null, null, null, "The import data comes from Trading Networks version "
				+ major + ", newer than this version " + TNBuild.getVersion() + ".");
		return false;
	}

	/** Collects the encoded names of the assets the data's dependencies name. */
	private void readNames(IData depends) {
		if (depends == null)
			return;
		// The data is grouped by type, then by asset, and each asset holds entries with an
		// assetType and assetIDs rows of id and name. A repeated type and ID keeps the last name
		// read.
		IDataCursor types = depends.getCursor();
		while (types.next()) {
			IDataCursor assets = ((IData) types.getValue()).getCursor();
			while (assets.next()) {
				for (IData dep : (IData[]) assets.getValue())
					for (IData a : (IData[]) ValuesEmulator.get(dep, "assetIDs"))
						names.put(ValuesEmulator.getString(dep, "assetType") + ":" + ValuesEmulator.getString(a, "id"),
								ValuesEmulator.getString(a, "name"));
			}
			assets.destroy();
		}
		types.destroy();
	}

	/**
	 * The inner map is created on first use; a later mapping of the same ID replaces the earlier
	 * one.
	 */
	private void map(String type, String from, String to) {
		Map<String, String> m = ids.get(type);
		if (m == null)
			ids.put(type, m = new HashMap<String, String>());
		m.put(from, to);
	}

	/**
	 * The ID on this server of an asset the data refers to: the one it was
	 * installed under, else the same ID if it exists here, else the ID of the
	 * asset of the name the dependencies give; null when there is none.
	 */
	private String resolve(String type, String id) throws Exception {
		// A null reference is never resolved, so callers treat it as missing unless they check for
		// null themselves.
		if (id == null)
			return null;
		Map<String, String> m = ids.get(type);
		// For example, a document type "X1" installed here as "Y9" resolves to "Y9". Otherwise
		// "X1" is returned if it exists here, and otherwise the name recorded for it is decoded
		// and looked up.
		if (m != null && m.get(id) != null)
			return m.get(id);
		if (exists(type, id))
			return id;
		String encoded = names.get(type + ":" + id);
		return encoded == null ? null : ExportImport.getAssetId(type, ACDLGenerator.decodeAssetName(encoded));
	}

	/**
	 * Types not listed here return false, so their references resolve only through the maps or the
	 * dependency names. Non-numeric IDs for the numeric types make valueOf throw.
	 */
	private boolean exists(String type, String id) throws Exception {
		switch (type) {
		case DataConstants.IMPORT_TYPE_PARTNER:
			return ProfileStore.getProfileSummary(id) != null;
		case DataConstants.IMPORT_TYPE_DOCTYPE:
			return BizDocTypeStore.get(id, true, true) != null;
		case DataConstants.IMPORT_TYPE_DOCATTRIBUTE:
			return BizDocAttributeStore.get(id, true) != null;
		case DataConstants.IMPORT_TYPE_PROFGROUP:
			return LookupStore.getProfileGroupName(id) != null;
		case DataConstants.IMPORT_TYPE_CONTACTTYPE:
			return LookupStore.getContactTypes().containsValue(Integer.valueOf(id));
		case DataConstants.IMPORT_TYPE_EXTIDTYP:
			// Unlike contact types, external ID types are checked against the keys of the
			// code-to-description table.
			return LookupStore.getIDTypeDescriptions().containsKey(Integer.valueOf(id));
		case DataConstants.IMPORT_TYPE_FIELDGROUP:
			return LookupStore.getFieldGroups().containsValue(Short.valueOf(id));
		case DataConstants.IMPORT_TYPE_FIELDDEF:
			return ProfileFldDefOps.getFieldDefFromId(id) != null;
		default:
			return false;
		}
	}

	/** The deploy-time properties of the ACDL asset of that type and ID (none when there is no such asset). */
	private Map<String, String> acdl(String type, String id) {
		// The first ACDL asset whose parsed name matches the type and ID supplies the properties.
		// The empty map makes callers' get return null, so nothing is changed.
		for (AcdlAsset a : acdlAssets) {
			String[] asset = RepoToRuntimeUtil.parseAsset(a.getName());
			if (type.equals(asset[0]) && asset[1].equals(id))
				return a.getProperties();
		}
		return Collections.emptyMap();
	}

	/** True (and a warning) when the asset exists and may not be overwritten. */
	private boolean skip(String type, String id, String name) {
		// skip is called only after an existing asset was found; with force set, the caller goes
		// on to overwrite it.
		if (force)
			return false;
		msg(DataConstants.IMPORT_MSG_WARNING, type, id, name, SystemLog2.clientFormat(2, 1160));
		return true;
	}

	/** Reports an installed asset; a new one keeps its ID unless it was mapped already. */
	private void done(boolean updated, String type, String id, String name) throws Exception {
		// The activity log is written only in write mode.
		if (write)
			DeployActivityLogLogger.logActivityLogEntry(type, updated ? "UPDATE" : "INSERT", null, null, null, name);
		// An insert maps the ID to itself unless a mapping already exists. For example, field
		// group 7 stored as 12 keeps "7" → "12".
		if (!updated && id != null && (ids.get(type) == null || !ids.get(type).containsKey(id)))
			map(type, id, id);
		msg(updated ? DataConstants.IMPORT_MSG_UPDATE : DataConstants.IMPORT_MSG_INSERT, type, id, name,
				SystemLog2.clientFormat(2, updated ? 1175 : 1174));
	}

	/**
	 * The throwable is logged, and its message becomes the error text of the asset.
	 */
	private void error(String type, String id, String name, Throwable t) {
		SystemLog2.log(4, t);
		msg(DataConstants.IMPORT_MSG_ERROR, type, id, name, SystemLog2.clientFormat(0, 2305, SystemLog2.getMessage(t)));
	}

	private void msg(int status, String type, String id, String name, String text) {
		ImportMessage m = new ImportMessage(status, type, id, name, text);
		messages.add(m);
		if (print)
			System.err.println(m);
	}

	/** The values of the keyed IData under key, in order. */
	private static List<Object> values(IData data, String key) {
		// Keys are ignored; only the values are returned, in cursor order.
		List<Object> v = new ArrayList<Object>();
		IData d = (IData) ValuesEmulator.get(data, key);
		if (d != null) {
			IDataCursor c = d.getCursor();
			while (c.next())
				v.add(c.getValue());
			c.destroy();
		}
		return v;
	}

	/** The elements of the Vector, rule list or array under key. */
	@SuppressWarnings("unchecked")
	private static List<Object> list(IData data, String key) {
		Object o = ValuesEmulator.get(data, key);
		// An array is returned as a fixed-size list view. Any other non-null value is cast to
		// List, and a missing key yields an empty list.
		if (o instanceof Object[])
			return Arrays.asList((Object[]) o);
		return o == null ? Collections.emptyList() : (List<Object>) o;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	private static String orSame(String to, String id) {
		return to == null ? id : to;
	}
}
