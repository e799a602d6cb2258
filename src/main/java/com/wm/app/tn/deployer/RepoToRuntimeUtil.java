package com.wm.app.tn.deployer;

import com.wm.app.tn.portal.ACDLGenerator;
import com.wm.app.tn.portal.FunctionalPrivilegeSet;
import com.wm.app.tn.profile.Corporation;
import com.wm.soap.encoding.ISO8601DateTimeCoder;
import com.wm.util.Base64;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Asset IDs of repository-based deployment. An asset ID is
 * "type.id.encodedName" (ACDLGenerator.getAsset), the encoded name being the
 * Base64 of each part of the asset's name joined with "_"; an artifact ID is
 * the Base64 of the composite name, ".", and the asset ID.
 */
public class RepoToRuntimeUtil {

	private static final List<String> ASSET_TYPES = Arrays.asList("archiveschedule", "binarytype", "contacttype",
			"documentattribute", "documenttype", "dls", "functionalpermission", "externalidtype", "fieldgroup",
			"fielddefinition", "partner", "processingrule", "profilegroup", "queue", "tpa");

	/** The current time in ISO 8601, as the deployment messages carry it. */
	public static String getDate() {
		return new ISO8601DateTimeCoder().encode(new Date());
	}

	/** The type, ID and encoded name of an asset ID ({null, assetId, null} when it is a bare ID). */
	public static String[] parseAsset(String assetId) {
		int first = assetId.indexOf('.');
		int last = assetId.lastIndexOf('.');
		if (first < 0 || first == last)
			return new String[] { null, assetId, null };
		return new String[] { assetId.substring(0, first), assetId.substring(first + 1, last), assetId.substring(last + 1) };
	}

	/** The composite name, type, ID and encoded name of an artifact ID. */
	public static String[] parseArtifactId(String artifactId) {
		int dot = artifactId.indexOf('.');
		String[] asset = parseAsset(artifactId.substring(dot + 1));
		return new String[] { Base64.decodeUTF8(artifactId.substring(0, dot)), asset[0], asset[1], asset[2] };
	}

	/** The parts of an encoded asset name. */
	public static String[] decodeAssetName(String encodedName) {
		return ACDLGenerator.decodeAssetName(encodedName);
	}

	/** The asset ID of the asset of that type, ID and name parts (a missing part counts as " "). */
	public static String generateAssetID(String assetType, String id, String[] assetName) {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < assetName.length; i++)
			name.append(i > 0 ? "_" : "").append(Base64.encodeUTF8(assetName[i] == null ? " " : assetName[i]));
		return ACDLGenerator.getAsset(assetType, id, name.toString());
	}

	/** The display name of an asset given by its encoded name. */
	public static String getAssetDisplayName(String assetType, String encodedName) {
		return getListAssetDisplayName(assetType, decodeAssetName(encodedName));
	}

	/** The display name of an asset given by its name parts. */
	public static String getListAssetDisplayName(String assetType, String[] n) {
		if ("partner".equals(assetType))
			return Corporation.getDisplayName(n[0], n.length > 1 ? trim(n[1]) : null);
		if ("tpa".equals(assetType))
			return n[0] + " - " + Corporation.getDisplayName(n[1], trim(n[2])) + " - "
					+ Corporation.getDisplayName(n[3], trim(n[4]));
		if ("fielddefinition".equals(assetType))
			return n[0] + " (" + n[1] + ")";
		if ("functionalpermission".equals(assetType)) {
			String perm = FunctionalPrivilegeSet.getFPPermissionNameForImport(n[0]);
			return (perm == null ? n[0] : perm) + " - " + n[1];
		}
		return n[0];
	}

	/** A name part without its blanks; a missing part stays null. */
	private static String trim(String part) {
		return part == null ? null : part.trim();
	}

	/** The asset types that can be deployed. */
	public static List<String> getAllAssetTypes() {
		return ASSET_TYPES;
	}
}
