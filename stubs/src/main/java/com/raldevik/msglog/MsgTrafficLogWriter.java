// Stand-in for the message-log library's file writer: appends entries to <logLocation>/<logName>.msglog.
package com.raldevik.msglog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MsgTrafficLogWriter extends MessageLogWriterBase {
	private FileOutputStream file;

	public MsgTrafficLogWriter(MessageLogWriterConfig config) {
		super(config);
	}

	public File getFile() {
		return new File(getLogConfig().getLogLocation(), getLogConfig().getLogName() + ".msglog");
	}

	protected OutputStream open() throws IOException {
		File f = getFile();
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		file = new FileOutputStream(f, true);
		return file;
	}

	protected void sync() throws IOException {
		file.getFD().sync();
	}

	/** Reads back every entry of a message-log file. */
	public static List readEntries(File f) throws IOException {
		List entries = new ArrayList();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			for (MessageLogEntry e; (e = MsgTrafficLogUtilities.readEntry(in)) != null;) {
				entries.add(e);
			}
		}
		return entries;
	}
}
