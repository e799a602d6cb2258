/*
 * Loads an exported asset bundle (XML, binary or zipped IData) and turns each asset type into a
 * sorted list of id/name/dependency records. It can also re-encode chosen subsets of the bundle as
 * Base64 strings. readFromFile must run first: it decodes the stream into importData, reads the
 * version and the dependency map, and then fills one cached array per asset type. getAssets
 * rebuilds any one of those lists with a search string, and the createBinaryFor methods pass
 * importData to AssetManager filters. Every filter method emits records of the same shape and
 * looks up dependencies in the shared dependency map.
 */
package com.wm.app.tn.portal;

import com.wm.app.tn.archive.ScheduledArchivalService;
import com.wm.app.tn.data.AssetManager;
import com.wm.app.tn.delivery.DeliveryQueue;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleList;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.util.FileUtils;
import com.wm.app.tn.util.I18NUtil;
import com.wm.app.tn.util.SortedIDataList;
import com.wm.app.tn.util.StringUtil;
import com.wm.data.BasicIDataCodable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one decoded bundle per instance; the cached arrays, the version and importData are all
 * replaced together by each readFromFile call.
 */
public class ImportUtility {

	// Assets
	private IData[] profiles = null;
	/**
	 * Each asset array holds records with "id", "name" and "dependency" keys in sorted order, or
	 * is null when the bundle has no such section or nothing in it matched.
	 */
	private IData[] profileGroups = null;
	private IData[] queues = null;
	private IData[] fieldGroups = null;
	private IData[] fieldDefs = null;
	private IData[] iDTypes = null;
	private IData[] contactTypes = null;
	private IData[] binaryTypes = null;
	private IData[] tnDocTypes = null;
	private IData[] docAttributes = null;
	private IData[] procRules = null;
	private IData[] tpas = null;
	private IData[] dls = null;
	private IData[] fp = null;
	private IData[] archiveSchedules = null;
	/**
	 * Maps an asset-type key such as "documenttype" or "partner" to an IData keyed by asset id,
	 * whose values are IData[] dependency lists; the filter methods read it, so it must be set
	 * before they run.
	 */
	private IData dependency = null;
	
	/**
	 * Both stay -1 unless the bundle carries a "version" table with parseable "major" and "minor"
	 * entries.
	 */
	private int majorVersion = -1;
	private int minorVersion = -1;
	/**
	 * The whole decoded bundle; the createBinaryFor methods and getAssets all read from it rather
	 * than from the cached arrays.
	 */
	private IData importData = null;
	/**
	 * Both coders are public so callers can reuse them; the binary coder also produces the output
	 * of getB64String.
	 */
	public IDataBinCoder binCoder = null;
	public IDataXMLCoder xmlCoder = null;

	// Constructor
	public ImportUtility() {
		// The coders get this class's class loader so that the typed objects stored in a bundle,
		// such as document types and profiles, can be resolved while decoding.
		this.binCoder = new IDataBinCoder(this.getClass().getClassLoader());
		this.xmlCoder = new IDataXMLCoder();
		this.xmlCoder.setClassLoader(this.getClass().getClassLoader());
	}

