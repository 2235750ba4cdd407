/*
 * Manages one agent configuration through the CREATED, INITED and DESTROYED lifecycle, and hands
 * out processors. init starts the request appenders, response appenders and discovery object in
 * that order. destroy tears them down in the same order and drops the service from the factory
 * cache, and shutdown destroys the service if needed before shutting all three down.
 * getMessageProcessor requires INITED and builds a new processor on each call, sharing this
 * configuration and the current mode.
 */
package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.appenders.IMessageAppender;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.discovery.IDiscovery;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.messaging.core.exception.InitializationException;
import com.raldevik.util.ObjectUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageServiceBase implements ILifecycle{

	private static final Logger logger = Trace
	.getLogger(Trace.FunctionalArea.PROCESSING);
	private static final String CLASS_NAME = MessageServiceBase.class.getName();
	
	private AgentConfigurationBase configuration = null;
	/**
	 * Both modes are read from the configuration once, at construction; later changes to the
	 * configuration do not update them.
	 */
	private Mode startupMode = Mode.OFF;
	private Mode discoveryMode = Mode.OFF;
	private LifecycleState state = LifecycleState.CREATED;
	
	MessageServiceBase(AgentConfigurationBase agentConfiguration ) {
		if (null == agentConfiguration) {
			throw new IllegalArgumentException("Argument passed is null, agentConfiguration");
		}
		this.configuration = agentConfiguration;
		this.startupMode = this.configuration.getStartupMode();
		this.discoveryMode = this.configuration.getDiscoveryMode();
	}
	/**
	 * Writes into the shared configuration, but processors copy this flag when they are built, so
	 * only processors created afterwards see the change.
	 */
	public void enableCombineRequestResponse(boolean enableIt) {
		configuration.setEnableCombineRequestResponse(enableIt);
	}
	
	public IMessageProcessor getMessageProcessor() {
		verifyState(LifecycleState.INITED);
		// A configuration named DUMMY_NAME gets a no-op processor carrying the startup mode
		// instead of a working one.
		if ("DUMMY_NAME".equals(configuration.getName())) {
			return new NoOpMessageProcessor(this.startupMode);
		}
		return new MessageProcessorBase(this.configuration, this.startupMode);
	}
	
	/**
	 * Returns quietly once INITED and throws from DESTROYED. State becomes INITED only after all
	 * three init calls return.
	 */
	public void init() throws InitializationException {
		if (this.state.equals(LifecycleState.INITED)) {
			return; //ignore second and further inits
		}
		verifyState(LifecycleState.CREATED);
		configuration.initLogger();		
		
		boolean fine = logger.isLoggable(Level.FINE);
		if (fine) {
			logger.log(Level.FINE, "Request Appenders init for " + configuration.getName());
		}
		IAppenderContainer req = configuration.getAppenderContainer(Flow.REQUEST);
		req.init();

		if (fine) {
			logger.log(Level.FINE, "Response Appenders init for " + configuration.getName());
		}
		IAppenderContainer res = configuration.getAppenderContainer(Flow.RESPONSE);
		res.init();
		
		if (fine) {
			logger.log(Level.FINE, "Discovery appenders init for " + configuration.getName());
		}
		IDiscovery disc = configuration.getDiscoveryObject();
		disc.init();
		
		ObjectUtil.currentTimeMillis(); // called only for its side effects
		// On Windows only, this logs an INFO notice when ObjectUtil reports nanoTime as disabled.
		if ( System.getProperty("os.name").startsWith("Windows")) {
			if (ObjectUtil.isNanoTimeDisabled()) {
				logger.info("System.nanoTime() does not appear to be reliable on this "
					+"machine. On Windows, this typically means response time measurements " 
					+"will only be accurate to a quantum of 16");
			}
		}

		this.state = LifecycleState.INITED;
		logStartOfMessageService();
	}
	
	/**
	 * Returns quietly once DESTROYED and throws from CREATED. The factory cache entry is removed
	 * only after the state is set.
	 */
	public void destroy() {
		if (this.state.equals(LifecycleState.DESTROYED)) {
			return; //ignore further calls to destroy
		}
		verifyState(LifecycleState.INITED);
		
		boolean fine = logger.isLoggable(Level.FINE);
		if (fine) {
			logger.log(Level.FINE, "Request Appenders destroy for " + configuration.getName());
		}
		IAppenderContainer req = configuration.getAppenderContainer(Flow.REQUEST);
		req.destroy();

		if (fine) {
			logger.log(Level.FINE, "Response Appenders destroy for " + configuration.getName());
		}
		IAppenderContainer res = configuration.getAppenderContainer(Flow.RESPONSE);
		res.destroy();
		
		if (fine) {
			logger.log(Level.FINE, "Discovery Appenders destroy for " + configuration.getName());
		}
		IDiscovery disc = configuration.getDiscoveryObject();
		disc.destroy();

		this.state = LifecycleState.DESTROYED;
		MessageServiceFactory.removeServiceFromCache(this);

	}
	
	/**
	 * Needs INITED or DESTROYED. Calling it from CREATED throws, because destroy is skipped and
	 * verifyState then fails.
	 */
	public void shutdown() {
		if (this.state == LifecycleState.INITED) {
			this.destroy();
		} 
		verifyState(LifecycleState.DESTROYED);
	
		boolean fine = logger.isLoggable(Level.FINE);
		if (fine) {
			logger.log(Level.FINE, "Request Appenders shutdown for " + configuration.getName());
		}
		IAppenderContainer req = configuration.getAppenderContainer(Flow.REQUEST);
		req.shutdown();

		if (fine) {
			logger.log(Level.FINE, "Response Appenders shutdown for " + configuration.getName());
		}
		IAppenderContainer res = configuration.getAppenderContainer(Flow.RESPONSE);
		res.shutdown();
		
		if (fine) {
			logger.log(Level.FINE, "Discovery Appenders shutdown for " + configuration.getName());
		}
		IDiscovery disc = configuration.getDiscoveryObject();
		disc.shutdown();
		
	}
	
	public boolean checkState(LifecycleState state) {
		return this.state.equals(state);
	}
	
	public synchronized AgentConfigurationBase getAgentConfiguration() {
		return configuration;
	}

	/**
	 * Later lifecycle calls and new processors use the replacement configuration, but the modes
	 * keep their constructor values.
	 */
	public synchronized void setAgentConfiguration(AgentConfigurationBase agentConfig) {
		this.configuration = agentConfig;
	}

	/**
	 * Returns the mode given to new processors; setCurrentMode replaces it.
	 */
	public Mode getCurrentMode() {
		return startupMode;
	}

	public void setCurrentMode(Mode currentMode) {
		this.startupMode = currentMode;
	}
	
	public boolean isOff() {
		return (this.startupMode == Mode.OFF);
	}
	/**
	 * A null discovery mode counts as not off.
	 */
	public boolean isDiscoveryOff() {
		boolean isOff = false;
		if (this.discoveryMode != null && 
				this.discoveryMode.equals(Mode.OFF)) {
			isOff = true;
		}
		return isOff;
	}
	
	public LifecycleState getState() {
		return this.state;
	}
	
	private void verifyState(LifecycleState state) {
		if(!this.state.equals(state)) {
			throw new IllegalStateException("Invalid State for operation " +
				"Current State is " + this.state + " Expected State " + state);
		}
	}
	
	/**
	 * Always logs a one-line INFO summary. Only at FINE does it also build and log the filter,
	 * appender and discovery class listing.
	 */
	private void logStartOfMessageService() {
		logger.log(Level.INFO, new StringBuilder()
						.append("Probe ").append(configuration.getName()).append(" initialized - ")
						.append(" startupMode ").append(configuration.getStartupMode())
						.append(" | discoveryMode ").append(configuration.getDiscoveryMode())
						.append(" | managementRequested ").append(configuration.getManagementRequested())
						.toString());
		
		boolean fine = logger.isLoggable(Level.FINE);
		
		if (fine) {
			logger.log(Level.FINE, "Probe " + configuration.getName() + " detailed configuration:");
			
			StringBuffer sb = new StringBuffer();

			appendFilters(sb, Flow.REQUEST);
			appendFilters(sb, Flow.RESPONSE);
			appendAppenders(sb, Flow.REQUEST);
			appendAppenders(sb, Flow.RESPONSE);
			appendDiscovery(sb);
			
			logger.log(Level.FINE, sb.toString());
			logger.log(Level.FINE, "\n");
		}
	}
	
	/**
	 * Adds a section only for non-empty lists and lists class names only, with the same format as
	 * appendFilters and appendAppenders.
	 */
	private void appendDiscovery(StringBuffer sb) {
		IDiscovery disc = configuration.getDiscoveryObject();
		if (disc.getAppenders().size() > 0) {
			sb.append("\nConfigured Appenders for Discovery :: ");
			for (Iterator iterator = disc.getAppenders().iterator(); iterator.hasNext();) {
				IMessageAppender appender = (IMessageAppender) iterator.next();
				sb.append("\nAppender :: "+appender.getClass().getName());
				
			}
		}
		
		if (disc.getFilters().size() > 0) {
			sb.append("\nConfigured Filters for Discovery :: ");
			for (Iterator iterator = disc.getFilters().iterator(); iterator.hasNext();) {
				IMessageFilter filter = (IMessageFilter) iterator.next();
				sb.append("\nFilter :: "+filter.getClass().getName());
				
			}
		}


	}
	
	private void appendFilters(StringBuffer sb, Flow flow) {
		List filters = this.configuration.getFilters(flow);
		if (filters.size() > 0) {
			sb.append("\nConfigured Filters for " + flow.toString() + " Flow :: ");
			for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
				IMessageFilter filter = (IMessageFilter) iterator.next();
				sb.append("\nFilter :: "+filter.getClass().getName());
				
			}
		}
	}

	private void appendAppenders(StringBuffer sb, Flow flow) {
		IAppenderContainer ac = this.configuration.getAppenderContainer(flow);
		if (ac.getAppenders().size() > 0) {
			sb.append("\nConfigured Appenders for " + flow.toString() + " Flow :: ");
			for (Iterator iterator = ac.getAppenders().iterator(); iterator.hasNext();) {
				IMessageAppender appender = (IMessageAppender) iterator.next();
				sb.append("\nAppender :: "+appender.getClass().getName());
				
			}
		}
	}
	

	
	/**
	 * Checks whether the service is inited, logging the state mismatch at FINE if not.
	 */
	public boolean isInited() {
		// Unlike verifyState, this reports a mismatch through its return value instead of
		// throwing.
		boolean inited = checkState(LifecycleState.INITED);
		if ( !inited && logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Invalid State for operation " +
					"Current State is " + getState() + " Expected State " + LifecycleState.INITED);
		}
		return inited;
	}


}
