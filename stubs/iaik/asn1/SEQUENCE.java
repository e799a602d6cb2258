// Stand-in for IAIK's iaik.asn1.SEQUENCE: an ASN.1 SEQUENCE whose components are read by index.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class SEQUENCE extends ASN1Object {

	SEQUENCE(ASN1Primitive asn1) {
		super(asn1);
	}

	public ASN1Object getComponentAt(int index) {
		return create(((ASN1Sequence) asn1).getObjectAt(index));
	}
}
