/*
 * Holds the label strings that validators pass to SystemLog2.clientFormat to name the failing
 * field or object in an error message. The private constructor keeps the class from being
 * instantiated.
 */
package com.zallador.app.tn.validator;

public class ValidatorConstants {
	private ValidatorConstants() {
	};

	public static final String DOC_ATTRIBUTE = "Attribute";
	public static final String DOC_ATTRIBUTE_NAME = "Attribute Name";
	public static final String DOC_TYPE = "Type";
	public static final String DOC_TYPE_NAME = "DocType Name";

	public static final String CORPORATION = "Corporation";
	public static final String TPA = "TPA";
	public static final String PROFILE = "Profile";
	
	public static final String CORPORATION_NAME = "Corporation Name";
	
	public static final String TPA_SENDERID = "senderID";
	public static final String TPA_RECEIVERID = "receiverID";
	public static final String TPA_AGREEMENTID = "agreementID";
}
