/*
 * Checks the input validators handed out by ValidatorFactory: one factory per ValidatorType, and
 * one validator per operation of that factory's Validator enum. A valid object makes validate
 * return true. A bad one throws ValidatorException whose message is the client message for the
 * missing or refused field, which refused() compares.
 */
package com.zallador.app.tn.validator;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.tn.TNTest;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.Corporation;
import com.wm.app.tn.tpa.TPA;
import com.zallador.app.tn.apigateway.APIInvocationSearchDocument;
import com.zallador.app.tn.validator.ValidatorFactory.ValidatorType;
import com.zallador.app.tn.validator.apigateway.APIGatewayValidatorFactory;
import com.zallador.app.tn.validator.docattribute.DocattrValidatorFactory;
import com.zallador.app.tn.validator.doctype.DocTypeValidatorFactory;
import com.zallador.app.tn.validator.profile.ProfileValidatorFactory;
import com.zallador.app.tn.validator.tpa.TPAValidatorFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
class ValidatorFactoryTest {

	@BeforeAll
	static void start() throws Exception {
		TNTest.start();
	}

	// getValidator receives the operation enum of the factory that the type selects.
	private static IValidator validator(ValidatorType type, Object which) throws ValidatorException {
		return ValidatorFactory.getFactory(type).getValidator(which);
	}

	private static void refused(IValidator v, Object value, String message) {
		assertEquals(message, assertThrows(ValidatorException.class, () -> v.validate(value)).getMessage());
	}

	@Test
	void namesAreCheckedBeforeAddOrUpdate() throws Exception {
		IValidator type = validator(ValidatorType.DOC_TYPE_VALIDATOR, DocTypeValidatorFactory.Validator.ADD);
		XMLDocType t = new XMLDocType();
		t.setName("Purchase Order");
		assertTrue(type.validate(t));
		// A name that starts with = after a space is refused with 1180, while a null name gets the
		// missing-field 1008.
		t.setName(" =cmd|' /C calc'!A0");
		refused(type, t, SystemLog2.clientFormat(2, 1180, "DocType Name"));
		t.setName(null);
		refused(type, t, SystemLog2.clientFormat(2, 1008, "DocType Name"));

		IValidator attr = validator(ValidatorType.DOC_ATTRIBUTE_VALIDATOR, DocattrValidatorFactory.Validator.UPDATE);
		assertTrue(attr.validate(new BizDocAttribute(null, "Total", "", BizDocAttribute.TYPE_NUMBER, false)));
		refused(attr, new BizDocAttribute(null, "=SUM(A1)", "", BizDocAttribute.TYPE_NUMBER, false), SystemLog2.clientFormat(2, 1180, "Attribute Name"));
		// A null attribute fails with 1008 naming the attribute itself.
		refused(attr, null, SystemLog2.clientFormat(2, 1008, "Attribute"));

		IValidator corp = validator(ValidatorType.PROFILE_VALIDATOR, ProfileValidatorFactory.Validator.ADD_PROFILE);
		Corporation c = new Corporation();
		c.setCorporationName("=HYPERLINK(\"x\")");
		refused(corp, c, SystemLog2.clientFormat(2, 1180, "Corporation Name"));
		c.setCorporationName("Acme");
		// The same profile passes once its name is plain.
		assertTrue(corp.validate(c));
	}

	@Test
	void agreementsAndUsageSearchesNeedTheirFields() throws Exception {
		IValidator tpa = validator(ValidatorType.TPA_VALIDATOR, TPAValidatorFactory.Validator.CREATE);
		TPA a = new TPA();
		// Agreement checks use category 3: a missing agreementID gives 6031, a formula-like one
		// 6065, and a null receiverID 6031 again.
		refused(tpa, a, SystemLog2.clientFormat(3, 6031, "agreementID"));
		a.setAgreementID("=1+1");
		refused(tpa, a, SystemLog2.clientFormat(3, 6065, "agreementID"));
		a.setReceiverID(null);
		refused(tpa, a, SystemLog2.clientFormat(3, 6031, "receiverID"));
		a.setReceiverID("R");
		a.setAgreementID("EDIINT");
		assertTrue(tpa.validate(a));

		IValidator search = validator(ValidatorType.API_GATEWAY_VALIDATOR, APIGatewayValidatorFactory.Validator.API_INVOCATION_SEARCH);
		APIInvocationSearchDocument s = new APIInvocationSearchDocument();
		// An empty search fails first on partnerID.
		refused(search, s, SystemLog2.clientFormat(2, 1008, "partnerID"));
		s.setPartnerID("P");
		// With fromDate 2000, toDate is first missing (1008), then earlier at 1000 (26050), then
		// not a number (26054), and finally later at 3000, which passes.
		s.setFromDate("2000");
		refused(search, s, SystemLog2.clientFormat(2, 1008, "toDate"));
		s.setToDate("1000");
		refused(search, s, SystemLog2.clientFormat(2, 26050));
		s.setToDate("tomorrow");
		refused(search, s, SystemLog2.clientFormat(2, 26054));
		s.setToDate("3000");
		assertTrue(search.validate(s));
		// Asking for API_SEARCH already fails at getValidator, before any validate call.
		assertThrows(ValidatorException.class, () -> validator(ValidatorType.API_GATEWAY_VALIDATOR, APIGatewayValidatorFactory.Validator.API_SEARCH));
	}
}
