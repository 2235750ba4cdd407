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
 * An entry is written as: type, id, property count, each property as key and value, then the data.
 * Strings and data are written as a length (-1 for null) followed by the bytes (UTF-8 for strings).
 * Property values are written as their string form.
 */
public final class MsgTrafficLogUtilities {
	private MsgTrafficLogUtilities() {
	}

	public static void writeEntry(DataOutputStream out, MessageLogEntry entry) throws IOException {
		writeString(out, entry.getType());
		writeString(out, entry.getId());
		Map props = entry.getProps() == null ? new HashMap() : entry.getProps();
		out.writeInt(props.size());
		for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			writeString(out, String.valueOf(e.getKey()));
			writeString(out, e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		writeBytes(out, entry.getData());
	}

	/** @return the next entry, or null at the end of the stream */
	public static MessageLogEntry readEntry(DataInputStream in) throws IOException {
		int len;
		try {
			len = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		String type = toString(readBytes(in, len));
		String id = toString(readBytes(in, in.readInt()));
		Map props = new LinkedHashMap();
		for (int n = in.readInt(); n > 0; n--) {
			props.put(toString(readBytes(in, in.readInt())), toString(readBytes(in, in.readInt())));
		}
		return new SocketLogEntry(type, id, props, readBytes(in, in.readInt()));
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

	private static void writeString(DataOutputStream out, String s) throws IOException {
		writeBytes(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b == null ? -1 : b.length);
		if (b != null) {
			out.write(b);
		}
	}

	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}

	private static String toString(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}
}
