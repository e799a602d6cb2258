/*
 * Runs the same checks as AddCorporationValidator for a corporation being updated: the corporation
 * must not be null, and its name must be non-null and must not start with "=" after trimming.
 */
package com.zallador.app.tn.validator.profile;

import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.app.tn.profile.Corporation;

public class UpdateCorporationValidator implements IValidator<Corporation> {
	
	@Override
	public boolean validate(Corporation corporation) throws ValidatorException {
		
		  CorporationElementsValidator corporationElementsValidator = new CorporationElementsValidator(corporation);
		  corporationElementsValidator.validateIsNullCorporation();
		  corporationElementsValidator.validateCorporationName();
		
			
		return true;
	}
	
}
