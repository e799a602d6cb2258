// Stand-in for the Integration Server's com.wm.util.tspace.Reservation: a block of temporary storage (TSpace) for large
// content, kept in a temp file and found again by its soft reference.
package com.wm.util.tspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Reservation {

	private final String id;
	private final File file;
	private long size;

	Reservation(String id, File file, long size) {
		this.id = id;
		this.file = file;
		this.size = size;
	}

	/** A stream over the bytes stored so far. */
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	/** A stream that (re)writes the stored bytes from the start. */
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	/** The id under which ReservationAgent.getReservation finds this reservation. */
	public String getSoftReference() {
		return id;
	}

	public long getReservationSize() {
		return size;
	}

	void setReservationSize(long size) {
		this.size = size;
	}

	/** Bytes written so far. */
	public long getUsed() {
		return file.length();
	}

	/** The file URL of the temp file. */
	public URL getLocation() {
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	File getFile() {
		return file;
	}
}
