/*
 * Checks an API invocation search request. A partner ID must be present, both date bounds must be
 * given as decimal long strings, and the from bound may not exceed the to bound.
 */
package com.zallador.app.tn.validator.apigateway;

import com.zallador.app.tn.apigateway.APIGatewayException;
import com.zallador.app.tn.apigateway.APIInvocationSearchDocument;
import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.ValidatorException;
import com.wm.util.Strings;

public class APIInvocationSearchValidator implements IValidator<APIInvocationSearchDocument> {

	@Override
	public boolean validate(APIInvocationSearchDocument searchDocument) throws ValidatorException {
		// A null document or an empty partner ID skips to the else branch, which reports partnerID
		// with error 1008.
		if (null != searchDocument && !Strings.isEmpty(searchDocument.getPartnerID())) {
			String strFromDate = searchDocument.getFromDate();
			String strToDate = searchDocument.getToDate();

			if (null == strFromDate) {
				APIGatewayException exp = new APIGatewayException(2, 1008, "fromDate");
				throw new ValidatorException(exp);
			}

			if (null == strToDate) {
				APIGatewayException exp = new APIGatewayException(2, 1008, "toDate");
				throw new ValidatorException(exp);
			}

			try {
				long fromDate = Long.parseLong(strFromDate);
				long toDate = Long.parseLong(strToDate);
				// Equal bounds pass. For example, from "200" and to "100" throw error 26050, while
				// a bound of "2x" fails parsing and throws 26054.
				if (fromDate > toDate) {
					APIGatewayException exp = new APIGatewayException(2, 26050);
					throw new ValidatorException(exp);
				}

				return true;
			} catch (NumberFormatException e) {
				APIGatewayException exp = new APIGatewayException(2, 26054);
				throw new ValidatorException(exp);
			}
		} else {
			APIGatewayException exp = new APIGatewayException(2, 1008, "partnerID");
			throw new ValidatorException(exp);
		}
	}
}
