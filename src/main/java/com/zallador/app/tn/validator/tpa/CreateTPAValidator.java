/*
 * Validates a TPA before creation by checking the sender, receiver and agreement IDs in that
 * order; each check first tests that the TPA is not null, and the first failure throws.
 */
package com.zallador.app.tn.validator.tpa;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.tpa.TPA;

public class CreateTPAValidator implements IValidator<TPA> {



	@Override
	public boolean validate(TPA tpa) throws ValidatorException {
	
		TPAElementsValidator tpaElementsValidator = new TPAElementsValidator(tpa);
	
		
		tpaElementsValidator.validateSenderID();
		tpaElementsValidator.validateReceiverID();
		tpaElementsValidator.validateAgreementID();
	
		
		
		return true;
	}

}
