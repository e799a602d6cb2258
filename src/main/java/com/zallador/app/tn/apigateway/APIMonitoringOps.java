package com.zallador.app.tn.apigateway;

import com.zallador.app.tn.util.ws.IWebService;
import com.zallador.app.tn.validator.IValidator;
import com.zallador.app.tn.validator.ValidatorException;
import com.zallador.app.tn.validator.ValidatorFactory;
import com.zallador.app.tn.validator.apigateway.APIGatewayValidatorFactory;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.net.HTTPMethod;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * API Monitoring Ops Class: the API usage of a partner, read from the
 * transactional events of the associated API Gateway instance.
 */
public class APIMonitoringOps extends APIGatewayOps {

	protected APIMonitoringOps(APIGatewayVersionEnum supportedVersion) throws APIGatewayException {
		super(supportedVersion);
	}

	public static APIMonitoringOps createInstance() throws APIGatewayException {
		return new APIMonitoringOps(APIGatewayVersionEnum.V101);
	}

	/**
	 * The invocations of the partner's application that match the search (one page of them, as
	 * from and size ask) and the count of all matching invocations.
	 */
	@SuppressWarnings("unchecked")
	public APIInvocationResult getAPIInvocationData(APIInvocationSearchDocument searchDocument) throws APIGatewayException {
		try {
			IValidator validator = ValidatorFactory.getFactory(ValidatorFactory.ValidatorType.API_GATEWAY_VALIDATOR)
					.getValidator(APIGatewayValidatorFactory.Validator.API_INVOCATION_SEARCH);
			validator.validate(searchDocument);
		} catch (ValidatorException e) {
			if (e.getCause() instanceof APIGatewayException) {
				throw (APIGatewayException) e.getCause();
			}
			APIGatewayException exp = new APIGatewayException(2, 26052);
			exp.addException(e);
			throw exp;
		}

		APIInvocationResult result = new APIInvocationResult();
		try {
			String partnerID = searchDocument.getPartnerID();
			String applicationID = getApplicationIDForPartner(partnerID, false);
			if (null == applicationID) {
				// a partner without an application has no invocations
				return result;
			}

			APIInvocationSearchDocument query = searchDocument.copy();
			query.setApplicationID(applicationID);
			query.setFromDate(toSearchDate(query.getFromDate()));
			query.setToDate(toSearchDate(query.getToDate()));
			Map<String, String> params = APIGatewayDataHelper.prepareParamMapForAPIInvocations(query);

			APIGatewayStatusValidator validator = APIGatewayStatusValidator.getInstance(2, 26051);
			validator.addValidStatus(200);
			IData responseData = (IData) executeRestService(APIGatewayConstants.RESTPath.TRANSACTIONAL_EVENTS_SEARCH_URL,
					HTTPMethod.GET, null, validator, params, IWebService.ResponseType.IDATA);

			String partnerName = getProfileSummary(partnerID).getDisplayName();
			Object[] events = (Object[]) ValuesEmulator.get(responseData, APIGatewayConstants.Fields.TRANSACTION);
			if (null != events) {
				for (Object event : events) {
					APIInvocation invocation = new APIInvocation();
					invocation.setIData((IData) event);
					invocation.setPartnerID(partnerID);
					invocation.setPartnerName(partnerName);
					result.addInvocation(invocation);
				}
			}

			// the count covers every matching invocation, not only the page
			params.remove(APIGatewayConstants.Fields.FROM);
			params.remove(APIGatewayConstants.Fields.SIZE);
			IData countData = (IData) executeRestService(APIGatewayConstants.RESTPath.TRANSACTIONAL_EVENTS_COUNT_URL,
					HTTPMethod.GET, null, validator, params, IWebService.ResponseType.IDATA);
			result.setTotalCount(((Number) ValuesEmulator.get(countData, APIGatewayConstants.Fields.COUNT)).longValue());

			return result;
		} catch (APIGatewayException e) {
			SystemLog2.logError(e.getErrorMessage());
			throw new APIGatewayException(2, 26052);
		} catch (UnsupportedEncodingException e) {
			SystemLog2.logError(e);
			throw new APIGatewayException(2, 26052);
		}
	}

	/** A date in milliseconds (as the search document holds it) in the gateway's search format, in UTC. */
	private static String toSearchDate(String millis) {
		SimpleDateFormat format = new SimpleDateFormat(APIGatewayConstants.TRANSACTIONAL_EVENTS_SEARCH_DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(Long.parseLong(millis)));
	}
}
