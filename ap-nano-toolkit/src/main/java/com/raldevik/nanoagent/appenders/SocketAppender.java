package com.raldevik.nanoagent.appenders;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.socketimpl.SocketLogWriter;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.nanoagent.messaging.messages.MessageException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;

/**
 * <code>SocketAppender</code> appends the specified messages through the
 * given MessageLogWriter. When the connection fails it backs off and retries
 * the connection on later messages, increasing the retry interval up to a
 * maximum period.
 */
public class SocketAppender extends MessageAppenderBase {
	
	/** The log writer. */
	private MessageLogWriter logWriter;
	
	/** The Constant IMPL_CLASS. */
	public static final String IMPL_CLASS = SocketLogWriter.class.getName();

	/**
	 * Held in seconds and multiplied by 1000 when compared with millisecond clock readings. Reset
	 * to connectInitialRetryInterval at init and after each successful reconnect.
	 */
	private long retryInterval = DEFAULT_CONNECT_RETRY_INTERVAL;

	/**
	 * Millisecond time of the last connect attempt, set whether or not the attempt succeeded.
	 * Destroy sets it to 0, so the next backoff check retries at once.
	 */
	private long lastTryTime = 0;

	/**
	 * Null until initInternal runs. While null, appendInternal matches neither branch and returns
	 * an empty entry id without sending.
	 */
	private SocketAppenderState state;

	private long maxConnectRetryPeriod = DEFAULT_MAX_CONNECT_RETRY_PERIOD;

	private long connectRetryIncrement = DEFAULT_CONNECT_RETRY_INCREMENT;

	private long connectInitialRetryInterval = DEFAULT_CONNECT_RETRY_INTERVAL;

	/**
	 * Number of addEntry attempts for each send. initInternal raises values of 0 or less to 1, so
	 * set it before init.
	 */
	private long numRetries = NUM_RETRIES;

	private boolean suppressWarningsOnConsole = DEFAULT_SUPPRESS_WARNINGS;

	/** The Constant DEFAULT_CONNECT_RETRY_INTERVAL. */
	// Default is 10 seconds
	public static final long DEFAULT_CONNECT_RETRY_INTERVAL = 10;

	/** The Constant DEFAULT_MAX_CONNECT_RETRY_PERIOD. */
	// Default is 60 seconds
	public static final long DEFAULT_MAX_CONNECT_RETRY_PERIOD = 60;

	/** The Constant DEFAULT_CONNECT_RETRY_INCREMENT. */
	// Default increment is 10 seconds
	public static final long DEFAULT_CONNECT_RETRY_INCREMENT = 10;

	/** The Constant DEFAULT_SUPPRESS_WARNINGS. */
	// Default is true
	public static final boolean DEFAULT_SUPPRESS_WARNINGS = true;

	/** The Constant NUM_RETRIES. */
	public static final long NUM_RETRIES = 1;

	/**
	 * Sole constructor. It needs a appropriate log writer corresponding to the
	 * underlying implementation and the formatting to be done.
	 * 
	 * @param logWriter
	 *            the log writer
	 */
	public SocketAppender(MessageLogWriter logWriter) {
		this.logWriter = logWriter;
	}

	/**
	 * Connects the log writer and normalizes the retry settings.
	 * 
	 * @throws InitializationException
	 *             the initialization exception
	 */
	protected void initInternal() throws InitializationException {
		// A failed first connect does not fail init. The appender starts in BACKOFF and tries to
		// connect again when later messages arrive.
		try {
			connect();
			state = SocketAppenderState.CONNECTED;
		} catch (InitializationException e) {
			state = SocketAppenderState.BACKOFF;
		}
		if (numRetries <= 0) {
			numRetries = 1;
		}
		// -1 means try to reconnect on every message. An interval of 0 always passes the time
		// check, and an increment of 0 keeps the interval at 0.
		if (connectInitialRetryInterval == -1) {
			connectInitialRetryInterval = 0;
			connectRetryIncrement = 0;
			maxConnectRetryPeriod = 1;
		}
		retryInterval = connectInitialRetryInterval;
	}

