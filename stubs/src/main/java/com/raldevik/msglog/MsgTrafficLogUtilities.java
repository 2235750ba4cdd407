// Stand-in for the message-log library's utilities: the entry format of the writers, and packing a request and its response into one entry.
package com.raldevik.msglog;

import com.raldevik.msglog.socketimpl.SocketLogEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entry is written as text: a line "type id", a line "key: value" for each property, a line
 * "Content-Length: n" (-1 for no data), an empty line, then the n bytes of data and a line break. Lines are
 * UTF-8; a backslash or line break inside a value is written as two backslashes or as backslash n.
 */
public final class MsgTrafficLogUtilities {
	private static final String LENGTH = "Content-Length: ";

	private MsgTrafficLogUtilities() {
	}

	public static void writeEntry(DataOutputStream out, MessageLogEntry entry) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append(escape(entry.getType())).append(' ').append(escape(entry.getId())).append('\n');
		Map props = entry.getProps() == null ? new HashMap() : entry.getProps();
		for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() != null) {
				head.append(escape(String.valueOf(e.getKey()))).append(": ").append(escape(String.valueOf(e.getValue()))).append('\n');
			}
		}
		byte[] data = entry.getData();
		head.append(LENGTH).append(data == null ? -1 : data.length).append("\n\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (data != null) {
			out.write(data);
		}
		out.write('\n');
	}

	/** @return the next entry, or null at the end of the stream */
	public static MessageLogEntry readEntry(DataInputStream in) throws IOException {
		String first = readLine(in);
		if (first == null) {
			return null;
		}
		int space = first.indexOf(' ');
		if (space < 0) {
			throw new IOException("Malformed entry line: " + first);
		}
		Map props = new LinkedHashMap();
		String line;
		while ((line = readLine(in)) != null && !line.startsWith(LENGTH)) {
			int colon = line.indexOf(": ");
			if (colon < 0) {
				throw new IOException("Malformed property line: " + line);
			}
			props.put(unescape(line.substring(0, colon)), unescape(line.substring(colon + 2)));
		}
		if (line == null || !"".equals(readLine(in))) {
			throw new EOFException("Entry without data");
		}
		int len = Integer.parseInt(line.substring(LENGTH.length()));
		byte[] data = null;
		if (len >= 0) {
			data = new byte[len];
			in.readFully(data);
		}
		in.readByte();
		String id = unescape(first.substring(space + 1));
		return new SocketLogEntry(unescape(first.substring(0, space)), id.length() == 0 ? null : id, props, data);
	}

	/**
	 * The exchange entry carries the request's properties; its data holds the request entry and then the
	 * response entry. A non-empty soap action is kept in its part's "ap:soapAction" property.
	 */
	public static MessageLogEntry packRequestResponse(Map reqProps, byte[] reqData, String reqSoapAction,
			Map respProps, byte[] respData, String respSoapAction) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String id = (String) reqProps.get("ap:requestID");
		try {
			writeEntry(out, new SocketLogEntry("REQUEST", id, withSoapAction(reqProps, reqSoapAction), reqData));
			writeEntry(out, new SocketLogEntry("RESPONSE", id, withSoapAction(respProps, respSoapAction), respData));
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new SocketLogEntry("EXCHANGE", id, new HashMap(reqProps), bytes.toByteArray());
	}

	/** @return the request and response entries packed into the exchange's data */
	public static ArrayList unpackRequestResponse(MessageLogEntry exchange) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getData()));
		ArrayList entries = new ArrayList();
		try {
			for (MessageLogEntry e; (e = readEntry(in)) != null;) {
				entries.add(e);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Malformed exchange entry " + exchange.getId(), e);
		}
		if (entries.size() != 2) {
			throw new IllegalArgumentException("Exchange entry " + exchange.getId() + " holds " + entries.size() + " parts");
		}
		return entries;
	}

	private static Map withSoapAction(Map props, String soapAction) {
		Map m = new HashMap(props);
		if (soapAction != null && soapAction.length() > 0) {
			m.put("ap:soapAction", soapAction);
		}
		return m;
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n';) {
			if (b < 0) {
				if (line.size() == 0) {
					return null;
				}
				throw new EOFException("Entry cut short");
			}
			line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("\n", "\\n");
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i) == 'n' ? '\n' : s.charAt(i);
			}
			b.append(c);
		}
		return b.toString();
	}
}
