// Stand-in for the message-log library's writer contract.
package com.raldevik.msglog;

import java.io.IOException;
import java.util.Map;

public interface MessageLogWriter {
	void start() throws IOException;
	String addEntry(String entryType, Map props, byte[] data) throws IOException;
	void end() throws IOException;
	MessageLogWriterConfig getLogConfig();
}
