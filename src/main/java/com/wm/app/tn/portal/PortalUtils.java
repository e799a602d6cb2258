package com.wm.app.tn.portal;

import com.wm.app.tn.acdl.ACDLConfigConstants;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of the portal (My webMethods) services: export files, error texts,
 * dates and IData as text.
 */
public class PortalUtils {

	/**
	 * Writes the bytes as the single entry fileName of a zip file named after
	 * it (extension .zip) in zipFileDir (else the export directory setting,
	 * else the temp directory). An existing zip is replaced only when overwrite.
	 */
	public static File createExportBytesZipFile(byte[] bytes, String fileName, String zipFileDir, boolean overwrite)
			throws IOException {
		if (zipFileDir == null || zipFileDir.trim().length() == 0)
			zipFileDir = System.getProperty(ACDLConfigConstants.PROPERTY_KEY_EXPORTDIR, System.getProperty("java.io.tmpdir"));
		File dir = new File(zipFileDir);
		dir.mkdirs();
		int dot = fileName.lastIndexOf('.');
		File zip = new File(dir, (dot > 0 ? fileName.substring(0, dot) : fileName) + ".zip");
		if (zip.exists() && !overwrite)
			throw new IOException(SystemLog2.clientFormat(2, 1160) + ": " + zip.getPath());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(fileName));
			if (bytes != null)
				out.write(bytes);
			out.closeEntry();
		}
		return zip;
	}

	/**
	 * An error text for the portal: "[TN.facility.code] message", then the
	 * details and the message of the exception when given.
	 */
	public static String formatErrorMessage2(String facility, String code, String message, String details, Exception e) {
		StringBuilder b = new StringBuilder("[TN.").append(facility).append('.').append(code).append("] ").append(message);
		if (details != null)
			b.append(' ').append(details);
		if (e != null)
			b.append(": ").append(SystemLog2.getMessage(e));
		return b.toString();
	}

	/** The time as milliseconds since 1970 in text, as the portal reads dates; null for none. */
	public static String getTime(Timestamp ts) {
		return ts == null ? null : Long.toString(ts.getTime());
	}

	/** The XML text (IDataXMLCoder) of an IData. */
	public static String idataToString(IData data) throws IOException {
		return new String(new IDataXMLCoder().encodeToBytes(data), StandardCharsets.UTF_8);
	}
}
