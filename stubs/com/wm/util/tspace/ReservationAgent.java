// Stand-in for the Integration Server's com.wm.util.tspace.ReservationAgent: hands out TSpace reservations, each a temp
// file in a new folder under java.io.tmpdir, and finds them again by soft reference while this JVM runs.
package com.wm.util.tspace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReservationAgent {

	private static ReservationAgent current;

	private final File dir;
	private final Map<String, Reservation> reservations = new ConcurrentHashMap<>();

	private ReservationAgent(File dir) {
		this.dir = dir;
	}

	/** The agent of this JVM. */
	public static synchronized ReservationAgent current() {
		if (current == null) {
			File dir;
			try {
				dir = Files.createTempDirectory("tspace").toFile();
				dir.deleteOnExit();
			} catch (IOException e) {
				dir = new File(System.getProperty("java.io.tmpdir"));
			}
			current = new ReservationAgent(dir);
		}
		return current;
	}

	/** A new, empty reservation of the given size. */
	public Reservation createReservation(long size) throws ReservationException {
		if (size < 0) {
			throw new ReservationException("Invalid reservation size " + size, null);
		}
		try {
			File f = File.createTempFile("res", ".tspace", dir);
			f.deleteOnExit();
			String id = f.getName().substring(0, f.getName().length() - ".tspace".length());
			Reservation r = new Reservation(id, f, size);
			reservations.put(id, r);
			return r;
		} catch (IOException e) {
			throw new ReservationException("Cannot create a reservation in " + dir, e);
		}
	}

	public void resizeReservation(Reservation r, long size) throws ReservationException {
		if (size < r.getUsed()) {
			throw new ReservationException("Reservation " + r.getSoftReference() + " already holds " + r.getUsed()
					+ " bytes, more than " + size, null);
		}
		r.setReservationSize(size);
	}

	/** The reservation with this soft reference, or null when there is none (or its file is gone). */
	public Reservation getReservation(String softReference) {
		if (softReference == null) {
			return null;
		}
		Reservation r = reservations.get(softReference);
		if (r != null && !r.getFile().exists()) {
			reservations.remove(softReference);
			return null;
		}
		return r;
	}
}
