package com.wm.app.tn.doc;

import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.impl.IBizDocTypeReg;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the document types in use, and document recognition: finding
 * the type of a pipeline's document and creating its envelope.
 */
public class BizDocTypeReg implements IBizDocTypeReg {
	private final Hashtable<String, BizDocType> types = new Hashtable<String, BizDocType>();

	public BizDocTypeReg() {
		SystemLog2.log(8, 1, 2028);
	}

	/** (re)load the enabled types of the type store */
	public void init() {
		types.clear();
		String[] ids = BizDocTypeStore.list(false);
		for (int i = 0; ids != null && i < ids.length; i++) {
			BizDocType t = BizDocTypeStore.get(ids[i]);
			if (t != null) {
				add(t);
			}
		}
	}

	public void add(BizDocType t) {
		if (t instanceof UnknownDocType) {
			SystemLog2.log(8, 1, 2002);
			return;
		}
		if (types.containsKey(t.getId())) {
			SystemLog2.log(8, 1, 2027, t.getId());
			return;
		}
		SystemLog2.log(8, 1, 2025, t.getName());
		types.put(t.getId(), t);
	}

	public BizDocType remove(BizDocType t) {
		BizDocType old = types.remove(t.getId());
		if (old == null) {
			SystemLog2.log(8, 1, 2011, t.getId());
		} else {
			SystemLog2.log(8, 1, 2039, new String[] {t.getId(), t.getName()});
		}
		return old;
	}

	public BizDocType update(BizDocType t) throws BizDocTypeRegException {
		if (!types.containsKey(t.getId())) {
			SystemLog2.log(8, 1, 2014, t.getId());
			throw new BizDocTypeRegException(SystemLog2.clientFormat(1, 2014, t.getId()));
		}
		SystemLog2.log(8, 1, 2019, new String[] {t.getId(), t.getName()});
		return types.put(t.getId(), t);
	}

	public BizDocType getType(String id) {
		SystemLog2.log(9, 1, 2017, id);
		BizDocType t = id == null ? null : types.get(id);
		if (t == null) {
			SystemLog2.log(8, 1, 2032, id);
		}
		return t;
	}

	/** @return the types of the given class (full or simple name) */
	public BizDocType[] getTypes(String className) {
		SystemLog2.log(9, 1, 2022, className);
		Vector<BizDocType> v = getFamilyMap().get(className);
		if (v == null) {
			SystemLog2.log(8, 1, 2018, className);
			return new BizDocType[0];
		}
		return v.toArray(new BizDocType[v.size()]);
	}

	public BizDocType[] getTypes() {
		SystemLog2.log(9, 1, 2007);
		return types.values().toArray(new BizDocType[0]);
	}

	/** @return class name (full and simple) -> the types of that class */
	public Hashtable<String, Vector<BizDocType>> getFamilyMap() {
		Hashtable<String, Vector<BizDocType>> map = new Hashtable<String, Vector<BizDocType>>();
		for (BizDocType t : types.values()) {
			String[] names = {t.getClass().getName(), t.getClass().getSimpleName()};
			for (int i = 0; i < names.length; i++) {
				Vector<BizDocType> v = map.get(names[i]);
				if (v == null) {
					map.put(names[i], v = new Vector<BizDocType>());
				}
				v.addElement(t);
			}
		}
		return map;
	}

	/**
	 * @return the types that recognize the pipeline's document; a type named by
	 * TN_parms (DocumentTypeID or DocumentTypeName) bypasses recognition
	 */
	public Vector<BizDocType> recognize(IData in) throws BizDocTypeException {
		SystemLog2.log(8, 1, 2023);
		Vector<BizDocType> found = new Vector<BizDocType>();
		BizDocType bypass = bypass(in);
		if (bypass != null) {
			found.addElement(bypass);
			return found;
		}
		if (types.isEmpty()) {
			SystemLog2.log(8, 1, 2029);
		}
		for (BizDocType t : types.values()) {
			if (t.isDeleted() || !t.isType(in)) {
				continue;
			}
			if (t.recognize(in)) {
				SystemLog2.log(8, 1, 2005, t.getName());
				found.addElement(t);
			} else {
				SystemLog2.log(9, 1, 2012, t.getName());
			}
		}
		SystemLog2.log(8, 1, 2004, Integer.toString(found.size()));
		return found;
	}

