package com.wm.app.tn.resources;

import java.util.ListResourceBundle;

/**
 * Display labels of the standard partner profile fields, keyed by the field
 * name held in ProfileField.Name (the column name of the profile table the
 * field maps to). Fields without a label show their name.
 */
public class TNLabelsRes extends ListResourceBundle {

	@Override
	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		// Partner (corporate)
		{"CorporationName", "Corporation Name"},
		{"OrgUnitName", "Organizational Unit"},
		{"Type", "Type"},
		{"Status", "Status"},
		{"Substatus", "Substatus"},
		{"PreferredLocale", "Preferred Locale"},
		{"RoutingOff", "Routing Off"},
		{"TNVersion", "Trading Networks Version"},
		// PartnerID
		{"ExternalID", "External ID"},
		{"IDType", "External ID Type"},
		// Contact
		{"Surname", "Last Name"},
		{"GivenName", "First Name"},
		{"Role", "Role"},
		{"EmailAddress", "E-mail Address"},
		{"TelNumber", "Telephone"},
		{"TelExtension", "Extension"},
		{"FaxNumber", "Fax"},
		{"PagerNumber", "Pager"},
		// Address
		{"AddressLine1", "Address Line 1"},
		{"AddressLine2", "Address Line 2"},
		{"AddressLine3", "Address Line 3"},
		{"City", "City"},
		{"State_Province", "State/Province"},
		{"Zip_PostalCode", "Zip/Postal Code"},
		{"Country", "Country"},
		// Destination
		{"Protocol", "Protocol"},
		{"Host", "Host"},
		{"Port", "Port"},
		{"Location", "Location"},
		{"UserName", "User Name"},
		{"Password", "Password"},
		{"PrimaryAddr", "Primary Address"},
		{"B2BInterface", "B2B Interface"},
		{"B2BService", "B2B Service"},
		// Remote (delivery settings)
		{"RemoteStatus", "Remote Status"},
		{"PreferredProtocol", "Preferred Delivery Method"},
		{"PollingProtocol", "Polling Method"},
		{"PollingFrequency", "Polling Frequency"},
		{"DeliveryMaxRetries", "Maximum Delivery Retries"},
		{"DeliveryRetryWait", "Wait Between Retries"},
		{"RetryFactor", "Retry Factor"},
		{"DeliveryQueue", "Delivery Queue"},
	};
}
