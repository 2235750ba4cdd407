// Stand-in for the message-log library's entry class: holds the type, id, properties and bytes it is given.
package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MessageLogEntry;

import java.util.Map;

public class SocketLogEntry implements MessageLogEntry {
	private final String type;
	private final String id;
	private final Map props;
	private final byte[] data;

	public SocketLogEntry(String type, String id, Map props, byte[] data) {
		this.type = type;
		this.id = id;
		this.props = props;
		this.data = data;
	}

	public String getType() { return type; }
	public String getId() { return id; }
	public Map getProps() { return props; }
	public byte[] getData() { return data; }
}
