/*
 * Type-safe set of the two connection states of a socket appender; the private constructor means
 * these two constants are the only instances, so compare them with ==.
 */
package com.raldevik.nanoagent.appenders;

// SocketAppender states
public final class SocketAppenderState {
	public static final SocketAppenderState CONNECTED = new SocketAppenderState(
			"CONNECTED");

	public static final SocketAppenderState BACKOFF = new SocketAppenderState(
			"BACKOFF");

	private final String state;

	private SocketAppenderState(String name) {
		this.state = name;
	}

	// Log State as string
	public String toString() {
		return this.state;
	}
}
