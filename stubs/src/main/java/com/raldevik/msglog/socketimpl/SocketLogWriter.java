// Stand-in for the message-log library's socket writer: sends entries over TCP to host logName, port logLocation.
package com.raldevik.msglog.socketimpl;

import com.raldevik.msglog.MessageLogWriterBase;
import com.raldevik.msglog.MessageLogWriterConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SocketLogWriter extends MessageLogWriterBase {

	public SocketLogWriter(MessageLogWriterConfig config) {
		super(config);
	}

	/** With an SSL configuration the JVM's default SSL settings are used. */
	protected OutputStream open() throws IOException {
		MessageLogWriterConfig c = getLogConfig();
		boolean ssl = c.getExtentionLogProps() != null && c.getExtentionLogProps().get("SSL_CONFIG_PROPERTY") != null;
		SocketFactory f = ssl ? SSLSocketFactory.getDefault() : SocketFactory.getDefault();
		Socket s = f.createSocket(c.getLogName(), Integer.parseInt(c.getLogLocation().trim()));
		return s.getOutputStream();
	}
}
