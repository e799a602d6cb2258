/*
 * Holds one delivery method of a partner as a fixed set of named values built from
 * DestinationSchema, with typed getters and setters over the inherited get and set. The protocol
 * checks compare the stored protocol without regard to case, so each check is a shortcut over
 * getProtocol. The port is kept as text, and the custom data as raw bytes.
 */
package com.wm.app.tn.profile;

import com.wm.app.tn.util.TNFixedData;

/**
 * A delivery method of a partner: a standard protocol (http, https, ftp, ftps,
 * sftp, smtp) or a registered delivery service. The keys are the Destination
 * columns (see {@link Constants}).
 */
public class Destination extends TNFixedData {

	/**
	 * Declared in the same order as the rows of DestinationSchema and assigned after the super
	 * constructor has run; a new column needs its index and its row at the same position.
	 */
	private final int PARTNERID_IDX = nextID();
	private final int DESTID_IDX = nextID();
	private final int PROTOCOL_IDX = nextID();
	private final int PRIMARY_IDX = nextID();
	private final int HOST_IDX = nextID();
	private final int PORT_IDX = nextID();
	private final int LOCATION_IDX = nextID();
	private final int USER_IDX = nextID();
	private final int PASSWORD_IDX = nextID();
	private final int CUSTOM_IDX = nextID();
	private final int B2BIFC_IDX = nextID();
	private final int B2BSVC_IDX = nextID();
	private final int CUSTOMSTR_IDX = nextID();
	private final int NATIVE_IDX = nextID();

	/**
	 * A new array on each call; only the primary flag has a default (false), and all other values
	 * start null.
	 */
	public static Object[][] DestinationSchema() {
		return new Object[][] {
			{Constants.FLD_DEST_PARTNERID, null},
			{Constants.FLD_DEST_DESTID, null},
			{Constants.FLD_DEST_PROTOCOL, null},
			{Constants.FLD_DEST_PRIMARY, Boolean.FALSE},
			{Constants.FLD_DEST_HOST, null},
			{Constants.FLD_DEST_PORT, null},
			{Constants.FLD_DEST_LOCATION, null},
			{Constants.FLD_DEST_USER, null},
			{Constants.FLD_DEST_PASSWORD, null},
			{Constants.FLD_DEST_CUSTOM, null},
			{Constants.FLD_DEST_B2BIFC, null},
			{Constants.FLD_DEST_B2BSVC, null},
			{Constants.FLD_DEST_CUSTOMSTR, null},
			{Constants.FLD_DEST_NATIVEPROTOCOL, null},
		};
	}

	public Destination() {
		super(DestinationSchema());
	}

	public String getPartnerID() { return (String) get(PARTNERID_IDX); }
	public String getDestinationID() { return (String) get(DESTID_IDX); }
	public String getProtocol() { return (String) get(PROTOCOL_IDX); }
	/**
	 * Parses the text of the stored value, so a null value reads as false, and both Boolean.TRUE
	 * and "true" in any case read as true.
	 */
	public boolean isPrimary() { return Boolean.parseBoolean(String.valueOf(get(PRIMARY_IDX))); }
	public String getHost() { return (String) get(HOST_IDX); }
	public String getPort() { return (String) get(PORT_IDX); }
	public String getLocation() { return (String) get(LOCATION_IDX); }
	public String getUser() { return (String) get(USER_IDX); }
	public String getPassword() { return (String) get(PASSWORD_IDX); }
	/**
	 * Returns the stored array itself, or null when none was set.
	 */
	public byte[] getCustomData() { return (byte[]) get(CUSTOM_IDX); }
	public String getNativeProtocol() { return (String) get(NATIVE_IDX); }

	public boolean isHTTP() { return isProtocol(Constants.DEST_PROTOCOL_HTTP); }
	public boolean isHTTPS() { return isProtocol(Constants.DEST_PROTOCOL_HTTPS); }
	public boolean isFTP() { return isProtocol(Constants.DEST_PROTOCOL_FTP); }
	public boolean isFTPS() { return isProtocol(Constants.DEST_PROTOCOL_FTPS); }
	public boolean isSFTP() { return isProtocol(Constants.DEST_PROTOCOL_SFTP); }
	public boolean isEmail() { return isProtocol(Constants.DEST_PROTOCOL_SMTP); }

	/**
	 * Calls equalsIgnoreCase on the constant rather than on the stored value, so a null protocol
	 * gives false instead of a NullPointerException, and "HTTP" matches an http constant.
	 */
	private boolean isProtocol(String protocol) {
		return protocol.equalsIgnoreCase(getProtocol());
	}

	public void setPartnerID(String id) { set(PARTNERID_IDX, id); }
	public void setDestinationID(String id) { set(DESTID_IDX, id); }
	public void setProtocol(String protocol) { set(PROTOCOL_IDX, protocol); }
	public void setPrimary(boolean primary) { set(PRIMARY_IDX, Boolean.valueOf(primary)); }
	public void setHost(String host) { set(HOST_IDX, host); }
	public void setPort(String port) { set(PORT_IDX, port); }
	public void setLocation(String location) { set(LOCATION_IDX, location); }
	public void setUser(String user) { set(USER_IDX, user); }
	public void setPassword(String password) { set(PASSWORD_IDX, password); }
	public void setCustomData(byte[] data) { set(CUSTOM_IDX, data); }
	public void setB2BIfc(String ifc) { set(B2BIFC_IDX, ifc); }
	public void setB2BSvc(String svc) { set(B2BSVC_IDX, svc); }
	public void setCustomDataString(String data) { set(CUSTOMSTR_IDX, data); }
	public void setNativeProtocol(String protocol) { set(NATIVE_IDX, protocol); }
}
