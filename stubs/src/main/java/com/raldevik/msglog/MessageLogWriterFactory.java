// Stand-in for the message-log library's factory: creates the writer class the config names.
package com.raldevik.msglog;

public final class MessageLogWriterFactory {
	private MessageLogWriterFactory() {
	}

	/** The implementation class needs a public constructor taking the config. */
	public static MessageLogWriter create(MessageLogWriterConfig config) {
		try {
			Class c = Class.forName(config.getImplClass());
			return (MessageLogWriter) c.getConstructor(MessageLogWriterConfig.class).newInstance(config);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create message log writer " + config.getImplClass(), e);
		}
	}
}
