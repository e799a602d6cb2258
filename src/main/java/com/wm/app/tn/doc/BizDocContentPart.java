package com.wm.app.tn.doc;

import com.wm.app.tn.util.TNFixedData;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One named part of a document's content. Small parts keep their bytes in
 * memory (storage type "database"); large parts stay in TSpace (storage type
 * "tspace") and are reached through their reservation, or through its soft
 * reference once the part has been made transportable.
 */
public class BizDocContentPart extends TNFixedData {
	public static final String STORAGE_TSPACE = "tspace";

	private static final int NAME_IDX = 0;
	private static final int MIME_IDX = 1;
	private static final int INDEX_IDX = 2;
	private static final int LENGTH_IDX = 3;
	private static final int STYPE_IDX = 4;
	private static final int SREF_IDX = 5;
	private static final int BYTES_IDX = 6;

	/** create an empty part (for decoding) */
	public BizDocContentPart() {
		this(null, null, 0, -1, null, null);
	}

	/** create a part held in memory */
	public BizDocContentPart(String partName, String mimeType, byte[] bytes, int partIndex) {
		this(partName, mimeType, partIndex, bytes == null ? 0 : bytes.length, null, null);
		set(BYTES_IDX, bytes);
	}

	/** create a part kept outside memory, e.g. in a TSpace reservation (length -1 if unknown) */
	public BizDocContentPart(String partName, String mimeType, int partIndex, int length,
			String storageType, Object storageRef) {
		super(new Object[][] {
				{"PartName", partName},
				{"MimeType", mimeType},
				{"PartIndex", Integer.valueOf(partIndex)},
				{"Length", Integer.valueOf(length)},
				{"StorageType", storageType},
				{"StorageRef", storageRef},
				{"Bytes", null}
		});
	}

	/** append a part to an array of parts (which may be null) */
	public static BizDocContentPart[] addContentPart(BizDocContentPart[] parts, BizDocContentPart part) {
		int n = parts == null ? 0 : parts.length;
		BizDocContentPart[] all = new BizDocContentPart[n + 1];
		if (n > 0) {
			System.arraycopy(parts, 0, all, 0, n);
		}
		all[n] = part;
		return all;
	}

	public String getPartName() {
		return (String) get(NAME_IDX);
	}

	public void setPartName(String name) {
		set(NAME_IDX, name);
	}

	public String getMimeType() {
		return (String) get(MIME_IDX);
	}

	public void setMimeType(String mime) {
		set(MIME_IDX, mime);
	}

	public int getPartIndex() {
		return ((Integer) get(INDEX_IDX)).intValue();
	}

	/** @return the length in bytes, or -1 if not known yet */
	public int getLength() {
		return ((Integer) get(LENGTH_IDX)).intValue();
	}

	public void setLength(int length) {
		set(LENGTH_IDX, Integer.valueOf(length));
	}

	public String getStorageType() {
		return (String) get(STYPE_IDX);
	}

	/** @return the reservation (or its soft reference) of a large part */
	public Object getStorageRef() {
		return get(SREF_IDX);
	}

	public void setStorageRef(Object ref) {
		set(SREF_IDX, ref);
	}

	/** is this part kept in TSpace? */
	public boolean isLargePart() {
		return STORAGE_TSPACE.equalsIgnoreCase(getStorageType());
	}

	/** @return the bytes held in memory; null for a large part */
	public byte[] getBytes() {
		return (byte[]) get(BYTES_IDX);
	}

	public void setBytes(byte[] bytes) {
		set(BYTES_IDX, bytes);
		setLength(bytes == null ? 0 : bytes.length);
		if (isLargePart()) {
			set(STYPE_IDX, null);
			set(SREF_IDX, null);
		}
	}

	/** @return the content: byte[] for a part in memory, an InputStream for a large part */
	public Object getContent() throws IOException {
		if (!isLargePart()) {
			return getBytes();
		}
		Reservation r = getReservation();
		return r == null ? null : r.getInputStream();
	}

	/** @return a stream over the content, whichever way it is stored */
	public InputStream getInputStream() throws IOException {
		Object c = getContent();
		if (c instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) c);
		}
		return (InputStream) c;
	}

	/** the reservation of a large part, found again by its soft reference if needed */
	Reservation getReservation() {
		Object ref = getStorageRef();
		if (ref instanceof Reservation) {
			return (Reservation) ref;
		}
		if (ref == null) {
			return null;
		}
		Reservation r = ReservationAgent.current().getReservation(ref.toString());
		setStorageRef(r);
		return r;
	}
}
