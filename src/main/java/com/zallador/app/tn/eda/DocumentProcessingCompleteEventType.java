/*
 * Builds the publishable IData for a processing-complete event from a document envelope alone. Its
 * single DocumentProcessingComplete entry carries a Common block with the envelope timestamp and
 * internal id. It also holds the envelope's ids, statuses, flags and routing fields, plus an
 * Attributes block with one Attribute entry per attribute name on the envelope. Free-text fields
 * and string attribute values go through the inherited XML escaping, while ids, timestamps, flags
 * and numbers are inserted as the envelope returns them.
 */
package com.zallador.app.tn.eda;

import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.Timestamp;
import java.util.Enumeration;

/**
 * Event Data Object type that corresponds to Document Processing Complete
 * Event.
 * 
 * 
 */
public final class DocumentProcessingCompleteEventType extends
		AbstractEventFactory {

	@Override
	public String getEventType() {
		return EventTypes.DocumentProcessingCompleteEventType.getEventType();
	}

	/**
	 * This method returns a publishable Object for a specific event type. All
	 * sanity checks must be a responsibility of the calling code.
	 * 
	 * @param objects
	 *            envelope of the document
	 */
	@Override
	public Object getEventData(Object... objects) throws Exception {

		// Only objects[0] is read, and it must be a BizDocEnvelope.
		BizDocEnvelope env = (BizDocEnvelope) objects[0];
		IData documentProcessingComplete = IDataFactory.create();
		IDataCursor documentProcessingCompleteCur = documentProcessingComplete
				.getCursor();
		IData eventDataObject = IDataFactory.create();
		IDataCursor cur = eventDataObject.getCursor();
		IData common = IDataFactory.create();
		IDataCursor commonCur = common.getCursor();
		commonCur.insertAfter("Timestamp", env.getTimestamp());
		commonCur.insertAfter("InternalDocumentID", env.getInternalId());
		cur.insertAfter("Common", common);
		commonCur.destroy();
		cur.insertAfter("LastModified", env.getLastModifiedTime());
		// The envelope must have a document type here, or getDocType().getId() throws.
		cur.insertAfter("TypeID", env.getDocType().getId());
		cur.insertAfter("DocumentID",
				encodeEventFieldData(env.getDocumentId()));
		cur.insertAfter("SenderID", env.getSenderId());
		cur.insertAfter("ReceiverID", env.getReceiverId());
		cur.insertAfter("GroupID", encodeEventFieldData(env.getGroupId()));
		cur.insertAfter("ConversationID",
				encodeEventFieldData(env.getConversationId()));
		cur.insertAfter("UserStatus",
				encodeEventFieldData(env.getUserStatus()));
		cur.insertAfter("SystemStatus", env.getSystemStatus());
		cur.insertAfter("Persisted", env.isPersisted());
		cur.insertAfter("LargeDocument", env.isLargeDocument());
		cur.insertAfter("OriginalSenderID",
				encodeEventFieldData(env.getOriginalSenderId()));
		cur.insertAfter("OriginalReceiverID",
				encodeEventFieldData(env.getOriginalReceiverId()));
		cur.insertAfter("RepeatNum", env.getRepeatNum());
		cur.insertAfter("RoutingType",
				encodeEventFieldData(env.getRoutingType()));
		IData attributes = IDataFactory.create();
		IDataCursor attributesCur = attributes.getCursor();
		// A null enumeration leaves Attributes empty. Otherwise each name is looked up through
		// BizDocAttributeStore to learn its type, and the value is then read from the envelope
		// under the same name.
		Enumeration<String> attribNames = env.getAttributeNames();
		if (attribNames != null) {
			while (attribNames.hasMoreElements()) {
				String attribName = attribNames.nextElement();
				IData attribute = IDataFactory.create();
				IDataCursor attributeCur = attribute.getCursor();
				BizDocAttribute bizAttrib = BizDocAttributeStore.getByName(
						attribName, false);
				attributeCur.insertAfter("Id", bizAttrib.getId());
				// The type dispatch matches the attribute-added event. Scalar types give one
				// Value, list types give one Value per element, and a type outside the six gives
				// only an Id.
				if (bizAttrib.isString()) {
					attributeCur.insertAfter(
							"Value",
							encodeEventFieldData(env
									.getStringValue(attribName)));
				} else if (bizAttrib.isNumeric()) {
					attributeCur.insertAfter("Value",
							env.getNumberValue(attribName));
				} else if (bizAttrib.isDate()) {
					attributeCur.insertAfter("Value",
							env.getDateValue(attribName));
				} else if (bizAttrib.isStringList()) {
					String[] stringValues = env.getStringListValue(attribName);
					for (String sValue : stringValues) {
						attributeCur.insertAfter("Value",
								encodeEventFieldData(sValue));
					}
				} else if (bizAttrib.isNumberList()) {
					Double[] numberValues = env.getNumberListValue(attribName);
					for (Double nValue : numberValues) {
						attributeCur.insertAfter("Value", nValue);
					}
				} else if (bizAttrib.isDateList()) {
					Timestamp[] dateValues = env.getDateListValue(attribName);
					for (Timestamp dValue : dateValues) {
						attributeCur.insertAfter("Value", dValue);
					}
				}
				// The repeated Attribute keys keep the order of the envelope's enumeration.
				attributesCur.insertAfter("Attribute", attribute);
				attributeCur.destroy();
			}
		}
		// Only the cursor is released here, and the filled attributes document is attached on the
		// next line.
		attributesCur.destroy();
		cur.insertAfter("Attributes", attributes);
		documentProcessingCompleteCur.insertAfter(
				"DocumentProcessingComplete", eventDataObject);
		cur.destroy();
		documentProcessingCompleteCur.destroy();
		return documentProcessingComplete;
	}
}
