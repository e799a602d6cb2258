package com.wm.app.tn.data;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.tn.cache.impl.EhCacheManager;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Embedded;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.ACDLGenerator;
import com.wm.app.tn.portal.ExportImport;
import com.wm.app.tn.portal.PortalUtils;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.util.I18NUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The Export utility is used to export built-in document types, document
 * attributes and processing rules. It also provides options to export
 * all or any subset of partners, routing rules, document types, document
 * attributes and profile fields.
 *
 * In addition, this class can be used to generate ACDL file from the
 * database given the list of assets to include in the file.
 * It also contains APIs that can be called internally from services.
 *
 */
public class Export
{
    /**
     * Both coders are shared across all calls. handleExportData uses XML_CODER only when the
     * trimmed type equals "xml" in any case, and BIN_CODER for every other type, including null.
     */
    static final IDataBinCoder BIN_CODER = new IDataBinCoder();
    static final IDataXMLCoder XML_CODER = new IDataXMLCoder();

    public Export() {
    }
    
    /**
     * args[0] is the server directory. It is read below as the root for options files and the
     * embedded database, and processArgs guarantees at least three arguments before it is used.
     */
    public static void main(String[] args) throws Exception{
        try {
            Map options = processArgs(args);
            // A null map means the arguments were rejected and help or an error has already been
            // printed to stderr.
            if (options == null){
                print("Export terminated....");
            }else {
                // Caching is switched to export mode and the stores are loaded before exportData
                // runs, because the export reads from those caches.
                EhCacheManager.enableExportUtil(true, args[0]);
                initTN(args[0], options);
                exportData(options, true);
                return;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            print("Export terminated....");
            return;
        } 
    }

    private static void exportData(Map options, boolean print){
        String exportAll = null;
        String acdlAll = null;
        String acdlVersion = null;
        String exportFileName = null;
        String zipFileDir = null;
        String type = null;
        IData[] exportFilter = null;
        boolean all = false;
        boolean acdl = false;
        String[] errors = null;

        try {
            // "all" and "acdl" are accepted as "true" in any case and with surrounding spaces.
            exportAll = (String)options.get("all");
            acdlAll = (String)options.get("acdl");
            type = (String)options.get("exportType");
            if (type != null && !type.trim().equalsIgnoreCase("")){
                type = type.trim();
            }
            exportFilter = (IData[]) options.get("assets");
            exportFileName = (String)options.get("exportFileName");
            zipFileDir = (String)options.get("zipFileDir");
            // Command-line runs always get a directory: with no -zipdir, the zip goes to the JVM
            // working directory.
            if (zipFileDir == null){
                zipFileDir = System.getProperty("user.dir");
            }
            if (exportAll != null && exportAll.trim().equalsIgnoreCase("true")){
                all = true;
            }
            if (acdlAll != null && acdlAll.trim().equalsIgnoreCase("true")){
                acdl = true;
            }
            // ACDL generation takes precedence; with -acdl set, exportType is ignored and no bin
            // or xml file is written.
            if (acdl){
                com.wm.app.b2b.server.Package tnPackage = PackageManager.getPackage("WmTN");
                if (tnPackage != null){
                    acdlVersion = tnPackage.getVersion();
                }
                // Null and blank package versions both fall back to the same fixed value.
                if (acdlVersion == null) {
                    // fall back to a fixed version when the package version is unavailable
                    acdlVersion = "8.2.1.0";
                } else if (acdlVersion.trim().equalsIgnoreCase("")) {
                    // hardcoding this value
                    acdlVersion = "8.2.1.0";
                } else {
                    String[] versions = acdlVersion.split("\\.");
                    if (versions != null && versions.length == 5){
                        acdlVersion = versions[0]+"."+versions[1]+"."+versions[2]+"."+versions[3];
                    }
                }
                if (print) print("Started generating TN sources ...");
                handleACDLData(exportFilter, all, zipFileDir, exportFileName, acdlVersion, true);
            }else{
                if (print) {
                    print("Started exporting TN assets using the following options:");
                    print("\tExport File Name : "+exportFileName);
                    print("\tExport Zip file directory : "+zipFileDir);
                    print("\tExport All Assets Option : "+all);
                }
                handleExportData(exportFilter, all, type, exportFileName, zipFileDir, true);
            }
        } catch (Throwable t) {
            if(print) t.printStackTrace();
            // Errors are written to stderr and not rethrown, so main returns normally after this.
            String error = SystemLog2.clientFormat(0, 2304, t.getLocalizedMessage());
            print("Export terminated...");
            print(error);
        }

    }
    
    /**
     * Only the stores for the requested asset types are loaded. With "all", every store below is
     * loaded.
     */
    private static void initTN(String fileName, Map options) throws Exception {
        ProfileStore.quietGetProfileStore();
        print("*** initializing DB connection");
        Embedded.init(new File(fileName));
        boolean exportAll = false;
        boolean exportDocTypes = false;
        boolean exportAttributes = false;
        boolean exportProcRules = false;
        boolean exportPartners = false;
        
        // Only the exact string "true" counts here; any other value falls through to the per-asset
        // checks.
        exportAll = "true".equals((String)options.get("all"));
        if (!exportAll){
            
            IData[] exportFilter = (IData[]) options.get("assets");
            if (exportFilter != null) {
                for (IData assetFilter : exportFilter) {
                    String assetType = ValuesEmulator.getString(assetFilter, "assetType");
                    if ("documentattribute".equals(assetType)) {
                        exportAttributes = true;
                    } else if("documenttype".equals(assetType)) {
                        exportDocTypes = true;
                    } else if ("processingrule".equals(assetType)){
                        exportProcRules = true;
                    } else if ("partner".equals(assetType)){
                        exportPartners = true;
                    }
                
                }
            }
        }
        // The attribute cache is filled for document-type exports as well as for attribute
        // exports.
        if(exportAll || (exportAttributes || exportDocTypes)){
            BizDocAttributeStore.fillCache(true);
        }

        if (exportAll || exportDocTypes) {
            BizDocTypeStore.fillCache(true);
        }

        if (exportAll || exportProcRules) {
            RoutingRuleStore.load();
        }

        if (exportAll || exportPartners ) {
            ProfileStore.refreshSummaries();
            ProfileStore.refreshIDMap();
        }
    }

    /**
     * At minimum three arguments are needed: the server directory, a mode flag, and its value.
     */
    private static Map processArgs(String[] args) throws Exception{
        Map options = null;

        if (args.length < 3) {
            printCommandLineHelp();
            return null;
        }

        // args[1] decides whether options come from an XML file or from the remaining command-line
        // flags.
        if ("-f".equals(args[1]) || "-file".equals(args[1])) {
            options = getOptionsFromFile(args);
        } else {
            options = getCommandLineOptions(args);
        }
        return options;
    }

    private static Map getOptionsFromFile(String[] args) throws Exception{
        HashMap options = new HashMap();
        Element root = null;

        String fileName = null;
        if ("-f".equals(args[1]) || "-file".equals(args[1])) {
            fileName = args[2];
            // A bare file name with no separator is resolved against the WmTN bin directory under
            // the server directory.
            if (fileName.indexOf(File.separatorChar) == -1) {
                fileName = args[0]+"/packages/WmTN/bin/"+fileName;
            }
            print("Options file name :"+fileName);
        }
        File optionsFile = new File(fileName);

        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities from the options file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(optionsFile);
        if (doc != null){
            root = doc.getRootElement();
            List<Element> optionElements = root.getChildren("option");
            for (Element option : optionElements){
                // Option values are stored as element text. A repeated option name keeps its last
                // value.
                options.put(option.getAttributeValue("name"), option.getValue());
            }
            List<Element> assetOptions = root.getChildren("asset");
            // With no asset elements, an empty array is stored under "assets".
            if (assetOptions != null){
                IData[] assets = new IData[assetOptions.size()];
                for (int i = 0; i < assetOptions.size(); i++){
                    Element assetOption = assetOptions.get(i);
                    assets[i] = IDataFactory.create();
                    String assetType = assetOption.getAttributeValue("type");
                    if (assetType == null){
                        print("'type' attribute is not specified for 'asset' element. 'type' is mandatory.");
                        // One malformed asset rejects the whole options file, and main then stops
                        // with "Export terminated".
                        return null;
                    }
                    ValuesEmulator.put(assets[i], "assetType", assetType);
                    // Only the exact attribute value "true" selects every asset of the type;
                    // otherwise an ids list with at least one value is required.
                    if ("true".equals(assetOption.getAttributeValue("all"))){
                        ValuesEmulator.put(assets[i],"all", "true");
                    }else{
                        Element id = assetOption.getChild("ids");
                        if (id == null){
                            print("'ids' element for the asset +'"+assetType+"' is empty or not speicfied.");
                            print("Specify either ids or export all option for the asset type.");
                            return null;
                        }
                        List<Element> idValues = id.getChildren("value");
                        if (idValues == null || idValues.size() == 0){
                            print("'ids' element for the asset +'"+assetType+"' is empty or not specified.");
                            print("Specify either ids or export all option for the asset type.");
                            return null;
                        }
                        String[] ids = new String[idValues.size()];
                        for (int j =0; j < ids.length; j++){
                            ids[j] = idValues.get(j).getValue();
                        }
                        ValuesEmulator.put(assets[i],"ids", ids);
                    }
                }
                options.put("assets", assets);
            }
        }
        return options;
    }

    private static Map getCommandLineOptions(String[] args) {
        Map<String,Object> options = new HashMap<String, Object>();
        int currentIndex = 0;
        // Four arguments are the minimum: server directory, -bin or -xml, the output file name,
        // and at least one option.
        if(args.length < 4){
            print("Invalid command line options.");
            printCommandLineHelp();
            return null;
        }

        if (I18NUtil.isEqualIgnoreCase(args[1],"-bin")){
            options.put("exportType", "bin");
        }else if (I18NUtil.isEqualIgnoreCase(args[1],"-xml")){
            options.put("exportType", "xml");
        }else {
            print("Invalid command line options.");
            printCommandLineHelp();
            return null;
        }
        options.put("exportFileName",args[2]);
        currentIndex = 3;
        // -zipdir is optional and, when present, takes args[3] and args[4], so option parsing
        // starts after them.
        if (I18NUtil.isEqualIgnoreCase(args[3],"-zipdir")){
            if(args.length < 5){
                print("Invalid command line options.");
                printCommandLineHelp();
                return null;
            }else {
                options.put("zipFileDir",args[4]);
                currentIndex = 5;
            }
            
        }
        
        List<IData> assets = new ArrayList<IData>();
        String assetType = null;
        for ( int i = currentIndex; i < args.length; i++){
            // Reset on each pass so that -acdl, -flddefs and -lkup do not add the previous type
            // again.
            assetType = null;
            if (I18NUtil.isEqualIgnoreCase(args[i],"-acdl")) {
                options.put("acdl", "true");
            }else if (I18NUtil.isEqualIgnoreCase(args[i],"-attribs")) {
                assetType = "documentattribute";
            }else if (I18NUtil.isEqualIgnoreCase(args[i], "-types")) {
                assetType = "documenttype";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-rules")) {
                assetType ="processingrule";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-profiles")) {
                assetType = "partner";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-extflds")) {
                assetType ="extendedfield";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-flddefs")) {
                // These flags expand to several asset types and add them directly, which leaves
                // assetType null.
                assets.add(createAssetFilter("fieldgroup"));
                assets.add(createAssetFilter("fielddefinition"));
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-lkup")) {
                 assets.add(createAssetFilter("externalidtype"));
                 assets.add(createAssetFilter("contacttype"));
                 assets.add(createAssetFilter("binarytype"));
                 assets.add(createAssetFilter("profilegroup"));
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-queues")) {
                assetType = "queue";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-tpas")) {
                assetType = "tpa";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-securityData")) {
                assetType = "security";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-dls")) {
                assetType = "dls";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-fp")) {
                assetType = "functionalpermission";
            } else if (I18NUtil.isEqualIgnoreCase(args[i], "-archiveSvcs")) {
                assetType = "archiveschedule";
            } else if (I18NUtil.isEqual(args[i], "-all")) {
                options.put("all","true");
                break;
            } else {
                print("Invalid command line option :"+args[i]);
                printCommandLineHelp();
                return null;
            }
            
            if(assetType != null){
                assets.add(createAssetFilter(assetType));
            }
        }
        
        // With -all the per-type filters are dropped. With no asset flags, no "assets" key is set.
        if (options.get("all") == null && assets != null && assets.size() > 0) {
            options.put("assets",assets.toArray(new IData[0]));
        }
        return options;
    }

    /**
     * Builds a filter that selects every asset of one type. It has the same shape as an
     * options-file asset with all="true".
     */
    private static IData createAssetFilter(String assetType){
        IData assetData = IDataFactory.create();
        ValuesEmulator.put(assetData, "assetType", assetType);
        ValuesEmulator.put(assetData, "all", "true");
        return assetData;
    }

    private static void printCommandLineHelp() {
        System.err.println("\nUsage: tnexport OUTFILE ZIPDIR OPTIONS\n       OR\n       tnexport OPTIONSFILE\n\n  OUTFILE is one of the following:\n    -bin <binfile> (exports to binary file)\n    -xml <xmlfile> (exports to xml file)\n\n  ZIPDIR (optional) is:\n    -zipdir <zipfile directory> (directory to copy the zip file created)\n\n  OPTIONS is one or more of the follwing:\n    -acdl (Generate ACDL file)\n    -attribs (export BizDocAttributes)\n    -types (export BizDocTypes)\n    -rules (export ProcessingRules)\n    -profiles (export partner profiles)\n    -extflds (export partner profile fields)\n    -flddefs (export partner profile field defs)\n    -lkup (export partner lookup tables)\n    -queues (export delivery queues)\n    -tpas (export TPAs)\n    -securityData (export certificate data)\n    -dls (export Data Permissions data)\n    -fp (export General Functional Permissions data)\n    -archiveSvcs (export Archive Scheduled Services data)\n    -all (all of the above)\n\n  OPTIONSFILE (optional) is:\n    -file <options file> (xml file that contains the export options.\n                          For a sample file, refer to TNExport.xml located\n                          in Integration Server directory/packages/WmTN/bin)\n");
        System.err.println();
    }

    private static void print(String msg){
        System.err.println(msg);
    }

    /**
     * A null list gives a one-element array holding s, even when s is null. A null s leaves a
     * non-null list as it is. Otherwise a copy one longer is returned, for example ["a"] plus "b"
     * gives ["a","b"].
     */
    public static String[] appendString(String[] sList, String s){
        String[] outList = null;
        if (sList == null){
            outList = new String[1];
            outList[0] = s;
            return outList;
        }
        if (s == null) return sList;
        outList = new String[sList.length +1];
        System.arraycopy(sList, 0, outList, 0, sList.length);
        outList[sList.length] = s;
        return outList;
    }

    /**
     * Exports the assets (document types, document attributes, processing rules)
     * and creates a zip file containing the exported assets in binary or xml file.
     *
     * @param exportFilter The IData array containing the each export request for
     *                     each of the asset type {assetType (String), all (String),
     *                     ids (String[])}
     * @param all boolean indicating whether to export all assets
     * @param type File format. Valid values are xml and bin. Defaults to bin.
     * @param exportFileName The name of the export file. Defaults to export_<timestamp>
     *                       when null or empty.
     * @return The exported data as an IData with the following fields :
     *             1) exportFilePath (String) : Absolute path to the zip file
     *             2) errorMessages (String[]) : Any error messages
     */
    public static IData handleExportData(IData[] exportFilter, boolean all, String type, String exportFileName){
        // For service callers: the zip directory is left to PortalUtils and nothing is printed.
        return handleExportData(exportFilter, all, type, exportFileName, null, false);
    }

    /**
     * Exports the assets (document types, document attributes, processing rules)
     * and creates a zip file in the given directory containing the
     * exported assets in binary or xml file.
     * And, returns the IData containing the absolute path to the zip file
     *
     * @param exportFilter The IData array containing the each export request for
     *                     each of the asset type {assetType (String), all (String),
     *                     ids (String[])}
     * @param all boolean indicating whether to export all assets
     * @param type File format. Valid values are xml and bin. Defaults to bin.
     * @param exportFileName The name of the export file. Defaults to export_<timestamp>
     *                       when null or empty.
     * @param zipFileDir The directory where the zip file must be created.
     * @param print Output messages
     * @return The exported data as an IData with the following fields :
     *             1) exportFilePath (String) : Absolute path to the zip file
     *             2) errorMessages (String[]) : Any error messages
     */
    public static IData handleExportData(IData[] exportFilter, boolean all, String type, String exportFileName, String zipFileDir, boolean print){
        IData output = null;
        IDataCursor outputCur = null;
        String[] errors = null;
        try {
            output = IDataFactory.create();
            outputCur = output.getCursor();
            // A null result leaves exportBytes null, and it is still handed to the zip creation
            // below.
            IData exportedData = ExportImport.exportData(exportFilter, all, type, print);
            byte[] exportBytes = null;
            if (exportedData != null){
                if (type != null && type.trim().equalsIgnoreCase("xml")){
                    exportBytes = XML_CODER.encodeToBytes(exportedData);
                }else {
                    exportBytes = BIN_CODER.encodeToBytes(exportedData);
                }
            }
            // A null or blank name becomes "export_" followed by the current epoch milliseconds.
            if (exportFileName == null || exportFileName.trim().equalsIgnoreCase("")){
                Date date = new Date();
                String timeStamp = String.valueOf(date.getTime());
                if (type != null && type.trim().equalsIgnoreCase("xml")){
                    exportFileName = "export_"+timeStamp;
                }else {
                    exportFileName = "export_"+timeStamp;
                }
            }
            // The extension is always appended. Name "out" with type "XML " gives "out.xml"; any
            // non-xml type gives "out.bin".
            if (type != null && type.trim().equalsIgnoreCase("xml")){
                exportFileName = exportFileName+".xml";
            }else {
                exportFileName = exportFileName+".bin";
            }
            File zipFile = PortalUtils.createExportBytesZipFile(exportBytes, exportFileName, zipFileDir, true);
            if (print) print("Creating the zip file : "+zipFile.getCanonicalPath());
            if (zipFile != null) {
                outputCur.insertAfter("exportFilePath", zipFile.getCanonicalPath());
            }
        } catch (Throwable t) {
            // Failures are not thrown to the caller; they come back as formatted entries in
            // errorMessages.
            if(print) t.printStackTrace();
            String error = SystemLog2.clientFormat(0, 2304, t.getLocalizedMessage());
            errors = appendString(errors, error);
        } finally {
            // errorMessages is always written, as null when there were no errors. exportFilePath
            // is present only when a zip was created.
            if (outputCur != null) {
                if (errors != null && errors.length > 0) {
                    outputCur.insertAfter("errorMessages", errors);
                }else {
                    outputCur.insertAfter("errorMessages", null);
                }
                outputCur.destroy();
            }
        }
        return output;
    }

    /**
     * Generates the ACDL file containing the content of the assets and
     * creates a zip file containing the ACDL file.
     * And, returns the IData containing the absolute path to the zip file
     *
     * @param exportFilter The IData array containing the each export request for
     *                     each of the asset type {assetType (String), all (String),
     *                     ids (String[])}
     * @param all boolean indicating whether to export all assets
     * @param exportFileName The name of the export file. Defaults to TNSolution_<timestamp>
     *                       when null or empty.
     * @param acdlVersion The version of the ACDL
     * @return The exported data as an IData with the following fields :
     *             1) exportFilePath (String) : Absolute path to the zip file
     *             2) errorMessages (String[]) : Any error messages
     */
    public static IData handleACDLData(IData[] exportFilter, boolean all, String exportFileName, String acdlVersion){
        // exportFilePath is passed as null, so the zip location is left to ACDLGenerator.
        return handleACDLData(exportFilter, all, null, exportFileName, acdlVersion, false);
    }

    /**
     * Generates the ACDL file containing the content of the assets and
     * creates a zip file in the given directory containing the ACDL file.
     * And, returns the IData containing the absolute path to the zip file
     *
     * @param exportFilter The IData array containing the each export request for
     *                     each of the asset type {assetType (String), all (String),
     *                     ids (String[])}
     * @param all boolean indicating whether to export all assets
     * @param exportFilePath Directory path where the zip file is to be created.
     * @param exportFileName The name of the export file. Defaults to TNSolution_<timestamp>
     *                       when null or empty.
     * @param acdlVersion The version of the ACDL
     * @param print Output messages
     * @return The exported data as an IData with the following fields :
     *             1) exportFilePath (String) : Absolute path to the zip file
     *             2) errorMessages (String[]) : Any error messages
     */
    public static IData handleACDLData(IData[] exportFilter, boolean all, String exportFilePath, String exportFileName, String acdlVersion, boolean print){
        IData output = null;
        IDataCursor outputCur = null;
        String[] errors = null;
        try {
            output = IDataFactory.create();
            outputCur = output.getCursor();
            Date date = new Date();
            String timeStamp = String.valueOf(date.getTime());
            // A null or blank name becomes "TNSolution_" followed by the current epoch
            // milliseconds. No extension is added here.
            if (exportFileName == null || exportFileName.trim().equalsIgnoreCase("")){
                exportFileName = "TNSolution_"+timeStamp;
            }

            File zipFile = ACDLGenerator.generateACDL(exportFilter, exportFilePath, exportFileName, all, acdlVersion);
            if (zipFile != null) {
                outputCur.insertAfter("exportFilePath", zipFile.getCanonicalPath());
            }
        } catch (Throwable t) {
            if(print) t.printStackTrace();
            String error = SystemLog2.clientFormat(0, 2304, t.getLocalizedMessage());
            errors = appendString(errors, error);
        } finally {
            if (outputCur != null) {
                if (errors != null && errors.length > 0) {
                    outputCur.insertAfter("errorMessages", errors);
                }else {
                    outputCur.insertAfter("errorMessages", null);
                }
                outputCur.destroy();
            }
        }
        return output;
    }
}