	/**
	 * Reads from the input stream and stores the assets of every asset
	 * type.
	 * 
	 * @param is
	 * @throws Exception
	 */
	public void readFromFile(InputStream is) throws Exception {
		// An empty stream gives null here and leaves every field as it was; unreadable content
		// throws before any field changes.
		this.importData = getDataFromFile(is);
		try {
			if (this.importData != null) {
				// Version parsing never throws, so a bundle without version data still loads and
				// both versions stay -1.
				getVersion(this.importData);
				// Read before any filter call because the filters attach dependencies from this
				// map; moving this line lower would leave every earlier list with no dependency
				// data.
				this.dependency = (IData) ValuesEmulator.get(this.importData, "depends"); 
				// A null search string keeps every entry, so each cached array lists the full
				// section in sorted order.
				this.tnDocTypes = filterTypes((IData) ValuesEmulator.get(this.importData, "types"), null);
				this.docAttributes = filterTypeAttributes((IData) ValuesEmulator.get(this.importData, "attribs"), null);
				this.iDTypes = filterIDTypes((IData) ValuesEmulator.get(this.importData, "idTypes"), null);
				this.contactTypes = filterContactTypes((IData) ValuesEmulator.get(this.importData, "contactTypes"), null);
				this.binaryTypes = filterBinaryTypes((IData) ValuesEmulator.get(this.importData, "binaryTypes"), null);
				this.fieldGroups = filterFieldGroups((IData) ValuesEmulator.get(this.importData, "fldgrps"), null);
				this.profileGroups = filterProfileGroups((IData) ValuesEmulator.get(this.importData, "profileGroups"), null);
				// Field definitions, profiles, TPAs and archive schedules are stored as Vectors,
				// while most other sections are keyed IData; the cast must match the section's
				// stored form or a ClassCastException escapes.
				this.fieldDefs = filterFieldDefinitions((Vector) ValuesEmulator.get(this.importData, "flddefs"), null);
				this.profiles = filterProfiles((Vector) ValuesEmulator.get(this.importData, "profiles"), null);
				this.tpas = filterTPAs((Vector) ValuesEmulator.get(this.importData, "tpas"), null);
				this.queues = filterQueues((IData) ValuesEmulator.get(this.importData, "queues"), null);
				// Processing rules arrive as a RoutingRuleList, and data-level security and
				// functional permissions as plain IData arrays.
				this.procRules = filterRules((RoutingRuleList) ValuesEmulator.get(this.importData, "rules"), null);
				this.dls = filterDLS((IData[]) ValuesEmulator.get(this.importData, "dls"), null);
				this.fp = filterFP((IData[]) ValuesEmulator.get(this.importData, "fp"), null);
				this.archiveSchedules = filterArchSchedules((Vector) ValuesEmulator.get(this.importData, "archSvcs"), null);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Builds a fresh output IData, lets AssetManager add the chosen binary types, contact types,
	 * external ids, field groups and profile groups from importData, then encodes it; readFromFile
	 * must have run first.
	 */
	public String createBinaryForGroupsAndTypes(String[] binaryTypes, String[] contactTypes, String[] extIds, String[] fieldGrps, String[] profGrps) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterBinaryTypes(this.importData, outData, binaryTypes, null);
		AssetManager.filterContactTypes(this.importData, outData, contactTypes, null);
		AssetManager.filterExternalIds(this.importData, outData, extIds, null);
		AssetManager.filterFieldGroupData(this.importData, outData, fieldGrps, null);
		AssetManager.filterProfileGroupData(this.importData, outData, profGrps, null);
		return getB64String(outData);
	}
	
	/**
	 * Same pattern as the method above, limited to the chosen field definition ids.
	 */
	public String createBinaryForFieldDefinitions(String[] fieldDefs) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterFieldDefs(this.importData, outData, fieldDefs, null);
		return getB64String(outData);
	}
	
	/**
	 * Profiles and queues go into one output so that a partner and its queues can be imported
	 * together.
	 */
	public String createBinaryForProfiles(String[] profileIds, String[] queues) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterPartners(this.importData, outData, profileIds, null);
		AssetManager.filterQueues(this.importData, outData, queues, null);
		return getB64String(outData);
	}
	
