/*
 * Builds deployment-descriptor component configurations for trading-network assets such as
 * partners, processing rules, document types, queues, agreements, dls rules, field definitions,
 * archive schedules and simple id/name assets. Each create method builds a TNComponentConfig keyed
 * through ACDLGenerator.getAsset with Base64-encoded name parts, and adds status or delivery
 * properties. It then asks ExportImport for the asset's dependencies and turns each dependent
 * asset into a ReferenceConfig. Dependent services and document types are referenced by name in
 * the ESB namespace and skipped when AcdlUtils reports them native. Other dependencies are skipped
 * when filterNativeAssets recognises them as built-in values, using the static tables declared
 * here as the only shared state.
 */
package com.wm.app.tn.portal;

import com.webmethods.deployer.common.acdl.AcdlConstants;
import com.webmethods.deployer.common.acdl.AcdlUtils;
import com.wm.app.tn.acdl.PropertyConfig;
import com.wm.app.tn.acdl.ReferenceConfig;
import com.wm.app.tn.acdl.TNComponentConfig;
import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.Destination;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.LookupStoreException;
import com.wm.app.tn.profile.ProfileDictionary;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.tpa.TPA;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static members, so callers never create an instance and no state is kept between
 * calls.
 */
public class ACDLConfigGenerator {
	static final String ACDL_NS = "http://namespaces.zallador.com/acdl/1.0";

	static final String TN_NS = "http://namespaces.zallador.com/webMethods/TN";
	/**
	 * Namespace given to references for integration-server services and document types; MWS_NS
	 * below is used only for role references in createDLSConfig.
	 */
	static final String ESB_NS = "http://namespaces.zallador.com/webMethods/IS";
	static final String MWS_NS = "http://namespaces.zallador.com/webMethods/MWS";

	/**
	 * Ids and descriptions of built-in external ID types checked by filterNativeAssets; the two
	 * arrays are searched separately, not matched by position, so any listed id together with any
	 * listed description counts as built-in.
	 */
	static final String[] filterIDTypeIDs = new String[] { "1", "2", "3", "95",
			"96", "97", "99" };

	static final String[] filterIDTypeDescs = new String[] { "Mutually Defined",
			"DUNS", "DUNS+4", "EULER", "User Defined 1", "User Defined 2",
			"User Defined 3" };

	/**
	 * Contact type ids and descriptions, searched independently in the same way as the external ID
	 * tables.
	 */
	static final String[] filterCTypeIDs = new String[] { "1", "2" };

	static final String[] filterCTypeDescs = new String[] { "Technical",
			"Administrative" };

	/**
	 * Binary type ids and descriptions, searched independently by filterNativeAssets.
	 */
	static final String[] filterBTypeIDs = new String[] { "8", "9" };

	static final String[] filterBTypeDescs = new String[] { "Query",
			"DocType Categories" };

	/**
	 * Field group ids and descriptions; a field group reference is dropped only when its id is in
	 * the first array and its name is in the second.
	 */
	static final String[] filterFldGrpsIDs = new String[] { "1", "2", "3", "4",
			"5", "6" };

	static final String[] filterFldGrpsDescs = new String[] { "Delivery",
			"Corporation", "Custom", "External ID", "Contact", "Address" };

