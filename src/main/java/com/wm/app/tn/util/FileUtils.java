package com.wm.app.tn.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * file utilities
 */

public class FileUtils {
	
	/**
	 * Read zip entry from input stream. Creates a file in system temp directory 
	 * with the name of first zip entry and returns the file.
	 * 
	 * @param is input stream containing zipped in data
	 * @return the file resulted from unzipping.
	 * @throws Exception
	 */
	public static File readZipFileFromStream(InputStream is) throws Exception {
		String filePath = null;
		ZipInputStream zipinputstream = null;

		try {
			zipinputstream = new ZipInputStream(is);
			
			// Only the first entry is extracted.
			ZipEntry zipentry = zipinputstream.getNextEntry(); 

			// A stream with no entries returns null before any temp directory is created.
			if (zipentry == null) {
				return null;
			}
			// Each call makes a new directory named TEMP_ plus the current milliseconds under
			// java.io.tmpdir. The result of mkdir is not checked.
			String tempDirPath = getTempDirForZipExtraction();
			filePath = tempDirPath + File.separator + zipentry.getName();
			// reject entry names that would escape the extraction directory
			String tempDirCanonical = new File(tempDirPath).getCanonicalPath() + File.separator;
			if (!new File(filePath).getCanonicalPath().startsWith(tempDirCanonical)) {
				throw new IOException("Zip entry is outside of the target directory: " + zipentry.getName());
			}

			// If a file of this name already exists, FileOutputStream truncates it.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
			byte[] bytes = new byte[4096];
			int read = 0;
			while ((read = zipinputstream.read(bytes)) != -1) {
				bos.write(bytes, 0, read);
			}
			bos.close();
			zipinputstream.closeEntry();
		} finally {
			if (zipinputstream != null) {
				zipinputstream.close();
			}
		}
		return new File(filePath);
	}

	/**
	 * Reads the first entry from zip file, creates a file on system temp directory with same 
	 * name as first entry in zip file and unzips contents into it.
	 * 
	 * @param zipFile Zip file 
	 * @return returns the unzipped file
	 */
	public static File readZipFile(File zipFile) throws Exception {
		InputStream is = null;
		File file = null;
		try {
			is = new FileInputStream(zipFile);
			file = readZipFileFromStream(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return file;
	}

	/**
	 * Reads input from byte array and unzips the first file contained in it. 
	 * Zip file is expected to have just one file.
	 * 
	 * @param bytes Data contained in byte array
	 * @return the file resulted from unzipping 
	 * @throws Exception
	 */
	public static File readZipFileFromByteArray(byte[] bytes) throws Exception {
		InputStream inputStream = new ByteArrayInputStream(bytes);
		return readZipFileFromStream(inputStream);
	}

	/**
	 * Determines the file extension and returns the file extension
	 * 
	 * @param file For which the file extension has to be determined
	 * @return the extension of the file
	 */
	public static String getFileExtension(File file) {
		String fileExt = null;
		String name = file.getName();
		int lastIndexOf = name.lastIndexOf(".");
		// With no dot, lastIndexOf is -1 and the whole name is returned. "a.tar.gz" gives "gz",
		// and a trailing dot gives "".
		fileExt = name.substring(lastIndexOf+1);
		return fileExt;
	}

	private static String getTempDirForZipExtraction() {
		String tempDirPath = System.getProperty("java.io.tmpdir")  + File.separator + "TEMP_" + System.currentTimeMillis();
		File tempDir = new File(tempDirPath);
		tempDir.mkdir();
		return tempDirPath;
	}


}
