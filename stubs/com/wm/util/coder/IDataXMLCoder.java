// Stand-in for the Integration Server's com.wm.util.coder.IDataXMLCoder: a plain XML form of an IData tree, also the
// format of TN's init.xml:
//   <IDataXMLCoder version="1.0">
//     <record javaclass="com.wm.data.ISMemDataImpl">
//       <value name="k">text</value>          a String
//       <null name="k"/>                      null
//       <record name="r" javaclass="...">     a nested IData or IDataCodable (javaclass optional)
//       <array name="a" type="value|record|object" depth="1" javaclass="...">   an object array; items are unnamed
//         elements of the same kinds, nested <array> items for depth > 1; javaclass names the element class
//         when it is not String (value) or IData (record)
//       <number name="n" javaclass="java.lang.Integer">5</number>, <boolean name="b">true</boolean>,
//       <bytes name="b">base64</bytes>, <object name="o" javaclass="...">base64 of the Java-serialized value</object>
// Read with the JDK's DOM parser, written as text.
package com.wm.util.coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ISMemDataImpl;

public class IDataXMLCoder extends IDataCoder {

	public IDataXMLCoder() {
	}

	public void encode(OutputStream os, IData data) throws IOException {
		Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IDataXMLCoder version=\"1.0\">\n");
		writeValue(w, null, data, 1);
		w.write("</IDataXMLCoder>\n");
		w.flush();
	}

	public IData decode(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			root = b.parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Invalid IDataXMLCoder document: " + e.getMessage(), e);
		}
		List<Element> kids = children(root);
		if (!"IDataXMLCoder".equals(root.getTagName()) || kids.size() != 1 || !"record".equals(kids.get(0).getTagName())) {
			throw new IOException("Invalid IDataXMLCoder document: expected <IDataXMLCoder> holding one <record>");
		}
		return (IData) readValue(kids.get(0), null);
	}

	private static void indent(Writer w, int depth) throws IOException {
		for (int i = 0; i < depth; i++) {
			w.write("  ");
		}
	}

	private static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\r': b.append("&#13;"); break;
			case '\t': b.append("&#9;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Writes one element: name is null for the top record and for array items. */
	private void writeValue(Writer w, String name, Object v, int depth) throws IOException {
		indent(w, depth);
		String nameAttr = name == null ? "" : " name=\"" + escape(name) + "\"";
		IData rec = asRecord(v);
		if (v == null) {
			w.write("<null" + nameAttr + "/>\n");
		} else if (v instanceof String) {
			w.write("<value" + nameAttr + ">" + escape((String) v) + "</value>\n");
		} else if (rec != null) {
			w.write("<record" + nameAttr + " javaclass=\"" + v.getClass().getName() + "\">\n");
			IDataCursor c = rec.getCursor();
			while (c.next()) {
				writeValue(w, c.getKey(), c.getValue(), depth + 1);
			}
			c.destroy();
			indent(w, depth);
			w.write("</record>\n");
		} else if (v instanceof Object[]) {
			Class<?> elem = v.getClass();
			int dims = 0;
			while (elem.isArray()) {
				elem = elem.getComponentType();
				dims++;
			}
			String type = elem == String.class ? "value" : elem == IData.class ? "record" : "object";
			w.write("<array" + nameAttr + " type=\"" + type + "\" depth=\"" + dims + "\""
					+ (type.equals("object") ? " javaclass=\"" + elem.getName() + "\"" : "") + ">\n");
			for (Object e : (Object[]) v) {
				writeValue(w, null, e, depth + 1);
			}
			indent(w, depth);
			w.write("</array>\n");
		} else if (v instanceof Number && (v.getClass().getName().startsWith("java.lang.")
				|| v instanceof BigDecimal || v instanceof BigInteger)) {
			w.write("<number" + nameAttr + " javaclass=\"" + v.getClass().getName() + "\">" + v + "</number>\n");
		} else if (v instanceof Boolean) {
			w.write("<boolean" + nameAttr + ">" + v + "</boolean>\n");
		} else if (v instanceof byte[]) {
			w.write("<bytes" + nameAttr + ">" + Base64.getEncoder().encodeToString((byte[]) v) + "</bytes>\n");
		} else if (v instanceof Serializable) {
			w.write("<object" + nameAttr + " javaclass=\"" + v.getClass().getName() + "\">"
					+ Base64.getEncoder().encodeToString(serialize(v)) + "</object>\n");
		} else {
			throw new IOException("Cannot encode a " + v.getClass().getName() + " as XML");
		}
	}

	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				l.add((Element) n);
			}
		}
		return l;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Reads one element; arrayClass is the array type expected when e is an array item. */
	private Object readValue(Element e, Class<?> arrayClass) throws IOException {
		String tag = e.getTagName();
		String text = e.getTextContent();
		switch (tag) {
		case "null":
			return null;
		case "value":
			return text;
		case "record": {
			ISMemDataImpl rec = new ISMemDataImpl();
			for (Element k : children(e)) {
				String name = attr(k, "name");
				if (name == null) {
					throw new IOException("<" + k.getTagName() + "> in a <record> has no name");
				}
				rec.add(name, readValue(k, null));
			}
			return toObject(attr(e, "javaclass"), rec);
		}
		case "array": {
			Class<?> cls = arrayClass;
			if (cls == null) {
				String type = attr(e, "type");
				String jc = attr(e, "javaclass");
				Class<?> elem = jc != null ? loadClass(jc) : "record".equals(type) ? IData.class
						: "value".equals(type) || type == null ? String.class : Object.class;
				String depth = attr(e, "depth");
				cls = Array.newInstance(elem, new int[depth == null ? 1 : Integer.parseInt(depth)]).getClass();
			}
			List<Element> items = children(e);
			Object a = Array.newInstance(cls.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++) {
				Class<?> sub = cls.getComponentType().isArray() ? cls.getComponentType() : null;
				Array.set(a, i, readValue(items.get(i), sub));
			}
			return a;
		}
		case "number":
			try {
				return loadClass(attr(e, "javaclass")).getConstructor(String.class).newInstance(text.trim());
			} catch (ReflectiveOperationException | RuntimeException x) {
				throw new IOException("Bad <number> " + text, x);
			}
		case "boolean":
			return Boolean.valueOf(text.trim());
		case "bytes":
			return Base64.getMimeDecoder().decode(text.trim());
		case "object":
			return deserialize(Base64.getMimeDecoder().decode(text.trim()));
		default:
			throw new IOException("Unknown IDataXMLCoder element <" + tag + ">");
		}
	}
}
