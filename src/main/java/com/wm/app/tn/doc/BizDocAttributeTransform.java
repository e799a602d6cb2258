/*
 * Turns the raw values a document type extracts for an attribute into the value stored on a
 * BizDocEnvelope. The function code, its arguments and the custom service name sit in fixed-data
 * slots. apply() looks up the attribute by ID and may first swap the values for a custom service's
 * output. It may then fold them into one number or read them as dates with a pattern. Finally it
 * converts the result to the attribute's data type and sets it on the envelope.
 */
package com.wm.app.tn.doc;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * How the values a document type extracts for an attribute are turned into the
 * attribute's value: kept as found, parsed as dates with a pattern, aggregated
 * into one number, or handed to a custom service.
 */
public class BizDocAttributeTransform extends TNFixedData {
	/** keep the values as found */
	public static final int FN_NONE = 0;
	/** parse the values as dates; argument: the SimpleDateFormat pattern */
	public static final int FN_DATE = 1;
	/**
	 * apply() recognises the aggregate codes only through the range check from FN_COUNT to FN_MAX,
	 * so these codes must stay inside that range.
	 */
	public static final int FN_COUNT = 2;
	public static final int FN_AVERAGE = 4;
	public static final int FN_MIN = 5;
	public static final int FN_MAX = 6;
	/** invoke a service: input "values" (String[]), output "newValues" (String[]) */
	public static final int FN_CUSTOM = 99;

	/**
	 * These indexes follow the order of the rows given to the superclass constructor.
	 */
	private static final int FN_IDX = 0;
	private static final int ARGS_IDX = 1;
	private static final int SVC_IDX = 2;

	public BizDocAttributeTransform() {
		this(FN_NONE, null, null);
	}

	public BizDocAttributeTransform(int function, String[] args, String customSvc) {
		super(new Object[][] {
				{"Function", Integer.valueOf(function)},
				{"Arguments", args},
				{"CustomSvc", customSvc}
		});
	}

	public int getFunction() {
		return ((Integer) get(FN_IDX)).intValue();
	}

	public String[] getArguments() {
		return (String[]) get(ARGS_IDX);
	}

	/** @return the fully qualified name (folder:service) of the custom service */
	public String getCustomSvc() {
		return (String) get(SVC_IDX);
	}

	/**
	 * Transform the values found for an attribute and set the result on the
	 * envelope, converted to the attribute's data type.
	 */
	static void apply(BizDocEnvelope env, String attributeId, String[] values, BizDocAttributeTransform xform)
			throws Exception {
		// An unknown attribute is only logged, and the envelope is left unchanged.
		BizDocAttribute attr = BizDocAttributeStore.get(attributeId, true);
		if (attr == null) {
			SystemLog2.log(8, 0, 2119, attributeId);
			return;
		}
		String name = attr.getName();
		int fn = xform == null ? FN_NONE : xform.getFunction();
		// After the service runs, fn becomes FN_NONE. Its output then goes through the same type
		// conversion as values kept as found.
		if (fn == FN_CUSTOM) {
			values = invokeCustom(xform.getCustomSvc(), name, values);
			fn = FN_NONE;
		}
		// Aggregation needs a numeric attribute and leaves exactly one value.
		if (fn >= FN_COUNT && fn <= FN_MAX) {
			if (!attr.isNumeric()) {
				throw new Exception(SystemLog2.serverFormat(1, 4007, name, attr.getType(), BizDocAttribute.TYPE_NUMBER));
			}
			values = new String[] {aggregate(fn, values)};
		} else if (fn != FN_NONE && fn != FN_DATE) {
			throw new Exception(SystemLog2.serverFormat(1, 4022, Integer.toString(fn)));
		}
		boolean dates = fn == FN_DATE;
		// Only FN_DATE with arguments has a pattern, and only its first argument is used. Without
		// a pattern, toDate expects the Timestamp.valueOf form.
		String pattern = dates && xform.getArguments() != null ? xform.getArguments()[0] : null;
		if (attr.isList()) {
			if (attr.isStringList()) {
				env.setStringListValue(name, values);
			} else if (attr.isNumberList()) {
				Double[] d = new Double[values.length];
				for (int i = 0; i < d.length; i++) {
					d[i] = toNumber(values[i]);
				}
				env.setNumberListValue(name, d);
			} else {
				Timestamp[] t = new Timestamp[values.length];
				for (int i = 0; i < t.length; i++) {
					t[i] = toDate(values[i], pattern, dates, name, 4019);
				}
				env.setDateListValue(name, t);
			}
		} else if (attr.isNumeric()) {
			// Single-valued attributes take only values[0], so an empty array throws here.
			env.setStringValue(name, toNumber(values[0]).toString());
		} else if (attr.isDate()) {
			env.setStringValue(name, toDate(values[0], pattern, dates, name, 4014).toString());
		} else {
			env.setStringValue(name, values[0]);
		}
	}

