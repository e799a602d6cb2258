/*
 * Wraps one BizDocType and offers checks that throw ValidatorException with a SystemLog2
 * client-formatted message instead of returning false; each returns true when it passes. The name
 * check runs the null-type check itself, so it can be called on its own.
 */
package com.zallador.app.tn.validator.doctype;

import com.zallador.app.tn.validator.ValidatorException;
import com.zallador.app.tn.validator.ValidatorUtils;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;

public class DocTypeElementsValidator {
	
	private final BizDocType bizDocType;

	public DocTypeElementsValidator(BizDocType bizDocType){
		this.bizDocType = bizDocType;
	}
	
	public boolean validateIsNullBizDocType() throws ValidatorException{
		if(ValidatorUtils.isNull(bizDocType)){
			throw new ValidatorException(SystemLog2.clientFormat(2, 1008,"Type"));
		}
		return true;
	}
	
	
	
	public boolean validateDocTypeName() throws ValidatorException{
		validateIsNullBizDocType();
		if(ValidatorUtils.isNull(bizDocType.getName())){
			throw new ValidatorException(SystemLog2.clientFormat(2, 1008,"DocType Name"));
		}
		// Leading spaces are trimmed first, so a name such as " =x" fails this check.
		if(!ValidatorUtils.isEmpty(bizDocType.getName())&&bizDocType.getName().trim().startsWith("=")){
			throw new ValidatorException(SystemLog2.clientFormat(2, 1180,"DocType Name"));
		}
		return true;
	}
	
	
	

}
