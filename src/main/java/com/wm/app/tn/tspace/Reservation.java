package com.wm.app.tn.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A block of temporary storage (TSpace) holding the bytes of a large document.
 */
public interface Reservation {

	/** stream to read the stored bytes */
	InputStream getInputStream() throws IOException;

	/** stream to write the bytes to store */
	OutputStream getOutputStream() throws IOException;

	/** id by which the reservation can be found again */
	String getSoftReference();

	/** number of bytes reserved */
	long getReservationSize();

	/** number of bytes written so far */
	long getUsed();

	/** where the bytes are kept */
	URL getLocation();
}
