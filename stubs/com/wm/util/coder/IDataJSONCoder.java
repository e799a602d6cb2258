// Stand-in for the Integration Server's com.wm.util.coder.IDataJSONCoder: JSON text for an IData, hand-written.
// Encoding: IData/IDataCodable -> object (keys in order, duplicates kept), arrays -> arrays, String -> string,
// Number/Boolean -> number/boolean, null -> null, byte[] -> base64 string, anything else -> its toString().
// Decoding: object -> IData, integral number -> Long, other number -> Double, array -> String[] when all items are
// strings (or null), IData[] when all are objects, String[][] when all are arrays of strings, else Object[].
package com.wm.util.coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ISMemDataImpl;

public class IDataJSONCoder extends IDataCoder {

	public IDataJSONCoder() {
	}

	public void encode(OutputStream out, IData data) throws IOException {
		StringBuilder b = new StringBuilder();
		write(b, data);
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public IData decode(InputStream in) throws IOException {
		String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Parser p = new Parser(s);
		p.skip();
		if (p.peek() != '{') {
			throw p.error("a JSON object");
		}
		Object o = p.value();
		p.skip();
		if (p.i < s.length()) {
			throw p.error("end of input");
		}
		return (IData) o;
	}

	private static void write(StringBuilder b, Object v) {
		IData rec = asRecord(v);
		if (v == null) {
			b.append("null");
		} else if (rec != null) {
			b.append('{');
			IDataCursor c = rec.getCursor();
			boolean first = true;
			while (c.next()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				quote(b, c.getKey());
				b.append(':');
				write(b, c.getValue());
			}
			c.destroy();
			b.append('}');
		} else if (v instanceof Object[]) {
			b.append('[');
			Object[] a = (Object[]) v;
			for (int i = 0; i < a.length; i++) {
				if (i > 0) {
					b.append(',');
				}
				write(b, a[i]);
			}
			b.append(']');
		} else if (v instanceof Boolean || (v instanceof Number && !(v instanceof Double && ((Double) v).isNaN())
				&& !(v instanceof Double && ((Double) v).isInfinite()))) {
			b.append(v);
		} else if (v instanceof byte[]) {
			quote(b, Base64.getEncoder().encodeToString((byte[]) v));
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '\b': b.append("\\b"); break;
			case '\f': b.append("\\f"); break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	/** A recursive-descent JSON reader. */
	private static class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		IOException error(String expected) {
			return new IOException("Invalid JSON at offset " + i + ": expected " + expected);
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		char peek() {
			return i < s.length() ? s.charAt(i) : 0;
		}

		void expect(char c) throws IOException {
			skip();
			if (peek() != c) {
				throw error("'" + c + "'");
			}
			i++;
		}

		Object value() throws IOException {
			skip();
			char c = peek();
			if (c == '{') {
				i++;
				ISMemDataImpl d = new ISMemDataImpl();
				skip();
				if (peek() == '}') {
					i++;
					return d;
				}
				do {
					skip();
					if (peek() != '"') {
						throw error("a key");
					}
					String key = string();
					expect(':');
					d.add(key, value());
					skip();
				} while (peek() == ',' && ++i > 0);
				expect('}');
				return d;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<>();
				skip();
				if (peek() == ']') {
					i++;
					return new Object[0];
				}
				do {
					l.add(value());
					skip();
				} while (peek() == ',' && ++i > 0);
				expect(']');
				return toArray(l);
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			try {
				if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
					return Long.valueOf(n);
				}
				return Double.valueOf(n);
			} catch (NumberFormatException e) {
				i = start;
				throw error("a value");
			}
		}

		String string() throws IOException {
			i++;	// opening quote
			StringBuilder b = new StringBuilder();
			while (true) {
				if (i >= s.length()) {
					throw error("'\"'");
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return b.toString();
				}
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = i < s.length() ? s.charAt(i++) : 0;
				switch (e) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u':
					if (i + 4 > s.length()) {
						throw error("4 hex digits");
					}
					try {
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					} catch (NumberFormatException x) {
						throw error("4 hex digits");
					}
					i += 4;
					break;
				case '"': case '\\': case '/': b.append(e); break;
				default: throw error("an escape");
				}
			}
		}

		private static Object toArray(List<Object> l) {
			boolean strings = true, records = true, tables = true;
			for (Object o : l) {
				strings &= o == null || o instanceof String;
				records &= o == null || o instanceof IData;
				tables &= o == null || o instanceof String[];
			}
			if (strings) {
				return l.toArray(new String[0]);
			}
			if (records) {
				return l.toArray(new IData[0]);
			}
			return tables ? l.toArray(new String[0][]) : l.toArray();
		}
	}
}
