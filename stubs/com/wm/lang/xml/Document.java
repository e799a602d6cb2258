// Stand-in for the Integration Server's com.wm.lang.xml.Document: a parsed XML document (over the JDK's DOM) that
// keeps the bytes it was read from and the encoding they were in.
package com.wm.lang.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Document {

	private final byte[] bytes;
	private final org.w3c.dom.Document dom;

	/** Reads and parses the whole stream. */
	public Document(InputStream in) throws IOException {
		bytes = in.readAllBytes();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dom = f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Not well-formed XML: " + e.getMessage(), e);
		}
	}

	/** The encoding the XML declaration names, else the one the parser detected. */
	public String getDocumentEncoding() {
		String enc = dom.getXmlEncoding();
		return enc != null ? enc : dom.getInputEncoding();
	}

	/** The bytes the document was read from. */
	public byte[] getBytes() {
		return bytes.clone();
	}
}