	/**
	 * Builds the partner component and keys it by partner id plus encodeUTF8(corporation) + "_" +
	 * encodeUTF8(org unit), with the display name as label. It adds a status, four properties for
	 * each destination and one reference for each dependency that is not native.
	 */
	static public TNComponentConfig createPartnerConfig(com.wm.app.tn.profile.Profile profile) {
		TNComponentConfig config = null;
		String orgUnitName = null;
		String status = null;

		// A null org unit becomes a single space, so the key always has two encoded parts around
		// the underscore, e.g. corporation "Corp" with no unit gives encodeUTF8("Corp") + "_" +
		// encodeUTF8(" ").
		if (profile.getCorporation().getOrgUnitName() != null) {
			orgUnitName = profile.getCorporation().getOrgUnitName();
		} else {
			orgUnitName = " ";
		}

		config = new TNComponentConfig("partner", ACDLGenerator.getAsset(
				"partner", profile.getCorporation().getPartnerID(),
				Base64.encodeUTF8(profile.getCorporation()
						.getCorporationName())
						+ "_" + Base64.encodeUTF8(orgUnitName)), profile
				.getCorporation().getDisplayName());

		// Only the exact values Active and Inactive are mapped; for any other corporation status
		// the property is added with a null value.
		if ("Active".equals(profile.getCorporation().getStatus()))
			status = "active";
		else if ("Inactive".equals(profile.getCorporation().getStatus()))
			status = "inactive";
		config.addProperty("Partner Profile Status", status);

		// add destinations information
		Enumeration dests = profile.getDestinations();
		while (dests.hasMoreElements()) {
			Destination dest = (Destination) dests.nextElement();
			String protocol = dest.getProtocol();
			String deliveryName = null;
			// The five named transfer protocols get a Primary or Secondary prefix and are
			// upper-cased, e.g. a secondary "sftp" destination gives "Secondary SFTP" and property
			// names like "Secondary SFTP:Host"; any other protocol name is used exactly as stored.
			if (protocol.equalsIgnoreCase("HTTP")
					|| protocol.equalsIgnoreCase("HTTPS")
					|| protocol.equalsIgnoreCase("FTP")
					|| protocol.equalsIgnoreCase("FTPS")
					|| protocol.equalsIgnoreCase("SFTP")) {
				deliveryName = dest.isPrimary() ? "Primary " : "Secondary ";
				deliveryName += protocol.toUpperCase();
			} else {
				deliveryName = protocol;
			}

			// Null host, port and user are written as empty strings, so every destination
			// contributes the same Host, Port, User Name and Password properties.
			config.addProperty(deliveryName.concat(":").concat("Host"),
					(dest.getHost() != null) ? dest.getHost() : "");
			config.addProperty(deliveryName.concat(":").concat("Port"),
					(dest.getPort() != null) ? dest.getPort() : "");
			config.addProperty(deliveryName.concat(":").concat("User Name"),
					(dest.getUser() != null) ? dest.getUser() : "");

			// The password is built as its own PropertyConfig so it can be marked secure before it
			// is attached to the config.
			PropertyConfig passwdProperty = new PropertyConfig(deliveryName
					.concat(":").concat("Password"),
					(dest.getPassword() != null) ? dest.getPassword() : "");
			passwdProperty.setSecure(true);
			config.addProperty(passwdProperty);
		}

		IData[] references = null;

		// Any failure in the dependency lookup is swallowed, leaving references null, so the
		// partner is still returned with its properties but without references.
		try {
			references = ExportImport.getProfileDependency(profile
					.getCorporation().getPartnerID());
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				// Each dependency entry names an assetType and holds an assetIDs array of id/name
				// records whose names arrive Base64 encoded.
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {
					String name = null;
					String[] names = null;
					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						// Queue ids arrive encoded; they are decoded here so the reference name
						// reads queue.<plain id>, and encoded again when the target key is built.
						if (assetName.equalsIgnoreCase("queue")) {
							id = Base64.decodeUTF8(id);
						}

						// Field definitions carry a compound name that decodeAssetName splits into
						// two parts, used as names[0] and names[1]; every other type carries one
						// encoded name.
						if (!assetName.equalsIgnoreCase("fielddefinition"))
							name = Base64.decodeUTF8(ValuesEmulator.getString(
									assets[k], "name"));
						else
							names = ACDLGenerator.decodeAssetName(ValuesEmulator.getString(
									assets[k], "name"));

						// Services and document types are referenced by their decoded name as both
						// reference name and target in ESB_NS, unless AcdlUtils reports them as
						// native to the integration server.
						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else {
							boolean filter = false;
							// For field definitions only the first name part is compared with the
							// standard definitions.
							filter = filterNativeAssets(assetName, id, assetName
									.equalsIgnoreCase("fielddefinition") ? names[0] : name);
							if (!filter) {
								// The reference name is always type.id, while the target key
								// depends on the type: two encoded name parts for field
								// definitions, encoded id plus encoded name for queues, raw id
								// plus encoded name otherwise.
								if (assetName.equalsIgnoreCase("fielddefinition")) {
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(names[0])
																	+ "_"
																	+ Base64
																			.encodeUTF8(names[1]))));

								} else if (assetName.equalsIgnoreCase("queue")) {
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, Base64
															.encodeUTF8(id),
															Base64
																	.encodeUTF8(name))));
								} else {
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(name))));
								}

							}

						}

					}
				}
			}
		}
		return config;
	}

	/**
	 * Builds a processing rule component keyed by rule id and encoded rule name, with an enabled
	 * or disabled status, then adds references for the rule's dependencies in the same way as for
	 * partners.
	 */
	static public TNComponentConfig createRuleConfig(RoutingRule rule) {
		TNComponentConfig config = null;
		config = new TNComponentConfig("processingrule", ACDLGenerator
				.getAsset("processingrule", rule.getID(), Base64.encodeUTF8(rule
						.getName())), rule.getName());
		// Status defaults to enabled and becomes disabled only when the rule reports itself
		// disabled.
		String status = "enabled";
		if (rule.isDisabled())
			status = "disabled";
		config.addProperty("Processing Rule Status", status);

		IData[] references = null;
		// A failed dependency lookup is ignored, and the rule is returned with its status property
		// only.
		try {
			references = ExportImport.getProcessingRuleDependency(rule);
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {
					String name = null;
					String[] names = null;
					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						// Partners and field definitions have two-part names; name is set to the
						// first part so the native check receives a single name for these types as
						// well.
						if (!assetName.equalsIgnoreCase("partner")
								&& !assetName.equalsIgnoreCase("fielddefinition"))
							name = Base64.decodeUTF8(ValuesEmulator.getString(
									assets[k], "name"));
						else {
							names = ACDLGenerator.decodeAssetName(ValuesEmulator.getString(
									assets[k], "name"));
							name = names[0];
						}

						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else {
							boolean filter = false;
							filter = filterNativeAssets(assetName, id, name);
							if (!filter) {
								// Two-part types join both encoded parts with an underscore in the
								// target key; every other type uses its id and its single encoded
								// name.
								if (assetName.equalsIgnoreCase("partner")
										|| assetName.equalsIgnoreCase("fielddefinition"))
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(names[0])
																	+ "_"
																	+ Base64
																			.encodeUTF8(names[1]))));
								else
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(name))));
							}

						}

					}
				}
			}
		}
		return config;
	}

	/**
	 * Creates one config per id/name record of a single asset type, using the trimmed id and name
	 * directly as key and label instead of a getAsset key. Null records and records missing id or
	 * name are skipped, and records recognised by filterNativeAssets are left out of the returned
	 * list.
	 */
	static public List<TNComponentConfig> createNonDependentConfigs(
			Vector<IData> data, String type) {

		List<TNComponentConfig> configs = new ArrayList<TNComponentConfig>();
		TNComponentConfig config = null;

		Iterator<IData> itr = data.iterator();

		while (itr.hasNext()) {
			IData idata = itr.next();
			if (idata != null) {
				String id = ValuesEmulator.getString(idata, "id");
				String name = ValuesEmulator.getString(idata, "name");
				if (id != null && name != null) {
					config = new TNComponentConfig(type, id.trim(), name.trim());

					boolean filter = false;
					// The native check receives the untrimmed id and name, so values padded with
					// spaces do not match the built-in tables.
					filter = filterNativeAssets(type, id, name);
					if (!filter)
						configs.add(config);

					// Document attribute status comes from the attribute store by name; deleted
					// attributes are reported as disabled. The property is set on the config
					// object whether or not that config was added to the list.
					if (type.equals("documentattribute")) {
						String status = "enabled";
						BizDocAttribute attr = BizDocAttributeStore.getByName(
								name, true);
						if (attr.isDeleted())
							status = "disabled";
						config.addProperty("Document Attribute Status", status);
					}
				}
			}
		}

		return configs;
	}

	/**
	 * Builds a field definition component labelled definition_group, e.g. definition "Phone" in
	 * group "Contact" gives "Phone_Contact", and keys it by field id and both encoded names.
	 * LookupStoreException from the group name lookup propagates to the caller.
	 */
	static public TNComponentConfig createFieldDefConfig(String FieldID,
			String fieldDefName, String fieldGroupID)
			throws LookupStoreException {
		TNComponentConfig config = null;
		String fieldGrpName = LookupStore.getFieldGrpName(fieldGroupID);

		config = new TNComponentConfig("fielddefinition", ACDLGenerator
				.getAsset("fielddefinition", FieldID,
						Base64.encodeUTF8(fieldDefName) + "_"
								+ Base64.encodeUTF8(fieldGrpName)),
				fieldDefName + "_" + fieldGrpName);

		// The component always carries exactly one reference, to its field group, keyed by group
		// id and encoded group name.
		ReferenceConfig ref = new ReferenceConfig("fieldgroup" + "."
				+ fieldGroupID, ACDLGenerator.getAsset("fieldgroup",
				fieldGroupID, Base64.encodeUTF8(fieldGrpName)));

		config.addReference(ref);
		return config;
	}

	/**
	 * Builds a document type component keyed by type id and encoded type name, with an enabled or
	 * disabled status, and adds references for its dependencies.
	 */
	static public TNComponentConfig createDocTypeConfig(BizDocType type) {

		TNComponentConfig config = null;
		config = new TNComponentConfig("documenttype", ACDLGenerator.getAsset(
				"documenttype", type.getId(), Base64.encodeUTF8(type.getName())),
				type.getName());

		String status = "enabled";
		// A deleted document type is still exported, and only its status changes to disabled.
		if (type.isDeleted())
			status = "disabled";
		config.addProperty("Document Type Status", status);

		IData[] references = null;
		try {
			references = ExportImport.getDocTypeDependency(type);
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {

					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						// Every dependency name is decoded as a single name here, and no two-part
						// names are handled for document types.
						String name = Base64.decodeUTF8(ValuesEmulator
								.getString(assets[k], "name"));

						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else {
							boolean filter = false;
							filter = filterNativeAssets(assetName, id, name);
							if (!filter)
								config.addReference(new ReferenceConfig(
										assetName + "." + id, ACDLGenerator
												.getAsset(assetName, id,
														Base64.encodeUTF8(name))));
						}
					}
				}
			}
		}
		return config;
	}

	/**
	 * Builds a queue component and adds references for its dependencies.
	 */
	static public TNComponentConfig createQueueConfig(DeliveryQueue queue) {

		TNComponentConfig config = null;
		String qname = queue.getQueueName();
		// Private queues are labelled with the partner display name when one is set, but the key
		// always uses the encoded queue name as both the id and the name part.
		if ("private".equals(queue.getQueueType())
				&& queue.getPartnerDisplayName() != null) {
			qname = queue.getPartnerDisplayName();
		}

		config = new TNComponentConfig("queue", ACDLGenerator.getAsset("queue",
				Base64.encodeUTF8(queue.getQueueName()), Base64
						.encodeUTF8(queue.getQueueName())), qname);
		// The queue state is copied unchanged into the status property.
		config.addProperty("Queue Status", queue.getState());

		IData[] references = null;
		try {
			// A failed dependency lookup leaves the queue with its status property only.
			references = ExportImport.getQueueDependency(queue);
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {

					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						String name = Base64.decodeUTF8(ValuesEmulator
								.getString(assets[k], "name"));

						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else {
							boolean filter = false;
							filter = filterNativeAssets(assetName, id, name);
							if (!filter)
								config.addReference(new ReferenceConfig(
										assetName + "." + id, ACDLGenerator
												.getAsset(assetName, id,
														Base64.encodeUTF8(name))));
						}
					}
				}
			}
		}
		return config;
	}

	/**
	 * Builds a trading partner agreement component and adds references for its dependencies.
	 */
	static public TNComponentConfig createTPAConfig(TPA tpa) {

		String senderOrgUnitName = null;
		String receiverOrgUnitName = null;

		// Null org unit names become a single space, as for partners, so the key always has five
		// encoded parts.
		if (tpa.getSenderOrgUnitName() != null) {
			senderOrgUnitName = tpa.getSenderOrgUnitName();
		} else {
			senderOrgUnitName = " ";
		}

		if (tpa.getReceiverOrgUnitName() != null) {
			receiverOrgUnitName = tpa.getReceiverOrgUnitName();
		} else {
			receiverOrgUnitName = " ";
		}

		TNComponentConfig config = null;
		// The key joins the encoded agreement id, sender corporation, sender org unit, receiver
		// corporation and receiver org unit with underscores, while the label is
		// agreementID_senderDisplayName_receiverDisplayName.
		config = new TNComponentConfig("tpa", ACDLGenerator.getAsset("tpa", tpa
				.getTPAID(), Base64.encodeUTF8(tpa.getAgreementID()) + "_"
				+ Base64.encodeUTF8(tpa.getSenderCorpName()) + "_"
				+ Base64.encodeUTF8(senderOrgUnitName) + "_"
				+ Base64.encodeUTF8(tpa.getReceiverCorpName()) + "_"
				+ Base64.encodeUTF8(receiverOrgUnitName)), tpa.getAgreementID()
				+ "_" + tpa.getSenderDisplayName() + "_"
				+ tpa.getReceiverDisplayName());
		// The agreement status is copied unchanged.
		config.addProperty("TPA Status", tpa.getStatus());

		IData[] references = null;
		try {
			references = ExportImport.getTPADependency(tpa);
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {
					String name = null;
					String[] names = null;
					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						// Partners and field definitions are split into two name parts; every
						// other type is decoded into the single name.
						if (assetName.equalsIgnoreCase("partner")
								|| assetName.equalsIgnoreCase("fielddefinition"))
							names = ACDLGenerator.decodeAssetName(ValuesEmulator.getString(
									assets[k], "name"));
						else
							name = Base64.decodeUTF8(ValuesEmulator.getString(
									assets[k], "name"));

						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else {
							boolean filter = false;
							// Field definitions are checked with their first name part and every
							// other type with name.
							filter = filterNativeAssets(assetName, id, assetName
									.equalsIgnoreCase("fielddefinition") ? names[0] : name);
							if (!filter) {
								if (assetName.equalsIgnoreCase("partner")
										|| assetName.equalsIgnoreCase("fielddefinition"))
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(names[0])
																	+ "_"
																	+ Base64
																			.encodeUTF8(names[1]))));
								else
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(name))));
							}

						}

					}
				}
			}
		}
		return config;
	}

	/**
	 * Builds a dls component from a pipeline document holding RuleName and RuleID; either value
	 * stays null when its key is absent. References are then built from the document's
	 * dependencies.
	 */
	static public TNComponentConfig createDLSConfig(IData dls) {

		TNComponentConfig config = null;
		IDataCursor cDls = dls.getCursor();

		String ruleID = null;
		String ruleName = null;

		if (cDls.first("RuleName"))
			ruleName = (String)cDls.getValue();

		if (cDls.first("RuleID"))
			ruleID = (String)cDls.getValue();

		// The cursor is released once both values are read; dls itself is passed on unchanged to
		// the dependency lookup below.
		cDls.destroy();

		// The rule id forms the key and the rule name both the encoded key part and the label.
		config = new TNComponentConfig("dls", ACDLGenerator.getAsset("dls",
				ruleID, Base64.encodeUTF8(ruleName)), ruleName);

		IData[] references = null;
		try {
			// A failed lookup leaves the component without references.
			references = ExportImport.getDLSDependency(dls);
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {
					String name = null;
					String[] names = null;
					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						if (assetName.equalsIgnoreCase("partner")
								|| assetName.equalsIgnoreCase("fielddefinition"))
							names = ACDLGenerator.decodeAssetName(ValuesEmulator.getString(
									assets[k], "name"));
						else
							name = Base64.decodeUTF8(ValuesEmulator.getString(
									assets[k], "name"));

						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else if (assetName.equalsIgnoreCase("mwsrole")) {
							// Roles are referenced by id alone as both name and target in MWS_NS,
							// and are never passed through a native check.
							config.addReference(new ReferenceConfig(id, id,
									MWS_NS));
						} else {
							boolean filter = false;
							filter = filterNativeAssets(assetName, id, name);
							// Partners and field definitions use both encoded name parts in the
							// key, and every other type uses its single encoded name.
							if (!filter) {
							if (assetName.equalsIgnoreCase("partner")
									|| assetName.equalsIgnoreCase("fielddefinition"))
								config.addReference(new ReferenceConfig(
										assetName
												+ "."
												+ id,
										ACDLGenerator
												.getAsset(
														assetName,
														id,
														Base64
																.encodeUTF8(names[0])
																+ "_"
																+ Base64
																		.encodeUTF8(names[1]))));
							else
								config.addReference(new ReferenceConfig(
										assetName + "." + id, ACDLGenerator
												.getAsset(assetName, id,
														Base64.encodeUTF8(name))));
							}

						}
					}
				}
			}
		}
		return config;
	}

	/**
	 * Create TNComponentConfig for a TN Archive Service
	 * 
	 * @param archSvc
	 *            ScheduledArchivalService
	 * @return TNComponentConfig for archival service
	 */
	static public TNComponentConfig createArchiveSvcsConfig(
			ScheduledArchivalService archSvc) {

		// Archive schedules have no separate id, so the encoded schedule name serves as both the
		// id and the name part of the key, and the plain name is the label.
		TNComponentConfig config = null;
		config = new TNComponentConfig("archiveschedule", ACDLGenerator
				.getAsset("archiveschedule", Base64.encodeUTF8(archSvc
						.getName()), Base64.encodeUTF8(archSvc.getName())),
				archSvc.getName());
		// The schedule state is copied unchanged into the status property.
		config.addProperty("Archive Schedule Status", archSvc.getState());

		IData[] references = null;
		try {
			// A failed lookup leaves the schedule with only its status property.
			references = ExportImport.getArchiveScheduleDependency(archSvc);
		} catch (Exception ignore) {
		}

		if (references != null) {

			for (int i = 0; i < references.length; i++) {
				String assetName = ValuesEmulator.getString(references[i],
						"assetType");

				IData[] assets = (IData[]) ValuesEmulator.get(references[i],
						"assetIDs");
				if (assets != null && assets.length > 0) {
					String name = null;
					String[] names = null;
					for (int k = 0; k < assets.length; k++) {
						String id = ValuesEmulator.getString(assets[k], "id");

						// Every type except partners and field definitions is decoded into the
						// single name; those two are split into two parts.
						if (!assetName.equalsIgnoreCase("partner")
								&& !assetName.equalsIgnoreCase("fielddefinition"))
							name = Base64.decodeUTF8(ValuesEmulator.getString(
									assets[k], "name"));
						else
							names = ACDLGenerator.decodeAssetName(ValuesEmulator.getString(
									assets[k], "name"));

						if (assetName.equalsIgnoreCase("esbservices")
								|| assetName.equalsIgnoreCase("esbdoctype")) {
							boolean filter = false;
							filter = AcdlUtils.isNativeAsset(name,
									AcdlConstants.SAGApplicationNs.IS);
							if (!filter)
								config.addReference(new ReferenceConfig(name,
										name, ESB_NS));
						} else {
							boolean filter = false;
							// Field definitions are checked with their first name part, and every
							// other type with name.
							filter = filterNativeAssets(assetName, id, assetName
									.equalsIgnoreCase("fielddefinition") ? names[0] : name);
							if (!filter) {
								if (assetName.equalsIgnoreCase("partner")
										|| assetName.equalsIgnoreCase("fielddefinition"))
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(names[0])
																	+ "_"
																	+ Base64
																			.encodeUTF8(names[1]))));
								else
									config.addReference(new ReferenceConfig(
											assetName + "." + id, ACDLGenerator
													.getAsset(assetName, id,
															Base64
																	.encodeUTF8(name))));
							}
						}
					}
				}
			}
		}

		return config;
	}

	/**
	 * filterNativeAssets
	 * 
	 * @param type
	 *            The String name of the asset type
	 * @param id
	 *            The String id of the asset
	 * @param name
	 *            The String name of the asset
	 * @return boolean True/False after verifying if the combination of type,
	 *         id, name forms a bootstrap value
	 */
	static public boolean filterNativeAssets(String type, String id, String name) {
		// Returns true only for the five handled types when both id and name are recognised,
		// comparing without regard to case; any other type returns false. Because id and name are
		// searched separately, externalidtype with id "1" and name "DUNS+4" is filtered, while id
		// "1" with name "Custom" is not.
		boolean filter = false;

		if (type.equalsIgnoreCase("externalidtype")) {
			boolean idExists = false;
			boolean nameExists = false;

			for (String idType : filterIDTypeIDs) {
				if (idType.equalsIgnoreCase(id)) {
					idExists = true;
					break;
				}
			}
			for (String desc : filterIDTypeDescs) {
				if (desc.equalsIgnoreCase(name)) {
					nameExists = true;
					break;
				}
			}

			// Both must match, so a listed id carrying a custom name is kept as a real asset.
			if (idExists && nameExists)
				filter = true;
			return filter;
		} else if (type.equalsIgnoreCase("contacttype")) {
			boolean idExists = false;
			boolean nameExists = false;

			for (String cType : filterCTypeIDs) {
				if (cType.equalsIgnoreCase(id)) {
					idExists = true;
					break;
				}
			}
			for (String desc : filterCTypeDescs) {
				if (desc.equalsIgnoreCase(name)) {
					nameExists = true;
					break;
				}
			}

			// Same rule for contact types: one match alone keeps the asset.
			if (idExists && nameExists)
				filter = true;
			return filter;

		} else if (type.equalsIgnoreCase("binarytype")) {
			boolean idExists = false;
			boolean nameExists = false;

			for (String cType : filterBTypeIDs) {
				if (cType.equalsIgnoreCase(id)) {
					idExists = true;
					break;
				}
			}
			for (String desc : filterBTypeDescs) {
				if (desc.equalsIgnoreCase(name)) {
					nameExists = true;
					break;
				}
			}

			// Same rule for binary types.
			if (idExists && nameExists)
				filter = true;
			return filter;

		} else if (type.equalsIgnoreCase("fieldgroup")) {
			boolean idExists = false;
			boolean nameExists = false;

			for (String cType : filterFldGrpsIDs) {
				if (cType.equalsIgnoreCase(id)) {
					idExists = true;
					break;
				}
			}
			for (String desc : filterFldGrpsDescs) {
				if (desc.equalsIgnoreCase(name)) {
					nameExists = true;
					break;
				}
			}

			// Same rule for field groups.
			if (idExists && nameExists)
				filter = true;
			return filter;
		} else if (type.equalsIgnoreCase("fielddefinition")) {

			// Field definitions are compared against the standard definitions in the profile
			// dictionary rather than a fixed table, and both field id and field name must match
			// the same entry.
			try {

				ProfileDictionary _dict = ProfileDictionary
						.getProfileDictionary(true);
				ProfileFieldMetaData[] defs = _dict
						.getStandardFieldDefinitions(true);
				for (ProfileFieldMetaData def : defs) {
					if (def.getFieldID().equalsIgnoreCase(id)
							&& def.getFieldName().equalsIgnoreCase(name)) {
						filter = true;
						break;
					}
				}

			} catch (Exception e) {

			}
			// Any failure while reading the dictionary leaves filter false, so the field
			// definition is kept and referenced.
			return filter;
		} else
			return filter;

	}
}
