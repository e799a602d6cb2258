package com.wm.app.tn.util;

import com.wm.app.tn.err.SystemLog2;

import java.io.CharArrayWriter;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Special SAX parser used to read and clean up the tail of arbitrarily long
 * and potentially malformed XML documents.
 */
public class XMLChopper extends DefaultHandler
{
	XMLReader parser;
	BoundedReader bis;
	/**
	 * Holds the qNames of elements opened but not yet closed, innermost on top. After a failed
	 * parse, whatever remains here gets closing tags.
	 */
	Stack tags;

	/** True if SAX fully parsed document */
	boolean reachedEndOfDoc = false;

	public static class ReadTooFarException extends IOException
	{
	}

	/**
	 * Reader that stops after a specified maximum number of characters have been
	 * read from the filtered Reader.
	 */
	public static class BoundedReader extends FilterReader
	{
		/** Maximum number of characters to read */
		int max;

		/** For temporary storage while reading */
		CharArrayWriter chars;

		/** Temporary variable used by read() method */
		char[] tmp;

		/** After read finds last tag that fits into max characters */
		char[] data;

		/** Test can be given tail of document */
		XMLChopper test;

		/**
		 * Constructs a BoundedReader by adding length limiting capability to a
		 * filtered Reader.
		 * 
		 * @param test
		 *            XMLChopper that is using this BoundedReader
		 * @param reader
		 *            filtered Reader
		 * @param max
		 *            maximum number of characters to read
		 */
		public BoundedReader(XMLChopper test, Reader reader, int max)
		{
			super(reader);
			this.test = test;
			this.max = max;
			chars = new CharArrayWriter();
			tmp = new char[1];
		}

		/**
		 * Reads a single character.
		 */
		public int read() throws IOException
		{
			// Routed through the bounded read so that single characters also count toward the
			// limit. It returns the character or -1 at the end.
			int result = read(tmp, 0, 1);
			if (result == 1)
				return tmp[0];
			return result;
		}

		/**
		 * Reads characters from internal Reader.
		 */
		public int read(char[] c) throws IOException
		{
			return read(c, 0, c.length);
		}

		/**
		 * Reads characters from internal Reader. Reading stops if max limit is
		 * reached.
		 */
		public int read(char[] c, int off, int len) throws IOException
		{
			int currentSize = chars.size();

			// Once exactly max characters are consumed, the kept text is trimmed to its last
			// complete tag and end of stream is reported to the parser.
			if (currentSize == max)
			{
				ensureTags();
				return -1;
			}
			// Clips the request so the total never passes max. For example, with max 100, 95
			// already read and len 10, only 5 are requested.
			if (currentSize + len > max)
				len = max - currentSize;
			int charsRead = super.read(c, off, len);
			if (charsRead > 0)
				chars.write(c, off, charsRead);
			return charsRead;
		}

		/**
		 * Truncates the document read so far so that it does not end in an
		 * incomplete tag.
		 */
		private void ensureTags()
		{
			data = chars.toCharArray();
			int i = data.length - 1;
			// Scans backward from the end. A '>' found first means the text ends in a complete tag
			// and is kept as is. A '<' found first cuts from it, so "<a>hi<b" becomes "<a>hi".
			// With neither present, nothing is cut.
			while (i >= 0)
			{
				if (data[i] =='>')
					break; // we have a complete tag
				if (data[i] == '<')
				{
					char newdata[] = new char[i]; // latest tag is incomplete so
					// truncate
					System.arraycopy(data, 0, newdata, 0, i);
					data = newdata;
					break;
				}
				i = i - 1;
			}
			// Clearing chars makes toString return the trimmed data from now on.
			chars = null;
		}

		/**
		 * Converts truncated XML document read into a character String.
		 * 
		 * @return the truncated document, or the characters read so far if the limit was not reached
		 */
		public String toString()
		{
			if (data != null)
				return new String(data);
			if (chars != null)
				return chars.toString();
			return "";
		}
	}

	/**
	 * Constructs XMLChopper
	 */
	public XMLChopper()
	{
		// This local shadows the field and is stored at the end even when setting a feature
		// failed, so parsing proceeds with whatever features were applied.
		XMLReader parser = new SAXParser();
		try 
		{
			parser.setContentHandler(this);
			parser.setFeature("http://xml.org/sax/features/namespaces", true);
			parser.setFeature("http://xml.org/sax/features/validation", false);
			// External DTDs, general entities and parameter entities are not loaded, so parsing
			// reads only the given document.
			parser.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			SystemLog2.log(9,2,1048,
					e.getMessage());
		}
		this.parser = parser;
	}

	/**
	 * Returns a chopped up XML document using a SAX parser to repair the damage
	 * (well, mostly, sometimes the resulting XML is still bad). The SAX parser
	 * is fed a BoundedReader that stops after the given number of characters.
	 * When parsing fails on the truncated input, the truncated text is returned
	 * with closing tags appended for all elements still open.
	 * 
	 * @param doc a Reader giving the document text
	 * @param length the maximum number of characters to keep
	 * 
	 * @return the truncated document
	 */
	public String parse(Reader doc, int length) throws SAXException,
	IOException
	{
		bis = new BoundedReader(this, doc, length);
		tags = new Stack();
		StringBuffer result = new StringBuffer();
		try
		{
			parser.parse(new InputSource(bis));
			// endDocument sets this flag only when the parser reaches the end of the document
			// without error.
			if(reachedEndOfDoc)
				return bis.toString();
		}
		catch (Exception e) // catch everything
		{
			String bisContent = bis.toString();
			if (bisContent != null)
			{
				String tmp = bisContent; 
				
				int lastCDATA = tmp.lastIndexOf("<![CDATA[");
				int lastCDATE = tmp.lastIndexOf("]]>");
				
				// Drops a CDATA section that was opened but not closed within the kept text. When
				// neither marker occurs, both indexes are -1 and nothing is cut.
				if (lastCDATE < lastCDATA)
				{
					tmp = tmp.substring(0,lastCDATA);
				}
				result.append(tmp);				
			}
			
			// Closes the still-open elements innermost first, each on its own line, keeping any
			// namespace prefix from the qName.
			while (tags.empty() == false)
			{
				String tag = (String) tags.pop();
				result.append("\n</" + tag + ">");
			}
			result.append('\n');
			return result.toString();
		}
		doc.close();
		return result.toString();
	}

	/*
	 * SAX methods
	 */
	public void startDocument()
	throws SAXException
	{
	}

	public void startElement(String nsURI, String localName, String qName,
			Attributes attrs) throws SAXException
	{
		// The qName is stacked, not the local name, so appended closing tags keep the original
		// prefix.
		tags.push(qName);
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException
	{
	}

	public void endElement(String uri, String localName, String qName)
	throws SAXException
	{
		// Relies on the parser reporting matched start and end pairs, so the top of the stack is
		// always the element being closed.
		tags.pop();
	}

	public void endDocument() throws SAXException
	{
		reachedEndOfDoc = true;
	}
}
