package com.wm.app.tn.delivery;

import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

/**
 * A delivery queue: documents queued on it are delivered on its schedule. A
 * public queue is shared; a private queue belongs to a partner and is named
 * by its partner ID. The state is "enabled", "disabled", "draining" or
 * "suspended".
 */
public class DeliveryQueue implements IDataCodable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_PUBLIC = "public";
	public static final String TYPE_PRIVATE = "private";

	private String queueName;
	private String queueType = TYPE_PUBLIC;
	private String state = "enabled";
	private DeliverySchedule schedule;
	private String partnerDisplayName;

	public String getQueueName() { return queueName; }
	public String getQueueType() { return queueType; }
	public String getState() { return state; }
	public DeliverySchedule getSchedule() { return schedule; }

	public void setQueueName(String name) { queueName = name; }
	public void setQueueType(String type) { queueType = type; }
	public void setState(String state) { this.state = state; }
	public void setSchedule(DeliverySchedule schedule) { this.schedule = schedule; }

	/** True when the queue accepts no documents. */
	public boolean isDisabled() {
		return "disabled".equalsIgnoreCase(state);
	}

	/**
	 * For a private queue, the display name of its partner: the one the queue
	 * was given, else the one of the partner's profile; null for a public queue.
	 */
	public String getPartnerDisplayName() {
		if (partnerDisplayName == null && TYPE_PRIVATE.equalsIgnoreCase(queueType)) {
			try {
				ProfileSummary ps = ProfileStore.getProfileSummary(queueName);
				if (ps != null)
					partnerDisplayName = ps.getDisplayName();
			} catch (Exception e) {
				// the partner is unknown here
			}
		}
		return partnerDisplayName;
	}

	public IData getIData() {
		IData d = IDataFactory.create();
		ValuesEmulator.put(d, "queueName", queueName);
		ValuesEmulator.put(d, "queueType", queueType);
		ValuesEmulator.put(d, "state", state);
		ValuesEmulator.put(d, "deliverySchedule", schedule == null ? null : schedule.getIData());
		ValuesEmulator.put(d, "partnerDisplayName", getPartnerDisplayName());
		return d;
	}

	public void setIData(IData d) {
		queueName = ValuesEmulator.getString(d, "queueName");
		queueType = ValuesEmulator.getString(d, "queueType");
		state = ValuesEmulator.getString(d, "state");
		IData s = (IData) ValuesEmulator.get(d, "deliverySchedule");
		schedule = null;
		if (s != null) {
			schedule = new DeliverySchedule();
			schedule.setIData(s);
		}
		partnerDisplayName = ValuesEmulator.getString(d, "partnerDisplayName");
	}

	public String toString() {
		return queueName + " (" + queueType + ", " + state + (schedule == null ? "" : ", " + schedule) + ")";
	}
}
