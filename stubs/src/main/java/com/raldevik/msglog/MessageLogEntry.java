// Stand-in for the message-log library's entry: a typed, identified block of bytes with its properties.
package com.raldevik.msglog;

import java.util.Map;

public interface MessageLogEntry {
	String getType();
	String getId();
	Map getProps();
	byte[] getData();
}