	/**
	 * Attributes are added before document types in the same output IData.
	 */
	public String createBinaryForDocTypes(String[] attributeIds, String[] typeIds) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterAttributes(this.importData, outData, attributeIds, null);
		AssetManager.filterDocTypes(this.importData, outData, typeIds, null);
		return getB64String(outData);
	}
	
	/**
	 * Only the selected processing rules are copied into the encoded output.
	 */
	public String createBinaryForRules(String[] ruleIds) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterRules(this.importData, outData, ruleIds, null);
		return getB64String(outData);
	}
	
	/**
	 * Only the chosen TPAs are copied into the encoded output.
	 */
	public String createBinaryForTPAs(String[] tpas) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterTPAs(this.importData, outData, tpas, null);
		return getB64String(outData);
	}
	
	/**
	 * Gathers data-level security rules, functional permissions and archive schedules into one
	 * encoded output.
	 */
	public String createBinaryForPermissions(String[] dls, String[] fps, String[] schedules) throws Exception {
		IData outData = IDataFactory.create();
		AssetManager.filterDls(this.importData, outData, dls, null);
		AssetManager.filterFPs(this.importData, outData, fps, null);
		AssetManager.filterArchiveSchedules(this.importData, outData, schedules, null);
		return getB64String(outData);
	}
	
	/**
	 * Encodes the whole bundle unchanged; this gives "" only when importData has no entries.
	 */
	public String createBinaryForAll() throws Exception {
		return getB64String(this.importData);
	}
	
	/**
	 * Rebuilds one asset list straight from importData with the given search string, so the cached
	 * arrays filled by readFromFile stay untouched.
	 */
	public IData[] getAssets(String assetType, String searchStr) {
		IData[] outAssets = null;
		if (this.importData != null) {
			// A null type, an unknown type, or no loaded bundle all give null rather than an empty
			// array.
			if (assetType == null) {
				outAssets = null;
			}
			else if (assetType.equals("binarytype")) {
				outAssets = filterBinaryTypes((IData) ValuesEmulator.get(this.importData, "binaryTypes"), searchStr);
			}
			else if (assetType.equals("contacttype")) {
				outAssets = filterContactTypes((IData) ValuesEmulator.get(this.importData, "contactTypes"), searchStr);
			}
			else if (assetType.equals("externalidtype")) {
				outAssets = filterIDTypes((IData) ValuesEmulator.get(this.importData, "idTypes"), searchStr);
			}
			else if (assetType.equals("fieldgroup")) {
				outAssets = filterFieldGroups((IData) ValuesEmulator.get(this.importData, "fldgrps"), searchStr);
			}
			else if (assetType.equals("profilegroup")) {
				outAssets = filterProfileGroups((IData) ValuesEmulator.get(this.importData, "profileGroups"), searchStr);
			}
			else if (assetType.equals("fielddefinition")) {
				outAssets = filterFieldDefinitions((Vector) ValuesEmulator.get(this.importData, "flddefs"), searchStr);
			}
			else if (assetType.equals("queue")) {
				outAssets = filterQueues((IData) ValuesEmulator.get(this.importData, "queues"), searchStr);
			}
			else if (assetType.equals("partner")) {
				outAssets = filterProfiles((Vector) ValuesEmulator.get(this.importData, "profiles"), searchStr);
			}
			else if (assetType.equals("documentattribute")) {
				outAssets = filterTypeAttributes((IData) ValuesEmulator.get(this.importData, "attribs"), searchStr);
			}
			else if (assetType.equals("documenttype")) {
				outAssets = filterTypes((IData) ValuesEmulator.get(this.importData, "types"), searchStr);
			}
			else if (assetType.equals("processingrule")) {
				outAssets = filterRules((RoutingRuleList) ValuesEmulator.get(this.importData, "rules"), searchStr);
			}
			else if (assetType.equals("tpa")) {
				outAssets = filterTPAs((Vector) ValuesEmulator.get(this.importData, "tpas"), searchStr);
			}
			else if (assetType.equals("dls")) {
				outAssets = filterDLS((IData[]) ValuesEmulator.get(this.importData, "dls"), searchStr);
			}
			else if (assetType.equals("functionalpermission")) {
				outAssets = filterFP((IData[]) ValuesEmulator.get(this.importData, "fp"), searchStr);
			}
			else if (assetType.equals("archiveschedule")) {
				outAssets = filterArchSchedules((Vector) ValuesEmulator.get(this.importData, "archSvcs"), searchStr);
			}
		}
		// Holds null also when the chosen section is absent or nothing matched the search.
		return outAssets;
	}
	
	/**
	 * The getters and setters below expose the cached lists; the setters replace only the cache
	 * and do not change importData or the Base64 output.
	 */
	public IData[] getProfiles() {
		return profiles;
	}

	public void setProfiles(IData[] profiles) {
		this.profiles = profiles;
	}

	public IData[] getProfileGroups() {
		return profileGroups;
	}

	public void setProfileGroups(IData[] profileGroups) {
		this.profileGroups = profileGroups;
	}

	public IData[] getQueues() {
		return queues;
	}

	public void setQueues(IData[] queues) {
		this.queues = queues;
	}

	public IData[] getFieldGroups() {
		return fieldGroups;
	}

	public void setFieldGroups(IData[] fieldGroups) {
		this.fieldGroups = fieldGroups;
	}

	public IData[] getFieldDefs() {
		return fieldDefs;
	}

	public void setFieldDefs(IData[] fieldDefs) {
		this.fieldDefs = fieldDefs;
	}

	public IData[] getiDTypes() {
		return iDTypes;
	}

	public void setiDTypes(IData[] iDTypes) {
		this.iDTypes = iDTypes;
	}

	public IData[] getContactTypes() {
		return contactTypes;
	}

	public void setContactTypes(IData[] contactTypes) {
		this.contactTypes = contactTypes;
	}

	public IData[] getBinaryTypes() {
		return binaryTypes;
	}

	public void setBinaryTypes(IData[] binaryTypes) {
		this.binaryTypes = binaryTypes;
	}

	public IData[] getTnDocTypes() {
		return tnDocTypes;
	}

	public void setTnDocTypes(IData[] tnDocTypes) {
		this.tnDocTypes = tnDocTypes;
	}

	public IData[] getDocAttributes() {
		return docAttributes;
	}

	public void setDocAttributes(IData[] docAttributes) {
		this.docAttributes = docAttributes;
	}

	public IData[] getProcRules() {
		return procRules;
	}

	public void setProcRules(IData[] procRules) {
		this.procRules = procRules;
	}

	public IData[] getTpas() {
		return tpas;
	}

	public void setTpas(IData[] tpas) {
		this.tpas = tpas;
	}

	public IData[] getDls() {
		return dls;
	}

	public void setDls(IData[] dls) {
		this.dls = dls;
	}

	public IData[] getFp() {
		return fp;
	}

	public void setFp(IData[] fp) {
		this.fp = fp;
	}

	public IData[] getArchiveSchedules() {
		return archiveSchedules;
	}

	public void setArchiveSchedules(IData[] archiveSchedules) {
		this.archiveSchedules = archiveSchedules;
	}

	public IData getDependency() {
		return dependency;
	}

	public void setDependency(IData dependency) {
		this.dependency = dependency;
	}

	/**
	 * Returns -1 when the bundle had no readable major version.
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Decodes the stream content as XML, binary or zipped IData.
	 * 
	 * @param is
	 *            - The InputStream containing the data
	 */
	private IData getDataFromFile(InputStream is) throws Exception {
		// buffer is declared outside the try so that the fallback decoders in the catch can reuse
		// the bytes already read.
		byte[] buffer = null;		
		IData fileData = null;
		
		try {
			// Read into a byte array
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					is);
			// Reads the stream fully in 8 KB chunks, because each decoder below needs the complete
			// byte array and the stream can only be read once.
			byte[] chunk = new byte[8192];
			int count;
			while ((count = bufferedInputStream.read(chunk)) != -1) {
				byteStream.write(chunk, 0, count);
			}
			bufferedInputStream.close();
			buffer = byteStream.toByteArray();
			// An empty stream returns null before any decoder runs, and readFromFile then skips
			// loading.
			if (buffer.length == 0) {
				return null;
			}
			
			// XML is tried first; any exception drops through to the binary coder and then to the
			// zip handling.
			fileData = this.xmlCoder.decodeFromBytes(buffer);
		}
		catch(Exception e) {
			// Not XML: try binary, then a zip holding a .bin or .xml file
			try{
				// The same bytes are decoded as binary IData; only if this also fails is the
				// buffer treated as a zip archive.
				fileData = this.binCoder.decodeFromBytes(buffer);
			}
			catch(Exception e2) {
				IDataCoder xmlOrBinCoder = null;
				File encryptedFile = null;

				try {
					// The archive is unpacked to a temporary file; its extension decides which
					// coder reads it.
					encryptedFile = FileUtils.readZipFileFromByteArray(buffer);

					// Any extension other than bin or xml, compared without regard to case, is
					// rejected with the same message as an undecodable file.
					if (encryptedFile != null) {
						if (!"bin".equalsIgnoreCase(FileUtils
								.getFileExtension(encryptedFile))
								&& !"xml".equalsIgnoreCase(FileUtils
										.getFileExtension(encryptedFile))) {
							throw new Exception(
									"Not a valid file. Provide the proper one.");
						}
					}
					// For example, "export.BIN" picks the binary coder and "export.xml" picks the
					// XML coder.
					if (encryptedFile != null && "bin".equalsIgnoreCase(FileUtils.getFileExtension(encryptedFile))) {
						xmlOrBinCoder = new IDataBinCoder();
					} 
					else if (encryptedFile != null && "xml".equalsIgnoreCase(FileUtils
							.getFileExtension(encryptedFile))) {
						xmlOrBinCoder = new IDataXMLCoder();
					}

					// When the archive yields no file, no coder is chosen and fileData stays null,
					// so the check below throws.
					if (xmlOrBinCoder != null) {
						fileData = xmlOrBinCoder.readFromFile(encryptedFile);
					}
				}
				catch (Exception ex) {
					throw ex;
				}
				finally {
					// The extracted file and then its parent directory are removed whether or not
					// decoding worked, so a temporary directory is not left behind.
					if (encryptedFile != null) {
						encryptedFile.delete();
						encryptedFile.getParentFile().delete();
					}
				}
			}
		}

		// Reached when every decoder failed to produce data without throwing, for example when the
		// archive held no file.
		if (fileData == null) {
			throw new Exception(
					"Not a valid file. Provide the proper one.");
		}

		return fileData;
	}

	public IData[] getData(String assetType) {
		IData[] data = null;
		if (assetType != null && assetType.trim().equalsIgnoreCase("")) {
		}
		return data;
	}

	/**
	 * Any failure, such as a missing key or a value that is not a number, is ignored and leaves
	 * the version fields as they were.
	 */
	private void getVersion(IData importData) {
		try {
			Object[][] versionInfo = (Object[][]) ValuesEmulator.get(importData, "version");
			
			// The version entry is read as rows of key/value pairs; for example the row {"major",
			// "6"} sets majorVersion to 6.
			if (versionInfo != null) {
				for (Object[] versions : versionInfo) {
					// Rows with other keys are skipped, and a later duplicate key overwrites an
					// earlier one.
					if ("major".equals(versions[0])) {
						this.majorVersion = I18NUtil.parseInt((String) versions[1]);
					}
					else if ("minor".equals(versions[0])) {
						this.minorVersion = I18NUtil.parseInt((String) versions[1]);
					}
				}
			}
		}
		catch(Exception e) {
			
		}
	}

	/**
	 * Filters the document type IData to find all types matching the search
	 * string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterTypes(IData data, String searchStr) {
		// Returns null for a null section or when no type matches; otherwise it returns
		// id/name/dependency records sorted by name.
		IData[] idataArr = null;
		if (data != null) {
			// Entries are gathered in a list keyed on "name" and come out sorted through
			// getSortedList.
			SortedIDataList l = new SortedIDataList("name");
			IData typeDependency = null;
			IDataCursor dependsCur = null;
			// A single cursor on the "documenttype" dependency map is reused for every type and
			// destroyed in the finally block.
			if (dependency != null) {
				typeDependency = (IData) ValuesEmulator.get(dependency, "documenttype");
				
				if (typeDependency != null) {
					dependsCur = typeDependency.getCursor();
				}
			}
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						Object obj = dataC.getValue();

						// The section can hold BizDocType objects or other BasicIDataCodable
						// types, so the two kinds are read differently.
						if (obj instanceof BizDocType) {
							BizDocType t = (BizDocType) obj;
							// Both sides are upper-cased, so "invoice" matches the name "Invoice".
							if (searchStr != null
									&& !StringUtil.matchPattern(searchStr
											.toUpperCase(), t.getName()
											.toUpperCase())) {
								continue;
							}
							IData idata = IDataFactory.create();
							ValuesEmulator.put(idata, "id", t.getId());
							ValuesEmulator.put(idata, "name", t.getName());
							IData[] dependency = null;

							// dependsCur is non-null whenever typeDependency is, and first(id)
							// moves it to that type's entry; with no entry the record keeps a null
							// dependency.
							if (typeDependency != null
									&& dependsCur.first(t.getId())) {
								dependency = (IData[]) dependsCur.getValue();
							}
							ValuesEmulator.put(idata, "dependency", dependency);
							l.addElement(idata);
						} else {
							// These types keep their data in an inner IData whose "TypeID" and
							// "TypeName" keys give the id and name.
							BasicIDataCodable type = (BasicIDataCodable) obj;
							IData tIData = type.getIData();
							String typeName = ValuesEmulator.getString(tIData,
									"TypeName");
							// Here the search string and name are passed as they are, without
							// upper-casing.
							if (searchStr != null
									&& !StringUtil.matchPattern(searchStr,
											typeName)) {
								continue;
							}
							IData idata = IDataFactory.create();
							ValuesEmulator.put(idata, "id", ValuesEmulator
									.getString(tIData, "TypeID"));
							ValuesEmulator.put(idata, "name", typeName);
							IData[] dependency = null;

							if (typeDependency != null
									&& dependsCur.first(ValuesEmulator
											.getString(tIData, "TypeID"))) {
								dependency = (IData[]) dependsCur.getValue();
							}
							ValuesEmulator.put(idata, "dependency", dependency);
							l.addElement(idata);
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}

				}
			} catch (Exception e) {
			} finally {
				// Both cursors are released in the finally block even when iteration stops early.
				if (dataC != null) {
					dataC.destroy();
				}
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			// Records are sorted and then passed through ExportImport.encodeNames; an empty list
			// leaves the result null.
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the type attribute IData to find all attributes matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */

	private IData[] filterTypeAttributes(IData data, String searchStr) {
		// Attributes have no dependency map, so each record gets an explicit null dependency.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						// Any value that is not a BizDocAttribute fails the cast and is skipped
						// silently by the inner catch.
						BizDocAttribute attrib = (BizDocAttribute) dataC
								.getValue();
						// The match ignores case because both the search string and the attribute
						// name are upper-cased.
						if (searchStr != null
								&& !StringUtil.matchPattern(searchStr
										.toUpperCase(), attrib.getName()
										.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", attrib.getId());
						ValuesEmulator.put(idata, "name", attrib.getName());
						// "dependency" is stored explicitly as null so that every record has the
						// same keys.
						ValuesEmulator.put(idata, "dependency", null);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	
	/**
	 * Filters the external id type IData to find all idtypes matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterIDTypes(IData data, String searchStr) {
		// The section maps each type name to an Integer id; for example the key "Phone" with value
		// 3 becomes {id "3", name "Phone"}.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						// The key is the display name, so the search is applied before the value
						// is read.
						String key = dataC.getKey();
						if (searchStr != null
								&& !StringUtil.matchPattern(
										searchStr.toUpperCase(), key
												.toUpperCase())) {
							continue;
						}
						// A value that is not an Integer throws here, and the inner catch skips
						// that entry.
						Integer value = (Integer) dataC.getValue();

						IData idata = IDataFactory.create();
						// The numeric id is stored as a String so that all asset records carry
						// string ids.
						ValuesEmulator.put(idata, "id", value.toString());
						ValuesEmulator.put(idata, "name", key);
						ValuesEmulator.put(idata, "dependency", null);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}


	/**
	 * Filters the contact type IData to find all contacttypes matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterContactTypes(IData data, String searchStr) {
		// Same key-name, Integer-id layout as the external id types, without any dependency data.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						String key = dataC.getKey();
						// The value is cast before the search check, so a non-Integer value skips
						// the entry even when it would not match.
						Integer value = (Integer) dataC.getValue();
						if (searchStr != null
								&& !StringUtil.matchPattern(
										searchStr.toUpperCase(), key
												.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", value.toString());
						ValuesEmulator.put(idata, "name", key);
						ValuesEmulator.put(idata, "dependency", null);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the binary type IData to find all binary types matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterBinaryTypes(IData data, String searchStr) {
		// Same layout and handling as contact types: name keys mapped to Integer ids.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						String key = dataC.getKey();
						Integer value = (Integer) dataC.getValue();
						if (searchStr != null
								&& !StringUtil.matchPattern(
										searchStr.toUpperCase(), key
												.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", value.toString());
						ValuesEmulator.put(idata, "name", key);
						ValuesEmulator.put(idata, "dependency", null);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the field group IData to find all field groups matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterFieldGroups(IData data, String searchStr) {
		// Field groups map names to Short ids, not Integer, so the cast differs from the sections
		// above.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						String key = dataC.getKey();
						if (searchStr != null
								&& !StringUtil.matchPattern(
										searchStr.toUpperCase(), key
												.toUpperCase())) {
							continue;
						}
						// A Short value such as 7 becomes the id "7".
						Short value = (Short) dataC.getValue();
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", value.toString());
						ValuesEmulator.put(idata, "name", key);
						ValuesEmulator.put(idata, "dependency", null);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the profile group IData to find all profile groups matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterProfileGroups(IData data, String searchStr) {
		// Profile groups map each name to a String id, which is stored as it is.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						String key = dataC.getKey();
						// A non-String value fails this cast and that group is skipped.
						String value = (String) dataC.getValue();
						if (searchStr != null
								&& !StringUtil.matchPattern(
										searchStr.toUpperCase(), key
												.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", value.toString());
						ValuesEmulator.put(idata, "name", key);
						ValuesEmulator.put(idata, "dependency", null);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the field definition Vector to find all field definitions matching
	 * the search string.
	 * 
	 * @param data
	 *            - The Vector to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterFieldDefinitions(Vector data, String searchStr) {
		// Field definitions come as a Vector of ProfileFieldMetaData; the dependency map is looked
		// up by field id, not through a cursor.
		IData[] idataArr = null;
		IData fldDependencies = null;
		
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			
			// The "fielddefinition" map is fetched once and reused for every field.
			if (dependency != null) {
				fldDependencies = (IData) ValuesEmulator.get(dependency, "fielddefinition");
			}
			
			try {
				for (int i = 0; i < data.size(); i++) {
					ProfileFieldMetaData pfmd = (ProfileFieldMetaData) data
							.elementAt(i);
					String id = pfmd.getFieldID();
					String nm = pfmd.getFieldName();
					// This check sits outside the inner try, so an exception here goes to the
					// outer catch and ends the loop, keeping only records gathered so far.
					if (searchStr != null
							&& !StringUtil.matchPattern(
									searchStr.toUpperCase(), nm.toUpperCase())) {
						continue;
					}
					try {
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", id);
						ValuesEmulator.put(idata, "name", nm);

						// Unlike the other filters, "dependency" is set only when an entry exists,
						// so records without one have no such key.
						if (fldDependencies != null) {
							IData[] fldDependency = (IData[]) ValuesEmulator.get(fldDependencies, id);

							if (fldDependency != null) {
								ValuesEmulator.put(idata, "dependency", fldDependency);
							}
						}
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the profile Vector to find all profiles matching the search
	 * string.
	 * 
	 * @param data
	 *            - The Vector to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterProfiles(Vector data, String searchStr) {
		// Each profile's id is the corporation's partner id and its name is the display name.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData profileDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				profileDependency = (IData) ValuesEmulator.get(dependency, "partner");
				
				if (profileDependency != null) {
					dependsCur = profileDependency.getCursor();
				}
			}
			try {
				for (int i = 0; i < data.size(); i++) {
					com.wm.app.tn.profile.Profile prof = (com.wm.app.tn.profile.Profile) data
							.elementAt(i);
					// A failure reading the corporation here also reaches the outer catch and
					// stops the loop.
					String id = prof.getCorporation().getPartnerID();
					String nm = prof.getCorporation().getDisplayName();
					if (searchStr != null
							&& !StringUtil.matchPattern(
									searchStr.toUpperCase(), nm.toUpperCase())) {
						continue;
					}
					try {
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", id);
						ValuesEmulator.put(idata, "name", nm);
						IData[] dependency = null;
						
						// The cursor is positioned on the partner id; profiles without an entry
						// get a null dependency.
						if(profileDependency != null 
								&& dependsCur.first(prof.getCorporation().getPartnerID())) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			}
			finally {
				// Only the dependency cursor needs releasing here because the Vector is walked by
				// index.
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the delivery queue IData to find all delivery queue matching the
	 * search string.
	 * 
	 * @param data
	 *            - The IData to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterQueues(IData data, String searchStr) {
		// Each queue value is raw IData wrapped in a DeliveryQueue so that its name, type and
		// partner can be read.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData queueDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				queueDependency = (IData) ValuesEmulator.get(dependency, "queue");
				
				if (queueDependency != null) {
					dependsCur = queueDependency.getCursor();
				}
			}
			
			IDataCursor dataC = null;
			try {
				dataC = data.getCursor();
				while (dataC.next()) {
					try {
						IData qdata = null;
						DeliveryQueue q = null;
						// A fresh DeliveryQueue is built for each entry so that no state carries
						// over between queues.
						qdata = (IData) dataC.getValue();
						q = new DeliveryQueue();
						q.setIData(qdata);
						String nm = q.getQueueName();
						if (searchStr != null
								&& !StringUtil.matchPattern(
										searchStr.toUpperCase(), nm
												.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						// The queue name is both the id and the dependency key; only the display
						// name is decorated.
						ValuesEmulator.put(idata, "id", nm);
						// For example, a private queue whose partner display name is "PartnerA"
						// shows as "PartnerA (Private Queue)"; without a display name the queue
						// name is used, and other queue types get " (Public Queue)".
						if (q.getQueueType().equalsIgnoreCase("private")) {
							if (q.getPartnerDisplayName() != null) {
								ValuesEmulator.put(idata, "name", q
										.getPartnerDisplayName()
										+ " (Private Queue)");
							} else {
								ValuesEmulator.put(idata, "name", q.getQueueName()
										+ " (Private Queue)");
							}
						} else {
							ValuesEmulator.put(idata, "name", q.getQueueName()
									+ " (Public Queue)");
						}
						IData[] dependency = null;

						// The lookup uses the undecorated queue name, so the suffixes above do not
						// affect dependency matching.
						if (queueDependency != null && dependsCur.first(nm)) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dataC != null) {
					dataC.destroy();
				}
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the TPA Vector to find all TPAs matching the search string.
	 * 
	 * @param data
	 *            - The Vector to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterTPAs(Vector data, String searchStr) {
		// The id is the TPA id while the shown and searched name joins agreement, sender and
		// receiver.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData tpaDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				tpaDependency = (IData) ValuesEmulator.get(dependency, "tpa");
				
				if (tpaDependency != null) {
					dependsCur = tpaDependency.getCursor();
				}
			}
			try {
				Enumeration elems = data.elements();
				while (elems.hasMoreElements()) {
					try {
						TPA tpa = (TPA) elems.nextElement();
						// For example, agreement "AG1" with sender "S" and receiver "R" gives "AG1
						// - S - R", and the search string is matched against this whole string.
						String tpaName = tpa.getAgreementID() + " - "
								+ tpa.getSenderDisplayName() + " - "
								+ tpa.getReceiverDisplayName();
						if (searchStr != null
								&& !StringUtil.matchPattern(searchStr
										.toUpperCase(), tpaName.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						// The dependency lookup below also uses the TPA id, not the composed name.
						ValuesEmulator.put(idata, "id", tpa.getTPAID());
						ValuesEmulator.put(idata, "name", tpaName);
						IData[] dependency = null;

						if (tpaDependency != null
								&& dependsCur.first(tpa.getTPAID())) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}

	/**
	 * Filters the processing RoutingRulesList to find all processing rules
	 * matching the search string.
	 * 
	 * @param data
	 *            - The RoutingRuleList to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterRules(RoutingRuleList data, String searchStr) {
		// Rules are read by index from the RoutingRuleList, and each rule id is the dependency
		// key.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData ruleDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				ruleDependency = (IData) ValuesEmulator.get(dependency, "processingrule");
				
				if (ruleDependency != null) {
					dependsCur = ruleDependency.getCursor();
				}
			}
			try {
				for (int i = 0; i < data.size(); i++) {
					// A failure fetching a rule is outside the inner try and ends the loop through
					// the outer catch.
					RoutingRule r = data.getRule(i);
					try {
						if (searchStr != null
								&& !StringUtil.matchPattern(searchStr
										.toUpperCase(), r.getName()
										.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", r.getID());
						ValuesEmulator.put(idata, "name", r.getName());
						IData[] dependency = null;
						
						if (ruleDependency != null
								&& dependsCur.first(r.getID())) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}
	
	/**
	 * Filters the DLS IData[] to find all DLS matching the search string.
	 * 
	 * @param data
	 *            - The IData[] to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterDLS(IData[] data, String searchStr) {
		// Each element is raw IData whose "RuleID" and "RuleName" keys give the id and name.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData dlsDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				dlsDependency = (IData) ValuesEmulator.get(dependency, "dls");

				if (dlsDependency != null) {
					dependsCur = dlsDependency.getCursor();
				}
			}
			try {
				for (int i=0; i<data.length; i++) {
					try {
						// A missing "RuleName" leaves name null, so a search string makes
						// toUpperCase throw and the inner catch skips the entry; with no search
						// string it is kept.
						String id = ValuesEmulator.getString(data[i], "RuleID");
						String name = ValuesEmulator.getString(data[i], "RuleName");
						
						if (searchStr != null 
								&& !StringUtil.matchPattern(searchStr
										.toUpperCase(), name.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", id);
						ValuesEmulator.put(idata, "name", name);
						IData[] dependency = null;
						
						if (dlsDependency != null
								&& dependsCur.first(id)) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}
	
	/**
	 * Filters the Functional Permission IData[] to find all permissions matching the search string.
	 * 
	 * @param data
	 *            - The IData[] to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterFP(IData[] data, String searchStr) {
		// Permission ids come from "FunctionalPrivilageID", and the shown name combines the
		// permission and the role.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData fpDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				fpDependency = (IData) ValuesEmulator.get(dependency, "functionalpermission");
				
				if (fpDependency != null) {
					dependsCur = fpDependency.getCursor();
				}
			}
			try {
				for (int i=0; i<data.length; i++) {
					try {
						String id = ValuesEmulator.getString(data[i], "FunctionalPrivilageID");
						String name = ValuesEmulator.getString(data[i], "Permission");
						String role = ValuesEmulator.getString(data[i], "Role");
						// The permission key is turned into a readable name by
						// FunctionalPrivilegeSet and then joined to the role with " - ", and the
						// search is applied to this combined string.
						String dlsName = FunctionalPrivilegeSet.getFPPermissionNameForImport(name) + " - " + role;
						
						if (searchStr != null 
								&& !StringUtil.matchPattern(searchStr
										.toUpperCase(), dlsName.toUpperCase())) {
							continue;
						}
						IData idata = IDataFactory.create();
						ValuesEmulator.put(idata, "id", id);
						ValuesEmulator.put(idata, "name", dlsName);
						IData[] dependency = null;
						
						if (fpDependency != null
								&& dependsCur.first(id)) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}
	
	/**
	 * Filters the archive schedules Vector to find all archive schedules matching the search string.
	 * 
	 * @param data
	 *            - The Vector to filter on
	 * @param searchStr
	 *            - The String to filter with
	 */
	private IData[] filterArchSchedules(Vector data, String searchStr) {
		// Schedules are keyed only by name: the name serves as id, display name and dependency
		// key.
		IData[] idataArr = null;
		if (data != null) {
			SortedIDataList l = new SortedIDataList("name");
			IData archSvcDependency = null;
			IDataCursor dependsCur = null;
			
			if (dependency != null) {
				archSvcDependency = (IData) ValuesEmulator.get(dependency, "archiveschedule");
				
				if (archSvcDependency != null) {
					dependsCur = archSvcDependency.getCursor();
				}
			}
			try {
				Enumeration elems = data.elements();
				while (elems.hasMoreElements()) {
					try {
						ScheduledArchivalService archSvc = (ScheduledArchivalService) elems.nextElement();
						IData idata = IDataFactory.create();
						String archSvcName = archSvc.getName();
						if (searchStr != null
								&& !StringUtil.matchPattern(searchStr
										.toUpperCase(), archSvcName.toUpperCase())) {
							continue;
						}
						// Because the id equals the name, two schedules with the same name give
						// records that cannot be told apart.
						ValuesEmulator.put(idata, "id", archSvcName);
						ValuesEmulator.put(idata, "name", archSvcName);
						IData[] dependency = null;

						if (archSvcDependency != null
								&& dependsCur.first(archSvc.getName())) {
							dependency = (IData[]) dependsCur.getValue();
						}
						ValuesEmulator.put(idata, "dependency", dependency);
						l.addElement(idata);
					} catch (Throwable e) {
					}
				}
			} catch (Exception e) {
			}
			finally {
				if (dependsCur != null) {
					dependsCur.destroy();
				}
			}
			if (l != null && l.size() > 0) {
				idataArr = l.getSortedList();
				idataArr = ExportImport.encodeNames(idataArr);
			}
		}
		return idataArr;
	}
	
	/*
	 * Return the Base64 string of the provided IData data.
	 */
	private String getB64String(IData data) throws Exception {
		// An IData with no entries encodes to "" instead of Base64, so callers get an empty string
		// when their filters selected nothing.
		IDataCursor cur = data.getCursor();
		// first() only tests for at least one entry; the whole IData is then encoded with the
		// binary coder and converted to Base64 text.
		if (cur.first()) {
			byte[] byteData = this.binCoder.encodeToBytes(data);
			return Base64Util.getBase64String(byteData);
		}
		return "";
	}
	
	/**
	 * Loads a bundle from a fixed local file through readFromFile and prints any failure's stack
	 * trace; it reports no other result.
	 */
	public static void main(String[] args) {
		ImportUtility imp = new ImportUtility();
		File file = new File("C:\\Queue.bin");
        
        try {
        	FileInputStream fin = new FileInputStream(file);
        	imp.readFromFile(fin);
        }        
        catch(Exception e){
        	e.printStackTrace();
        }
	}
}
