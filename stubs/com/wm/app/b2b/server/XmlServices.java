// Stand-in for the Integration Server's XML services, with the JDK's DOM: pub.xml:documentToXMLString
// writes the IData "document" as the XML string "xmldata" (each key an element, "@name" keys its
// attributes, "*body" its text, arrays repeated elements), and pub.xml:xmlStringToXMLNode parses
// "xmldata" into the XML node "node" (com.wm.lang.xml.Document).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlServices {

	static void register() {
		Service.register("pub.xml:documentToXMLString", p -> {
			org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			append(dom, dom, (IData) ValuesEmulator.get(p, "document"));
			StringWriter w = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dom), new StreamResult(w));
			ValuesEmulator.put(p, "xmldata", w.toString());
			return p;
		});
		Service.register("pub.xml:xmlStringToXMLNode", p -> {
			String xml = ValuesEmulator.getString(p, "xmldata");
			ValuesEmulator.put(p, "node", new Document(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
			return p;
		});
	}

	private static void append(org.w3c.dom.Document dom, Node parent, IData data) {
		IDataCursor c = data.getCursor();
		while (c.next()) {
			String key = c.getKey();
			Object value = c.getValue();
			if (key.startsWith("@"))
				((Element) parent).setAttribute(key.substring(1), String.valueOf(value));
			else if (key.equals("*body"))
				parent.appendChild(dom.createTextNode(String.valueOf(value)));
			else
				for (Object v : value instanceof Object[] ? (Object[]) value : new Object[] { value }) {
					Element e = (Element) parent.appendChild(dom.createElement(key));
					if (v instanceof IData)
						append(dom, e, (IData) v);
					else if (v != null)
						e.setTextContent(v.toString());
				}
		}
		c.destroy();
	}
}
