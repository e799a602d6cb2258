// Stand-in for IAIK's iaik.asn1.OCTET_STRING: an ASN.1 OCTET STRING; getValue() gives its bytes.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class OCTET_STRING extends ASN1Object {

	OCTET_STRING(ASN1Primitive asn1) {
		super(asn1);
	}
}