	private BizDocType bypass(IData in) {
		Object p = ValuesEmulator.get(in, "TN_parms");
		if (!(p instanceof IData)) {
			return null;
		}
		String id = ValuesEmulator.getString((IData) p, "DocumentTypeID");
		String name = ValuesEmulator.getString((IData) p, "DocumentTypeName");
		if (id == null && name == null) {
			return null;
		}
		SystemLog2.log(8, 1, 2073);
		if (id != null) {
			BizDocType t = types.get(id);
			SystemLog2.log(8, 1, t == null ? 2074 : 2075, id);
			return t;
		}
		for (BizDocType t : types.values()) {
			if (name.equals(t.getName())) {
				SystemLog2.log(8, 1, 2077, name);
				return t;
			}
		}
		SystemLog2.log(8, 1, 2076, name);
		return null;
	}

	public String[] recognizeAll(IData in) throws BizDocTypeException {
		Vector<BizDocType> v = recognize(in);
		String[] ids = new String[v.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = v.elementAt(i).getId();
		}
		return ids;
	}

	/**
	 * Recognize the pipeline's document and create its envelope. A document
	 * that no type (or more than one type) recognizes gets an envelope of the
	 * unknown type; a corrupt one gets the envelope its exception carries.
	 */
	public BizDocEnvelope recognizeAndCreate(IData in) throws BizDocTypeException {
		SystemLog2.log(8, 1, 2030);
		Vector<BizDocType> found;
		try {
			found = recognize(in);
		} catch (CorruptDocException e) {
			SystemLog2.log(6, 1, 2088, e.getLocalizedMessage());
			return e.getEnvelope();
		}
		if (found.size() == 1) {
			return found.elementAt(0).createEnvelope(in);
		}
		BizDocEnvelope env = UnknownDocType.INSTANCE.createEnvelope(in);
		if (found.isEmpty()) {
			SystemLog2.log(8, 1, 2003);
		} else {
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < found.size(); i++) {
				names.append(i > 0 ? ", " : "").append(found.elementAt(i).getName());
			}
			String msg = SystemLog2.serverFormat(1, 2006, names.toString());
			env.addError(new ActivityLogEntry(ActivityLogEntry.TYPE_ERROR, ActivityLogEntry.CLASS_RECOGNITION,
					SystemLog2.serverFormat(1, 2048), msg));
			SystemLog2.log(6, msg);
		}
		return env;
	}

	/**
	 * Prepare the monitoring data of a document whose type is reported to
	 * business activity monitoring: one item mapping each monitoring field to
	 * the value of the document attribute that supplies it. The pipeline may
	 * name the step after which events are sent ("monitoringAction").
	 */
	public static void mapMonitoredAttributes(IData pipeline, BizDocEnvelope env) {
		BizDocType t = env.getDocType();
		if (t == null || t.getBAMEventMap() == null) {
			return;
		}
		HashMap<String, String> item = new HashMap<String, String>();
		IData attrs = t.getBAMMonitoringAttributes();
		if (attrs != null) {
			IDataCursor c = attrs.getCursor();
			while (c.next()) {
				Object v = c.getValue() == null ? null : env.getAttributeValue(c.getValue().toString());
				if (v instanceof Object[]) {
					v = ((Object[]) v).length == 0 ? null : ((Object[]) v)[0];
				}
				if (v != null) {
					item.put(c.getKey(), v.toString());
				}
			}
			c.destroy();
		}
		Vector<HashMap<String, String>> items = new Vector<HashMap<String, String>>();
		items.addElement(item);
		env.setMonitoringDataItems(items);
		env.setMonitored(true);
		if (pipeline != null && ValuesEmulator.getString(pipeline, "monitoringAction") != null) {
			env.setMonitoringAction(ValuesEmulator.getString(pipeline, "monitoringAction"));
		}
		SystemLog2.log(8, 1, 2098, new String[] {t.getBAMEventMap(), env.getSenderId()});
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (Enumeration<BizDocType> e = types.elements(); e.hasMoreElements();) {
			BizDocType t = e.nextElement();
			b.append(SystemLog2.serverFormat(1, 2021, t.getId(), t.getName())).append('\n');
		}
		return b.toString();
	}
}
