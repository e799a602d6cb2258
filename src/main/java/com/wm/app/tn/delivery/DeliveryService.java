package com.wm.app.tn.delivery;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

/**
 * A registered delivery service: the Integration Server service (interface and
 * service name) that delivers documents, run locally or on the remote server at
 * its location, and whether it delivers on a schedule (from a queue) rather
 * than at once. Its IData form leaves out the password.
 */
public class DeliveryService implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String location;
	private String user;
	private String password;
	private String ifc;
	private String svc;
	private boolean scheduledDelivery;

	public DeliveryService() {
	}

	/** A local service. */
	public DeliveryService(String name, String ifc, String svc) {
		this(name, null, null, null, ifc, svc);
	}

	/** A service run on the server at location (host[:port]) as user, or locally when location is null. */
	public DeliveryService(String name, String location, String user, String password, String ifc, String svc) {
		this.name = name;
		this.location = location;
		this.user = user;
		this.password = password;
		this.ifc = ifc;
		this.svc = svc;
	}

	public String getName() { return name; }
	public String getLocation() { return location; }
	public String getUser() { return user; }
	public String getPassword() { return password; }
	public String getIfc() { return ifc; }
	public String getSvc() { return svc; }
	public boolean isScheduledDelivery() { return scheduledDelivery; }
	public void setScheduledDelivery(boolean scheduled) { scheduledDelivery = scheduled; }

	/** True when the service runs on this server (it has no remote location). */
	public boolean isLocal() {
		return location == null || location.length() == 0;
	}

	public IData getIData() {
		IData d = IDataFactory.create();
		ValuesEmulator.put(d, "ServiceName", name);
		ValuesEmulator.put(d, "B2BInterface", ifc);
		ValuesEmulator.put(d, "B2BService", svc);
		ValuesEmulator.put(d, "ScheduledDelivery", String.valueOf(scheduledDelivery));
		ValuesEmulator.put(d, "RemoteLocation", location);
		ValuesEmulator.put(d, "RemoteUser", user);
		return d;
	}

	public void setIData(IData d) {
		name = ValuesEmulator.getString(d, "ServiceName");
		ifc = ValuesEmulator.getString(d, "B2BInterface");
		svc = ValuesEmulator.getString(d, "B2BService");
		scheduledDelivery = ValuesEmulator.getBoolean(d, "ScheduledDelivery");
		location = ValuesEmulator.getString(d, "RemoteLocation");
		user = ValuesEmulator.getString(d, "RemoteUser");
	}

	public String toString() {
		return name + " (" + ifc + ":" + svc + (isLocal() ? "" : " on " + location) + ")";
	}
}
