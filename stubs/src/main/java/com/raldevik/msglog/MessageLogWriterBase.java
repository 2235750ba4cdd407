// Stand-in for the message-log library's writer base: writes each entry to the stream its subclass opens.
package com.raldevik.msglog;

import com.raldevik.msglog.socketimpl.SocketLogEntry;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

public abstract class MessageLogWriterBase implements MessageLogWriter {
	private final MessageLogWriterConfig config;
	private DataOutputStream out;
	private long count;

	protected MessageLogWriterBase(MessageLogWriterConfig config) {
		this.config = config;
	}

	protected abstract OutputStream open() throws IOException;

	/** Called after every syncEverySoManyEntries entries. */
	protected void sync() throws IOException {
	}

	public synchronized void start() throws IOException {
		end();
		out = new DataOutputStream(new BufferedOutputStream(open()));
	}

	/** Writes and flushes the entry; returns its new id. */
	public synchronized String addEntry(String entryType, Map props, byte[] data) throws IOException {
		if (out == null) {
			throw new IOException("Writer for " + config.getLogName() + " at " + config.getLogLocation() + " is not started");
		}
		String id = UUID.randomUUID().toString();
		MsgTrafficLogUtilities.writeEntry(out, new SocketLogEntry(entryType, id, props, data));
		out.flush();
		int every = config.getSyncEverySoManyEntries();
		if (every > 0 && ++count % every == 0) {
			sync();
		}
		return id;
	}

	public synchronized void end() throws IOException {
		if (out != null) {
			DataOutputStream o = out;
			out = null;
			o.close();
		}
	}

	public MessageLogWriterConfig getLogConfig() {
		return config;
	}
}
