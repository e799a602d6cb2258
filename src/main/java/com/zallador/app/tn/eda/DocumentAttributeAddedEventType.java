/*
 * Builds the publishable IData for an attribute-added event from an envelope, the attribute that
 * was added and the caller's event timestamp. The result holds one DocumentAttributeAdded entry.
 * That entry has a Common block with the envelope timestamp and internal id, the sender and
 * receiver ids, the event timestamp, and an Attribute block. The Attribute block carries the
 * attribute id and the value or values read from the envelope under the attribute's name.
 */
package com.zallador.app.tn.eda;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;

/**
 * Event Data Object type that corresponds to Document Attribute Added Event.
 * 
 * 
 */
public final class DocumentAttributeAddedEventType extends AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.DocumentAttributeAddedEventType.getEventType();
	}

	/**
	 * This method returns a publishable Object for a specific event type. All
	 * sanity checks must be a responsibility of the calling code.
	 * 
	 * @param objects
	 *            envelope, attribute and event timestamp
	 */
	@Override
	public Object getEventData(Object... objects) throws Exception {

		// The argument order is fixed as envelope, attribute, timestamp. A wrong type throws
		// ClassCastException, and fewer than three arguments throw ArrayIndexOutOfBoundsException.
		BizDocEnvelope env = (BizDocEnvelope) objects[0];
		BizDocAttribute attr = (BizDocAttribute) objects[1];
		Timestamp eventTimestamp = (Timestamp) objects[2];

		IData documentAttributeAdded = IDataFactory.create();
		IDataCursor documentAttributeAddedCur = documentAttributeAdded
				.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		IData common = IDataFactory.create();
		IDataCursor commonCur = common.getCursor();
		commonCur.insertAfter("Timestamp", env.getTimestamp());
		commonCur.insertAfter("InternalDocumentID", env.getInternalId());
		cur.insertAfter("Common", common);
		commonCur.destroy();
		cur.insertAfter("SenderID", env.getSenderId());
		cur.insertAfter("ReceiverID", env.getReceiverId());
		cur.insertAfter("EventTimestamp", eventTimestamp);
		IData attribute = IDataFactory.create();
		IDataCursor attributeCur = attribute.getCursor();
		String attribName = attr.getName();
		attributeCur.insertAfter("Id", attr.getId());
		// String values are XML-escaped, while numbers and dates are inserted as they are, and an
		// attribute of none of the six types gets only its Id.
		if (attr.isString()) {
			attributeCur.insertAfter("Value",
					encodeEventFieldData(env.getStringValue(attribName)));
		} else if (attr.isNumeric()) {
			attributeCur.insertAfter("Value", env.getNumberValue(attribName));
		} else if (attr.isDate()) {
			attributeCur.insertAfter("Value", env.getDateValue(attribName));
		} else if (attr.isStringList()) {
			// List types add one Value entry per element in order, so a three-item list yields
			// three Value keys and an empty list yields none.
			String[] stringValues = env.getStringListValue(attribName);
			for (String sValue : stringValues) {
				attributeCur.insertAfter("Value", encodeEventFieldData(sValue));
			}
		} else if (attr.isNumberList()) {
			Double[] numberValues = env.getNumberListValue(attribName);
			for (Double nValue : numberValues) {
				attributeCur.insertAfter("Value", nValue);
			}
		} else if (attr.isDateList()) {
			Timestamp[] dateValues = env.getDateListValue(attribName);
			for (Timestamp dValue : dateValues) {
				attributeCur.insertAfter("Value", dValue);
			}
		}
		cur.insertAfter("Attribute", attribute);
		attributeCur.destroy();
		documentAttributeAddedCur.insertAfter("DocumentAttributeAdded",
				eventDataObject);
		cur.destroy();
		documentAttributeAddedCur.destroy();
		return documentAttributeAdded;
	}
}