	private static Double toNumber(String v) throws Exception {
		try {
			return Double.valueOf(v.trim());
		} catch (NumberFormatException e) {
			throw new Exception(SystemLog2.serverFormat(1, 4012));
		}
	}

	/**
	 * On failure the message is 4020 with the bad value when a date transform was asked for.
	 * Otherwise it is the caller's code with the attribute name.
	 */
	private static Timestamp toDate(String v, String pattern, boolean transform, String name, int noTransformMsg)
			throws Exception {
		try {
			if (pattern != null) {
				return new Timestamp(new SimpleDateFormat(pattern).parse(v.trim()).getTime());
			}
			return Timestamp.valueOf(v.trim());
		} catch (Exception e) {
			throw new Exception(transform ? SystemLog2.serverFormat(1, 4020, v)
					: SystemLog2.serverFormat(1, noTransformMsg, name));
		}
	}

	private static String aggregate(int fn, String[] values) throws Exception {
		if (fn == FN_COUNT) {
			return Integer.toString(values.length);
		}
		// MIN starts at the largest double, so the first value replaces it. For example, AVERAGE
		// of {"2","4"} sums to 6.0 and divides by 2, giving "3.0". With no values, COUNT gives "0"
		// and AVERAGE gives "NaN".
		double r = fn == FN_MIN ? Double.MAX_VALUE : fn == FN_MAX ? -Double.MAX_VALUE : 0;
		for (int i = 0; i < values.length; i++) {
			double d = toNumber(values[i]).doubleValue();
			r = fn == FN_MIN ? Math.min(r, d) : fn == FN_MAX ? Math.max(r, d) : r + d;
		}
		if (fn == FN_AVERAGE) {
			r = r / values.length;
		}
		return Double.toString(r);
	}

	private static String[] invokeCustom(String svc, String name, String[] values) throws Exception {
		// The name splits at its first colon, so "a.b:c" invokes service "c" in folder "a.b".
		if (svc == null || svc.indexOf(':') < 0) {
			throw new Exception(SystemLog2.serverFormat(1, 4015, name));
		}
		IData in = IDataFactory.create();
		ValuesEmulator.put(in, "values", values);
		IData out;
		try {
			out = Service.doInvoke(svc.substring(0, svc.indexOf(':')), svc.substring(svc.indexOf(':') + 1), in);
		} catch (Exception e) {
			throw new Exception(SystemLog2.serverFormat(1, 4016, name), e);
		}
		// A missing output record or "newValues" gives message 4018. A value that is not a
		// String[] gives 4017.
		Object v = out == null ? null : ValuesEmulator.get(out, "newValues");
		if (v == null) {
			throw new Exception(SystemLog2.serverFormat(1, 4018, svc, name));
		}
		if (!(v instanceof String[])) {
			throw new Exception(SystemLog2.serverFormat(1, 4017, svc, name, "String[]"));
		}
		return (String[]) v;
	}
}
