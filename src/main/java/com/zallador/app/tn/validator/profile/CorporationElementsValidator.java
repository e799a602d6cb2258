/*
 * Wraps one Corporation and throws ValidatorException with a client-formatted message for each
 * failed check, returning true otherwise. validateCorporationName runs the null-corporation check
 * itself, so a separate call to it beforehand only repeats that check.
 */
package com.zallador.app.tn.validator.profile;

import com.zallador.app.tn.validator.ValidatorException;
import com.zallador.app.tn.validator.ValidatorUtils;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Corporation;

public class CorporationElementsValidator {
	
	private final Corporation corporation;

	public CorporationElementsValidator(Corporation corporation){
		this.corporation = corporation;
	}
	
	public boolean validateCorporationName() throws ValidatorException{
		validateIsNullCorporation();
		if(ValidatorUtils.isNull(corporation.getCorporationName())){
			throw new ValidatorException(SystemLog2.clientFormat(2, 1008,"Corporation Name"));
		}
		// This compares the trimmed name with "" directly, so a blank name such as "  " passes,
		// while " =x" fails.
		if(!corporation.getCorporationName().trim().equals("")&&corporation.getCorporationName().trim().startsWith("=")){
			throw new ValidatorException(SystemLog2.clientFormat(2, 1180,"Corporation Name"));
		}
		return true;
	}
	
	
	public boolean validateIsNullCorporation() throws ValidatorException{
		if(ValidatorUtils.isNull(corporation)){
			throw new ValidatorException(SystemLog2.clientFormat(2, 1008,"Corporation"));
		}
		return true;
	}
	

}