	/**
	 * Appends the message to the underlying socket.
	 * 
	 * @param data
	 *            the data
	 * @return the string
	 * @throws AppendException
	 *             the append exception
	 */
	protected String appendInternal(DataHolder data) throws AppendException {
		Map properties = data.getPropertiesMap();
		String entryType = (String) properties
				.get("ap:entryType");
		if (null == entryType) {
			throw new AppendException(errors.getTextStrict(
					"mandatory-prop-missing", "ap:entryType"));
		}
		byte contentBytes[];
		try {
			contentBytes = data.getContent().getBytesContent();
		} catch (MessageException ex) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, errors.getTextStrict("message-error"),
						ex);
			}
			throw new AppendException(errors.getTextStrict("message-error"), ex);
		}
		String entryId = "";
		if (state == SocketAppenderState.BACKOFF) {
			long currentTime = System.currentTimeMillis();
			// Example: with retryInterval 10 and the last attempt at time t, a retry happens only
			// after t + 10000 ms. Before that the message fails fast without touching the socket.
			if ((currentTime - lastTryTime > retryInterval * 1000)
					|| retryInterval == 0) {
				try {
					entryId = reconnectAndSend(entryType, properties, contentBytes);
				} catch (InitializationException e) {
					// Growth stops once the interval reaches the maximum. With the defaults it
					// goes 10, 20, 30, 40, 50, 60 and then stays. It can pass the maximum by up to
					// one increment, for example 55 + 10 = 65.
					if (retryInterval < maxConnectRetryPeriod) {
						retryInterval += connectRetryIncrement;
					}
					// The connect failure's cause is not chained here; only the writer's name and
					// location are reported.
					throw new AppendException(errors.getTextStrict(
							"backoff-append", new Object[] { IMPL_CLASS, logWriter
									.getLogConfig().getLogName(), logWriter
									.getLogConfig().getLogLocation() }));
				}
			} else {
				throw new AppendException(errors.getTextStrict(
						"backoff-append", new Object[] { IMPL_CLASS, logWriter.getLogConfig()
								.getLogName(), logWriter.getLogConfig()
								.getLogLocation() }));
			}
		} else if (state == SocketAppenderState.CONNECTED) {
			try {
				entryId = sendEntry(entryType, properties, contentBytes);
			} catch (AppendException e) {
				// After a failed send the connection gets one immediate reconnect. If that fails,
				// the state stays BACKOFF with the interval unchanged, and lastTryTime delays the
				// next attempt.
				state = SocketAppenderState.BACKOFF;
				try {
					entryId = reconnectAndSend(entryType, properties, contentBytes);
				} catch (InitializationException e1) {
					throw new AppendException(errors.getTextStrict(
							"backoff-append", new Object[] { IMPL_CLASS, logWriter
									.getLogConfig().getLogName(), logWriter
									.getLogConfig().getLogLocation() }));
				}
			}
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST,
					errors.getTextStrict("entry-added", "SocketAppender"));
		}
		return entryId;
	}

	/**
	 * State and interval are reset only if both connect and send succeed. An AppendException from
	 * the send passes straight through to the caller and leaves the state as it was.
	 */
	private String reconnectAndSend(String entryType, Map properties,
			byte[] contentBytes) throws InitializationException, AppendException {
		String entryId;
		try {
			connect();
			entryId = sendEntry(entryType, properties, contentBytes);
			state = SocketAppenderState.CONNECTED;
			retryInterval = connectInitialRetryInterval;
		} finally {
			lastTryTime = System.currentTimeMillis();
		}
		return entryId;
	}

	private String sendEntry(String entryType, Map properties, byte[] data)
			throws AppendException {
		String entryId = null;
		// Retries follow each other with no delay. Only the last IOException is reported. If
		// numRetries is 0 or less, the loop never runs and null is returned.
		for (int i = 0; i < numRetries; i++) {
			boolean lastTry = (i == numRetries - 1) ? true : false;
			try {
				entryId = logWriter.addEntry(entryType, properties, data);
				break;
			} catch (IOException e) {
				if (lastTry) {
					if (logger.isLoggable(Level.FINE)) {
						logger
								.log(Level.FINE, errors
										.getTextStrict("append-error"), e);
					}
					throw new AppendException(errors
							.getTextStrict("append-error"), e);
				}
			}
		}
		return entryId;
	}

	private void connect() throws InitializationException {
		try {
			// Any Exception from start, runtime ones included, becomes an InitializationException
			// below.
			logWriter.start();
			String mesg = MessageFormat.format(
					"Successfully initialized appender {0} at {1}:{2}.",
					new Object[] { IMPL_CLASS,
							logWriter.getLogConfig().getLogName(),
							logWriter.getLogConfig().getLogLocation() });
			logger.log(Level.INFO, mesg);
		} catch (Exception e) {
			String mesg = MessageFormat
					.format(
							"Error in initializing appender {0} at {1}:{2}. Will retry when messages are received.",
							new Object[] { IMPL_CLASS,
									logWriter.getLogConfig().getLogName(),
									logWriter.getLogConfig().getLogLocation() });
			// Always logged at WARNING. The console copy is controlled by
			// suppressWarningsOnConsole.
			logger.log(Level.WARNING, e.getLocalizedMessage() + "." + mesg);
			if (!suppressWarningsOnConsole) {
				System.err.println("WARNING: " + mesg);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, mesg, e);
			}
			throw new InitializationException(mesg, e);
		} finally {
			lastTryTime = System.currentTimeMillis();
		}
	}

	/**
	 * Destroy internal.
	 */
	protected void destroyInternal() {
		try {
			logWriter.end();
		} catch (IOException e) {
			String mesg = "Error in destroying appender " + IMPL_CLASS;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, mesg, e);
			}
			return;
		} finally {
			// Runs even when end fails, so a later backoff check retries immediately.
			lastTryTime = 0;
		}
	}

	/**
	 * Sets the num retries.
	 * 
	 * @param numRetries
	 *            the new num retries
	 */
	public void setNumRetries(long numRetries) {
		this.numRetries = numRetries;
	}

	/**
	 * Sets the max connect retry period.
	 * 
	 * @param maxConnectRetryPeriod
	 *            the new max connect retry period
	 */
	public void setMaxConnectRetryPeriod(long maxConnectRetryPeriod) {
		this.maxConnectRetryPeriod = maxConnectRetryPeriod;
	}

	/**
	 * Sets the connect retry increment.
	 * 
	 * @param connectRetryIncrement
	 *            the new connect retry increment
	 */
	public void setConnectRetryIncrement(long connectRetryIncrement) {
		this.connectRetryIncrement = connectRetryIncrement;
	}

	/**
	 * Sets the connect initial retry interval.
	 * 
	 * @param connectInitialRetryInterval
	 *            the new connect initial retry interval
	 */
	public void setConnectInitialRetryInterval(long connectInitialRetryInterval) {
		this.connectInitialRetryInterval = connectInitialRetryInterval;
	}

	/**
	 * Sets the suppress warnings on console.
	 * 
	 * @param suppressWarningsOnConsole
	 *            the new suppress warnings on console
	 */
	public void setSuppressWarningsOnConsole(boolean suppressWarningsOnConsole) {
		this.suppressWarningsOnConsole = suppressWarningsOnConsole;
	}

	/**
	 * Returns the log writer for the appender.
	 * 
	 * @return MessageLogWriter
	 */
	MessageLogWriter getLogWriter() {
		return logWriter;
	}

}
