/*
 * Wraps one TPA and offers checks that throw ValidatorException with a client-formatted message
 * naming the failing field, returning true when they pass. Every ID check calls validateIsNullTPA
 * first, so a null TPA fails in whichever ID check runs first. Only the agreement ID gets a
 * content check beyond null.
 */
package com.zallador.app.tn.validator.tpa;

import com.zallador.app.tn.validator.ValidatorException;
import com.zallador.app.tn.validator.ValidatorUtils;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.tpa.TPA;

public class TPAElementsValidator {

	private final TPA tpa;

	public TPAElementsValidator(TPA tpa) {
		this.tpa = tpa;
	}

	public boolean validateIsNullTPA() throws ValidatorException {
		if (ValidatorUtils.isNull(tpa)) {
			throw new ValidatorException(SystemLog2.clientFormat(
					2, 1008, "TPA"));
		}
		return true;
	}

	public boolean validateSenderID() throws ValidatorException {
		validateIsNullTPA();

		if (ValidatorUtils.isNull(tpa.getSenderID())) {
			throw new ValidatorException(SystemLog2.clientFormat(
					3, 6031, "senderID"));
		}

		return true;
	}

	public boolean validateReceiverID() throws ValidatorException {
		validateIsNullTPA();

		if (ValidatorUtils.isNull(tpa.getReceiverID())) {
			throw new ValidatorException(SystemLog2.clientFormat(
					3, 6031, "receiverID"));
		}

		return true;
	}

	public boolean validateAgreementID() throws ValidatorException {
		validateIsNullTPA();
		if (ValidatorUtils.isNull(tpa.getAgreementID())) {
			throw new ValidatorException(SystemLog2.clientFormat(
					3, 6031, "agreementID"));
		}
		// A trimmed agreement ID such as " =abc" fails here, while the sender and receiver IDs are
		// checked for null only.
		if (!ValidatorUtils.isEmpty(tpa.getAgreementID())
				&& tpa.getAgreementID().trim()
						.startsWith("=")) {
			throw new ValidatorException(SystemLog2.clientFormat(
					3, 6065, "agreementID"));
		}
		return true;
	}

}
