package com.wm.app.tn.profile;

import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Checks a profile against the standard field definitions: every required
 * standard field must have a value. The keys of the profile's parts are the
 * column names the definitions name.
 */
public class Validator {

	/** Keys the profile store assigns on insert, so they may be empty before. */
	private static final List<String> GENERATED = Arrays.asList(Constants.FLD_CORP_ID, Constants.FLD_CONT_CONTACTID,
			Constants.FLD_ADDR_ADDRID, Constants.FLD_DEST_DESTID, Constants.FLD_ID_ID, Constants.FLD_ID_INTID);

	private static ProfileFieldMetaData[] stdFields;

	/** (Re)loads the standard field definitions from the profile dictionary, filling it when empty. */
	public static synchronized void init() throws ProfileStoreException {
		stdFields = ProfileDictionary.getProfileDictionary().getStandardFieldDefinitions(true);
		if (stdFields.length == 0)
			stdFields = ProfileDictionary.getProfileDictionary(true).getStandardFieldDefinitions(true);
	}

	/**
	 * Returns the errors of the profile's standard fields, or null when there are none.
	 */
	public static String[] validateStandardProfile(Profile profile) throws ProfileStoreException {
		if (profile == null)
			return null;
		if (stdFields == null)
			init();
		Vector<String> errors = new Vector<String>();
		Corporation corp = profile.getCorporation();
		if (corp == null) {
			errors.add(SystemLog2.clientFormat(3, 4111));
			return errors.toArray(new String[0]);
		}
		String name = corp.getDisplayName();
		for (ProfileFieldMetaData md : stdFields) {
			if (md == null)
				throw new ProfileStoreException(SystemLog2.clientFormat(3, 4098));
			if (!md.isRequired() || GENERATED.contains(md.getColumn()))
				continue;
			String table = md.getTable();
			if ("Partner".equals(table) || "Remote".equals(table)) {
				if (missing(corp, md))
					errors.add(SystemLog2.clientFormat(3, 4185, md.getFieldName(), required(md)));
			} else if ("Contact".equals(table)) {
				for (Enumeration en = profile.getContacts(); en.hasMoreElements();) {
					if (missing((IData) en.nextElement(), md))
						errors.add(SystemLog2.clientFormat(3, 4183, name, md.getFieldName(), required(md)));
				}
			} else if ("Address".equals(table)) {
				Vector<Address> addrs = new Vector<Address>();
				if (corp.getAddresses() != null)
					addrs.addAll(Arrays.asList(corp.getAddresses()));
				for (Enumeration en = profile.getContacts(); en.hasMoreElements();) {
					Address a = ((Contact) en.nextElement()).getAddress();
					if (a != null)
						addrs.add(a);
				}
				for (Address a : addrs) {
					if (missing(a, md))
						errors.add(SystemLog2.clientFormat(3, 4180, name, md.getFieldName(), required(md)));
				}
			} else if ("Destination".equals(table)) {
				for (Enumeration en = profile.getDestinations(); en.hasMoreElements();) {
					if (missing((IData) en.nextElement(), md))
						errors.add(SystemLog2.clientFormat(3, 4186, name, md.getFieldName(), required(md)));
				}
			} else if ("PartnerID".equals(table)) {
				for (Enumeration en = profile.getExternalIDs(); en.hasMoreElements();) {
					if (missing((IData) en.nextElement(), md))
						errors.add(SystemLog2.clientFormat(3, 4191, name, md.getFieldName(), required(md)));
				}
			}
		}
		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}

	private static boolean missing(IData data, ProfileFieldMetaData md) {
		Object v = ValuesEmulator.get(data, md.getColumn());
		return v == null || v.toString().trim().length() == 0;
	}

	private static String required(ProfileFieldMetaData md) {
		return SystemLog2.clientFormat(3, 4068, md.getFieldName());
	}
}
