/*
 * Fail-over appender container: each message goes to the wrapped appenders in list order and stops
 * at the first one that accepts it, and the container throws only when every attempt fails.
 * Initialization brings up each appender not yet initialized and aborts on the first failure.
 * Destruction visits every appender not yet destroyed and swallows its errors.
 */
package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Composite appender that encapsulates one or more appenders in it.
 * It implements a Fail-over (OR of appenders) combinator: each message is
 * passed to the appenders in turn until one of them succeeds.
 */
public class SwitchFirstSuccessAppenderContainer extends
		AppenderContainerBase {	

	public SwitchFirstSuccessAppenderContainer(List appenders) {
		super(appenders);
	}

	/**
	 * Appenders after a failing one are left uninitialized, because the wrapped exception ends the
	 * loop.
	 */
	protected void initInternal() throws InitializationException {
		Iterator itr = appenders.iterator();
		while (itr.hasNext()) {
			IMessageAppender appender = (IMessageAppender) itr.next();
			try {
				if (!appender.checkState(LifecycleState.INITED)) {
					appender.init();
				}
			} catch (Exception ex) {
				String mesg = "Error in initializing appender "
						+ appender.getClass().getName() ;
				if (logger.isLoggable(Level.FINE)) {					
					logger.log(Level.FINE, mesg, ex);
				}
				throw new InitializationException(mesg, ex);
			}
		}
	}

	/**
	 * @param data
	 * @throws AppendException
	 */
	protected void appendInternal(DataHolder data) throws AppendException {		
		// Stays false for an empty list as well, so a container with no appenders rejects every
		// message.
		boolean success = false;
		StringBuffer errorMessage = new StringBuffer();
		Iterator itr = appenders.iterator();
		while (itr.hasNext()) {
			IMessageAppender appender = (IMessageAppender) itr.next();
			try {
				// Example: with appenders A, B and C, if A throws and B succeeds, C is never
				// called and the error recorded for A is dropped.
				appender.append(data);
				success = true;
				break;
			} catch (AppendException ae) {
				// Ignore the AppendException and continue with the other
				// appenders.
				errorMessage.append("\nAppender :: ").append(appender.
						getClass().getName());
				errorMessage.append("\nDetailed Error Message :: ").
						append(Utils.getDetailedErrorMessage(ae));
				errorMessage.append("\nStack Trace :: ").append(Utils.
						getErrorStackTrace(ae));	
				continue;
			} catch (Exception ex) {
				// Record the error and continue with the other
				// appenders.
				errorMessage.append("\nAppender :: ").append(appender.
						getClass().getName());
				errorMessage.append("\nDetailed Error Message :: ").
						append(Utils.getDetailedErrorMessage(ex));
				errorMessage.append("\nStack Trace :: ").append(Utils.
						getErrorStackTrace(ex));
				continue;
			}			
		}
		// The exception carries the appender name, detail message and stack trace of every failed
		// attempt, in list order.
		if (!success) {
			throw new AppendException(errors.getTextStrict(
					"switch-first-success-exception", errorMessage.toString()));
		}
	}	

	protected void destroyInternal() {
		Iterator itr = appenders.iterator();
		while (itr.hasNext()) {
			IMessageAppender appender = (IMessageAppender) itr.next();
			// Exceptions are logged at FINE only and not rethrown, so one failing appender does
			// not stop the rest from being destroyed.
			if (!appender.checkState(LifecycleState.DESTROYED)) {
				try {
					appender.destroy();
				} catch (Exception ex) {
					String mesg = "Error in destroying appender "
							+ appender.getClass().getName();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, mesg, ex);
					}
				}
			}
		}
	}

}
