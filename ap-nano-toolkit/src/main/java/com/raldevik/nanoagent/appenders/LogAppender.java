/*
 * Adapts a MessageLogWriter to the appender lifecycle. initInternal starts the writer, each append
 * passes the entry type, the full property map and the raw content bytes to addEntry, and
 * destroyInternal ends the writer. The id that addEntry returns becomes the entry id. Failures
 * from the message or the writer are logged at FINE and rethrown as AppendException or
 * InitializationException.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MsgTrafficLogWriter;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.messaging.messages.MessageException;
import com.raldevik.util.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

public class LogAppender extends MessageAppenderBase {

	private MessageLogWriter logWriter;

	/**
	 * Names MsgTrafficLogWriter even when another writer type is passed in; it is used only in
	 * error text.
	 */
	public final static String IMPL_CLASS = MsgTrafficLogWriter.class.getName();

	public LogAppender(MessageLogWriter writer) {
		super();
		this.logWriter = writer;
	}

	protected String appendInternal(DataHolder data) throws AppendException {

		try {

			Map properties = data.getPropertiesMap();
			String entryType = (String)properties.get("ap:entryType");
			if (null == entryType) {
				// Checked before the writer is touched, so a message without an entry type writes
				// nothing.
				throw new AppendException(errors.getTextStrict("mandatory-prop-missing", "ap:entryType"));
			}
			String entryId = logWriter.addEntry(entryType, properties, data.getContent().getBytesContent());

			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, errors.getTextStrict("entry-added", "LogAppender"));
			}

			return entryId;

		}
		catch (MessageException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, errors.getTextStrict("message-error"), e);
			}
			throw new AppendException(errors.getTextStrict("message-error"), e);
		}
		catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, errors.getTextStrict("append-error"), e);
			}
			throw new AppendException(errors.getTextStrict("append-error"), e);
		}
	}

	protected void initInternal() throws InitializationException {
		try {
			 logWriter.start();
		}
		catch (IOException e) {
			String mesg = "Error in initializing appender " + IMPL_CLASS;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, mesg, e);
			}
			throw new InitializationException(mesg, e);
		}
		catch(Exception e) {
			String msg = "Error in starting writer :: Log Name ::  "+ logWriter.getLogConfig().getLogName();
			msg += "Location :: "+logWriter.getLogConfig().getLogLocation();
			msg += "\n"+"Detailed Error Message :: "+Utils.getDetailedErrorMessage(e);
			msg += "\n"+"Stack Trace :: "+Utils.getErrorStackTrace(e);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, msg, e);
			}
			throw new InitializationException(msg, e);
		}
	}
	
	protected void destroyInternal() {  
		// An IOException here is logged and swallowed, so the base destroy still marks the
		// appender DESTROYED.
		try {
			logWriter.end();
		}
		catch (IOException e) {
			String mesg = "Error in destroying appender " + IMPL_CLASS;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, mesg, e);
			}
		}
	}
	
}
