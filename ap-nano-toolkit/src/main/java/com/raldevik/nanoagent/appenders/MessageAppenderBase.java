package com.raldevik.nanoagent.appenders;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.util.UUID;
import com.raldevik.util.text.TextManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for writing appenders.
 *
 * Implementors should implement the initInternal, appendInternal and
 * destroyInternal methods.
 *
 */
public abstract class MessageAppenderBase implements IMessageAppender {

	protected final static Logger logger = Trace.getLogger(Trace.FunctionalArea.CHANNEL);
	protected final static TextManager errors = com.raldevik.nanoagent.Package.errors;

	protected boolean		shared = false;

	/**
	 * Volatile because the state is read by threads that append and set by the thread that calls
	 * init and destroy.
	 */
	private volatile LifecycleState currentState = LifecycleState.CREATED;

	// used for trace logging of appends
	private long appendCount=0;
	private long startTime=System.currentTimeMillis();

	public void init() throws InitializationException {
		verifyState(LifecycleState.CREATED);
		// If initInternal throws, the state stays CREATED, so init may be called again.
		initInternal();
		currentState = LifecycleState.INITED;
	}

	public void append(DataHolder data) throws AppendException {
		verifyState(LifecycleState.INITED);
		if (logger.isLoggable(Level.FINEST)) {
			// appendCount only grows while FINEST is enabled, so it is not a full total.
			logger.finest("Writing message number "+ appendCount++ +" at time " + (System.currentTimeMillis()-startTime));
		}
		String entryType = (String)data.getPropertyValue("ap:entryType");
		// An existing request id, such as one set by AsyncAppender, is kept. A new one is stored
		// before appendInternal sees the data.
		if(((entryType != null) && ((entryType.equals("REQUEST")) || (entryType.equals("ONEWAY")))) && (!requestIdExists(data))) {
			storeRequestId(data, generateRequestId());
		} 
		// The entry id returned by appendInternal is discarded here.
		appendInternal(data);
	}
	
	public void destroy() {
		verifyState(LifecycleState.INITED);
		// A shared appender stays INITED and keeps its resources.
		if (!shared) {
			destroyInternal();
			currentState = LifecycleState.DESTROYED;
		}
	}

	public void shutdown() {
		if(currentState == LifecycleState.INITED) {
			// Clearing shared lets shutdown release an appender that destroy would skip.
			shared = false;
			logger.info("Shutting down appender");
			destroy();
		}
	}

	/**
	 * Initialise the internal resources.
	 * Properties will be set on an instance of this class by the time
	 * this method is called and so you can base your initialisation
	 * logic on this.
	 *
	 * @throws com.raldevik.nanoagent.messaging.core.exception.InitializationException if an error during init.
	 */
	protected abstract void initInternal() throws InitializationException;

	/**
	 * Contains the append logic specific to the implementation
	 * of this class.
	 *
	 * @param data the properties and message of the message to write
	 * @return entry id for the message, or null if no id is being kept
	 * @throws AppendException if an append exception occurs.
	 */
	protected abstract String appendInternal(DataHolder data) throws AppendException;

	/**
	 * Release internal resources.
	 */
	protected abstract void destroyInternal();

    /**
     * Stores the request id in the properties map.
     */
	protected final void storeRequestId(DataHolder data, String requestId) {
		data.addProperty("ap:requestID", requestId);
	}

	/**
	 * Checks if the request id exists or not.
	 * @return boolean
	 */
	protected final boolean requestIdExists(DataHolder data) {
		return (data.getPropertyValue("ap:requestID") != null);
	}

	/**
	 * Check the state of this message appender.
	 */
	public boolean checkState(LifecycleState state) {
		return currentState.equals(state);
	}

	/**
	 * Verifies if the current state matches the state specified. Throws an
	 * invalid state exception otherwise.
	 */
	private void verifyState(LifecycleState state) {
		if(!currentState.equals(state)) {
			throw new IllegalStateException(errors.getTextStrict("invalidState", new LifecycleState[]{currentState, state} ));
		}
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}
	/* Helper method(s) for create unique request ID */

	 private synchronized String generateRequestId() {
		// Each id is a fresh UUID rather than a time-based serial.
		return new UUID().toString();
	}

	/**
	 * This method is a no-op in this base class. Concrete implementations
	 * that do buffering should override this method and force writing messages
	 * to the durable medium.
	 */
	public void flush() {
	}	

}
