// Stand-in for IAIK's iaik.asn1.ASN1Object: an ASN.1 value (the common type of OCTET_STRING, SEQUENCE and the components
// SEQUENCE hands out), holding BouncyCastle's decoded primitive.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class ASN1Object {

	final ASN1Primitive asn1;

	ASN1Object(ASN1Primitive asn1) {
		this.asn1 = asn1;
	}

	/** The value wrapped in the type its ASN.1 type stands for. */
	public static ASN1Object create(ASN1Encodable value) {
		ASN1Primitive p = value.toASN1Primitive();
		if (p instanceof ASN1OctetString)
			return new OCTET_STRING(p);
		if (p instanceof ASN1Sequence)
			return new SEQUENCE(p);
		return new ASN1Object(p);
	}

	/** INTEGER: BigInteger, OCTET STRING: byte[], OBJECT IDENTIFIER: its dotted string; else the primitive. */
	public Object getValue() {
		if (asn1 instanceof ASN1Integer)
			return ((ASN1Integer) asn1).getValue();
		if (asn1 instanceof ASN1OctetString)
			return ((ASN1OctetString) asn1).getOctets();
		if (asn1 instanceof ASN1ObjectIdentifier)
			return ((ASN1ObjectIdentifier) asn1).getId();
		return asn1;
	}

	/** The BouncyCastle form, for the other stand-ins. */
	public ASN1Primitive toASN1Primitive() {
		return asn1;
	}
}
