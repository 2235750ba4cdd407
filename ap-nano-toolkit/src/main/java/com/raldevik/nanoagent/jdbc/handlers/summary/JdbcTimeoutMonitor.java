/*
 * Shared JDBC timeout monitor: its single static instance is created when the class loads, takes
 * the JDBC handler logger and starts the inherited monitoring in its constructor.
 */
package com.raldevik.nanoagent.jdbc.handlers.summary;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.jdbc.bootstrap.JdbcInvocationInfo;
import com.raldevik.nanoagent.summary.impl.TimeoutMonitor;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.util.logging.Logger;

public class JdbcTimeoutMonitor extends TimeoutMonitor<JdbcInvocationInfo>{

	// Must be initialized before the singleton, whose constructor uses it
	private static final Logger timeoutLogger = Trace.getLogger(Trace.FunctionalArea.HANDLER, 
			EndpointGenre.JDBC.getShortGenreId());
	private static final JdbcTimeoutMonitor monitor = new JdbcTimeoutMonitor();
	/**
	 * Every call starts monitoring for the new object, while getInstance returns the shared
	 * instance.
	 */
	public JdbcTimeoutMonitor() {
		this.setLogger(timeoutLogger);
		super.startMonitor();
	}
	public static JdbcTimeoutMonitor getInstance() {
		return monitor;
	}

}
