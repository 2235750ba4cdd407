/*
 * Drives one request/response exchange through a small state machine. A request moves the
 * processor from NEEDS_REQUEST to NEEDS_RESPONSE or DONE, and a response moves it from
 * NEEDS_RESPONSE to DONE. Each step builds or reuses the MessageContextBase in ctx, runs the
 * flow's configured filters over the request or response data holder, and hands data to the flow's
 * appender container. The request's measurement, when present, gets its location set, is told
 * about the response and is recorded. Mode OFF ends processRequest, processResponse and both
 * preprocess steps at DONE, and exceptions from filters and appenders are logged at WARNING rather
 * than passed to the caller.
 */
package com.raldevik.nanoagent.messaging.core;

import com.raldevik.nanoagent.appenders.AppendException;
import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.filters.FilterException;
import com.raldevik.nanoagent.filters.IMessageFilter;
import com.raldevik.nanoagent.measurements.BaseMeasurement;
import com.raldevik.nanoagent.measurements.OutboundMeasurement;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.messaging.configuration.Mode;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.messaging.messages.IResponseMessage;
import com.raldevik.nanoagent.preprocessors.PreprocessingUtils;
import com.raldevik.nanoagent.preprocessors.PreprocessorContext;
import com.raldevik.util.UUID;
import com.raldevik.util.UriCanonicalizer;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageProcessorBase implements IMessageProcessor {
	private static final Logger logger = Trace
			.getLogger(Trace.FunctionalArea.PROCESSING);
	/**
	 * Shared agent configuration; it supplies filters, appenders, preprocessors and the collection
	 * decisions for this processor.
	 */
	private AgentConfigurationBase configuration;	
	private Mode currentMode = Mode.OFF;
	/**
	 * Every new processor starts here, and the state checks allow only one request and one
	 * response per instance.
	 */
	private MessageProcessorState state = MessageProcessorState.NEEDS_REQUEST;
	private int id;
	/**
	 * Counter shared by all instances, so ids follow creation order: 0, 1, 2 and so on.
	 */
	private static int curr_id = 0;
	/**
	 * Copied from the configuration at construction, and both async entry points force it to false
	 * for this instance only.
	 */
	private boolean isCombineReqResEnabled = true;
	/**
	 * Set by processRequest or processAsyncResponse; processResponse and shouldCollectMessages
	 * read it and need it set first.
	 */
	private MessageContextBase ctx;

	public MessageProcessorBase(AgentConfigurationBase configuration,
			Mode currentMode) {
		this.configuration = configuration;

		this.currentMode = currentMode;
		
		this.isCombineReqResEnabled = configuration.getEnableCombineRequestResponse();
		
		// The static logger serves as the lock, so concurrent constructors never read the same
		// curr_id value.
		synchronized(logger) { 
			this.id = curr_id++; 
		}
	}
	
	public int getId() {
		return id;
	}
	
	public MessageProcessorState getState() {
		return state;
	}

	/**
	 * Validates the request, runs request filters, copies caller details, appends the request when
	 * collection applies, and then either records a pure one-way request and finishes or waits for
	 * a response.
	 */
	public MessageProcessorState processRequest(IRequestMessage request) {
		if (null == request)
			throw new IllegalArgumentException(
					"Argument passed is null, request");
		boolean fine = logger.isLoggable(Level.FINE);
		
		// This check runs before the OFF check, so a request without a path throws even when
		// monitoring is off.
		checkMandatoryFieldsInRequest(request);
		
		if (fine) {
			logger.log(Level.FINE, "processRequest for " + request);
		}

		// OFF skips the state check, so an OFF processor returns DONE no matter what state it is
		// in.
		if (currentMode == Mode.OFF) {
			if (fine) {
				logger.log(Level.FINE, 
						"Not processing request because currentMode is OFF");
			}
			state = MessageProcessorState.DONE;
			return state;
		}

		if (state != MessageProcessorState.NEEDS_REQUEST) {
			throw new IllegalStateException("Invalid State for operation "
					+ "Current State is " + state + " Expected State "
					+ MessageProcessorState.NEEDS_REQUEST);
		}
		try {
			boolean mtoProcessingNeeded = configuration.getMtoProcessingNeeded();
			// String concatenation turns the flag into the header value "true" or "false".
			request.addMessageHeader("ap:mtoProcessingNeeded", "" + mtoProcessingNeeded);
			// A new context replaces any earlier one on this processor.
			this.ctx = new MessageContextBase(request);
			boolean success = processFilters(Flow.REQUEST);
			// A rejecting filter ends the exchange here: no appenders run, and no measurement is
			// recorded.
			if (!success) {
				state = MessageProcessorState.DONE;
				return state;
			}
		} catch (Exception e) {
			logException(e);
		}
		// A one-way request that still wants its response processed follows the two-way path, and
		// its appending is deferred until processResponse.
		boolean onewayWithResponseProcessing = 
					ctx.getRequestMessage().isOneway() &&
					ctx.getRequestMessage().shouldProcessOneWayResponse();
		DataHolder reqDh = ctx.getDataHolder("request");
		String loc = (String)reqDh.getPropertyValue("ap:requestURL");
		AgentConfigurationBase targetConfig = configuration;
		BaseMeasurement m = ctx.getRequestMessage().getMeasurement();
		if (m != null) {
			m.setLocation(loc);
			// For outbound measurements the caller's details always go into the request data
			// holder. In CLIENT detection mode, the caller's endpoint and configuration also
			// replace this processor's location and configuration in the collection decisions
			// below.
			if (m instanceof OutboundMeasurement) {	
				CallerDependencyInfo cdi = ((OutboundMeasurement) m).getFromDepInfo();
				setCallerInfo(reqDh, cdi);
				if(request.getDetectionMode() == DetectionMode.CLIENT) {
					loc = cdi.getEndpointLocation();
					targetConfig = (AgentConfigurationBase)cdi.getConfig();
				}					
			}
		}		
		try {
			if (shouldCollectMessages(targetConfig, loc) && !onewayWithResponseProcessing) {
				processAppenders(Flow.REQUEST);
			}
		} catch (Exception e) {
			logException(e);
		}
		// Only a pure one-way request finishes here. Its measurement is recorded with the one-way
		// flag only when the target configuration collects inbound data for loc.
		if (request.isOneway() && !onewayWithResponseProcessing) {
			if (m != null) {
				if (targetConfig.collectingInboundFor(loc)) {
					m.setOneWay(true);
					m.record(ctx);
				} else if (fine) {
					logger.fine("oneWay request without response processing - Not recording measurement " +
						"because we are not configured to be collecting for this endpoint: " + loc);
				}	
			} else if (fine) {
				logger.fine("oneWay request without response processing - Not recording measurement " +
				 "because the measurement on the request message is null");
			}
			state = MessageProcessorState.DONE;
		} else {
			state = MessageProcessorState.NEEDS_RESPONSE;
		}
		
		return state;
	}
	
	/**
	 * Copies the caller's protocols, URL, service namespace, service name and operation into the
	 * request data holder under ap:caller* keys. The URL is canonicalized when it parses, and it
	 * is stored unchanged when canonicalize throws URISyntaxException.
	 */
	private void setCallerInfo(DataHolder reqDh, CallerDependencyInfo cdi) {
		reqDh.addProperty("ap:callerProtocol", cdi
				.getTransportProtocol());
		reqDh.addProperty("ap:callerApplicationProtocol", 
				cdi.getApplicationProtocol());
		try {
			String epLocation = UriCanonicalizer.canonicalize(cdi
				.getEndpointLocation());
			reqDh.addProperty("ap:callerURL", epLocation);
		} catch (URISyntaxException e) {
			reqDh.addProperty("ap:callerURL", cdi
					.getEndpointLocation());
		}
		reqDh.addProperty("ap:callerServiceNamespace", cdi
				.getServiceNamespace());
		reqDh.addProperty("ap:callerServiceName", cdi
				.getServiceName());
		reqDh.addProperty("ap:callerOperationName", cdi
				.getOperationName());

	}
	/**
	 * The request path is the only field checked, and only for null.
	 */
	private void checkMandatoryFieldsInRequest(IRequestMessage request) {
		if (request.getRequestPath() == null) {
			throw new IllegalStateException("Mandatory attribute requestURL " +
				"is not set in the request");
		}
	}

	/**
	 * Runs the flow's filters in list order against the request or response data holder and
	 * returns false at the first filter that rejects. A filter that throws is logged and treated
	 * as passing, so iteration moves on. An empty list returns true.
	 */
	private boolean processFilters(Flow flow) {
		boolean fine = logger.isLoggable(Level.FINE);
		if (fine) {
			logger.log(Level.FINE, "processing filters for flow " + flow);
		}

		List filters = this.configuration.getFilters(flow);
		Iterator it = filters.iterator();
		while (it.hasNext()) {
			IMessageFilter filter = (IMessageFilter) it.next();
			String dataholder = Flow.REQUEST == flow ? "request" : "response";
			try {
				if (!filter.process(this.ctx.getDataHolder(dataholder))) {
					if (fine) {
						logger.log(Level.FINE, 
								"Filter processing failed for filter "
								+ filter.getClass().getName());
					}
					return false;
				}
			} catch (FilterException e) {
				logException(e);
			} catch (Exception e) {
				logException(e);
			}
		}
		return true;
	}

	/**
	 * Picks what the flow's appender container receives. With combining on, a two-way REQUEST is
	 * only tagged with a fresh ap:requestID and nothing is appended. A one-way REQUEST appends the
	 * request holder, and RESPONSE appends the whole exchange. With combining off, the flow's own
	 * holder is appended. AppendException goes to the caller.
	 */
	private void processAppenders(Flow flow) throws AppendException {

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "processing appenders for flow " + flow + 
					" with isCombineReqResEnabled=" + isCombineReqResEnabled);
		}

		IAppenderContainer container = this.configuration.getAppenderContainer(flow);
		DataHolder dataToAppend = null;
		if (isCombineReqResEnabled) {
			if (Flow.REQUEST == flow) {
				dataToAppend = this.ctx.getDataHolder("request");
				// Two-way requests only get a request ID here; they are appended later as part of the exchange.
				if(!this.ctx.getRequestMessage().isOneway())
					{
					dataToAppend.addProperty("ap:requestID", new UUID().toString());
					return;
					}
			} else {
				dataToAppend = this.ctx.getExchange();
			}
		} else {
			String dataholder = Flow.REQUEST == flow ? "request" : "response";
			dataToAppend = this.ctx.getDataHolder(dataholder);
		}
		container.append(dataToAppend);
	}

	/**
	 * Requires NEEDS_RESPONSE. It processes and records the measurement, decides collection with
	 * the same location and configuration substitution as processRequest, then appends, and it
	 * always ends at DONE.
	 */
	public MessageProcessorState processResponse(IResponseMessage response) {
		if (null == response) {
			throw new IllegalArgumentException(
					"Argument passed is null, response");
		}
		boolean fine = logger.isLoggable(Level.FINE);
		if (fine) {
			logger.log(Level.FINE, "processResponse for " + response);
		}

		if (currentMode == Mode.OFF) {
			if (fine) {
				logger.fine("Not processing response because currentMode is OFF");
			}
			state = MessageProcessorState.DONE;
			return state;
		}
		if (state != MessageProcessorState.NEEDS_RESPONSE) {
			throw new IllegalStateException("invalidState = Invalid State for operation "
					+ "Current State is " + state + " Expected State "
					+ MessageProcessorState.NEEDS_RESPONSE);
		}
		try {
			DataHolder reqDh = this.ctx.getDataHolder("request");
			String loc = (String)reqDh.getPropertyValue("ap:requestURL");
			AgentConfigurationBase targetConfig = configuration;
			BaseMeasurement m = ctx.getRequestMessage().getMeasurement();
			// The measurement is recorded before the collection check, so it is recorded even when
			// messages are not collected.
			if (m != null) {		
				m.processResponse(response);
				m.record(ctx);
				if (m instanceof OutboundMeasurement) {
					if(DetectionMode.CLIENT == ctx.getRequestMessage().getDetectionMode()) {
						CallerDependencyInfo cdi = ((OutboundMeasurement) m).getFromDepInfo();
						loc = cdi.getEndpointLocation();
						targetConfig = (AgentConfigurationBase)cdi.getConfig();
					} 
				} 
			} else if (fine) {
				logger.fine("Not processing response because the measurement " +
					"on the request message was null");
			}
		
			if (shouldCollectMessages(targetConfig, loc)) {
				// A one-way request reaches NEEDS_RESPONSE only when it asked for response
				// processing, so its deferred request append happens here. In that case the
				// response is not attached to ctx and response filters do not run.
				if (ctx.getRequestMessage().isOneway()) {
					processAppenders(Flow.REQUEST);
				} else {
					this.ctx.setResponseMessage(response);
					boolean success = processFilters(Flow.RESPONSE);
					if (!success) {
						state = MessageProcessorState.DONE;
						return state;
					}
				
					processAppenders(Flow.RESPONSE);
				}
			}
		} catch (AppendException e) {
			logException(e);
		} catch (Exception e) {
			logException(e);
		}
		// Reached after success and after any logged exception alike.
		state = MessageProcessorState.DONE;
		return state;
	}

	private void logException(Exception e) {
		logger.log(Level.WARNING, "Message processing exception", e);		
	}

	/**
	 * Runs request preprocessors under the same state guard as processRequest. State changes only
	 * when preprocessing returns false, so a successful call leaves NEEDS_REQUEST and
	 * processRequest can follow.
	 */
	public MessageProcessorState preprocessRequest(
			PreprocessorContext preprocessorContext) {
		if (currentMode == Mode.OFF) {
			state = MessageProcessorState.DONE;
			return state;
		}
		
		if (state != MessageProcessorState.NEEDS_REQUEST) {
			throw new IllegalStateException("Invalid State for operation "
					+ "Current State is " + state + " Expected State "
					+ MessageProcessorState.NEEDS_REQUEST);
		}
		try {
			if (!preprocess(preprocessorContext, Flow.REQUEST)) {
				state = MessageProcessorState.DONE;
			}
		} catch (Exception e) {
			logException(e);
		}
		return state;
	}

	/**
	 * Response counterpart of preprocessRequest: success leaves NEEDS_RESPONSE for
	 * processResponse, and a false result ends at DONE.
	 */
	public MessageProcessorState preprocessResponse(
			PreprocessorContext preprocessorContext) {
		if (currentMode == Mode.OFF) {
			state = MessageProcessorState.DONE;
			return state;
		}
		if (state != MessageProcessorState.NEEDS_RESPONSE) {
			throw new IllegalStateException("Invalid State for operation "
					+ "Current State is " + state + " Expected State "
					+ MessageProcessorState.NEEDS_RESPONSE);
		}
		try {
			if (!preprocess(preprocessorContext, Flow.RESPONSE)) {
				state = MessageProcessorState.DONE;
			}
		} catch (Exception e) {
			logException(e);
		}
		return state;
	}

	/**
	 * Passes the configured preprocessors for the flow to PreprocessingUtils and returns its
	 * result unchanged.
	 */
	private boolean preprocess(PreprocessorContext pc, Flow flow) {
		List preprocessors = this.configuration.getPreprocessors(flow);
		return PreprocessingUtils.preprocess(pc, preprocessors, flow);
	}

	/**
	 * Turns combining off before the null check, puts requestId under ap:requestID in the
	 * request's header map, then runs the normal request path. With combining off, a two-way
	 * request's holder is appended right away instead of only being tagged.
	 */
	public MessageProcessorState processAsyncRequest(IRequestMessage request,
			String requestId) {
		this.isCombineReqResEnabled = false;

		if (null == request)
			throw new IllegalArgumentException(
					"Argument passed is null, request");
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "processAsyncRequest");
		}
		Map headers = request.getMessageHeaders();
		headers.put("ap:requestID", requestId);
		return processRequest(request);
	}

	/**
	 * Has no mode or state check. It builds a fresh context from the response and requestId, runs
	 * response filters, appends the response holder because combining is off, and always ends at
	 * DONE.
	 */
	public MessageProcessorState processAsyncResponse(IResponseMessage response,
			String requestId) {
		this.isCombineReqResEnabled = false;

		if (null == response)
			throw new IllegalArgumentException(
					"Argument passed is null, response");

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "processAsyncResponse");
		}
		try {
			this.ctx = new MessageContextBase(response, requestId);
			boolean success = processFilters(Flow.RESPONSE);
			if (!success) {
				state = MessageProcessorState.DONE;
				return state;
			}
			processAppenders(Flow.RESPONSE);
		} catch (AppendException e) {
			logException(e);
		} catch (Exception e) {
			logException(e);
		}
		state = MessageProcessorState.DONE;
		return state;
	}

	public boolean shouldCollectMessages() {
		return this.ctx.shouldCollectMessages();
	}

	/**
	 * Collection decision for a given location; the caller passes either this processor's
	 * configuration or the caller's.
	 */
	public boolean shouldCollectMessages(AgentConfigurationBase targetConfig, String loc) {
		// JDBC endpoints are decided by the message context rather than by the target configuration.
		if ( ctx.getRequestMessage().getEndpointGenre() == EndpointGenre.JDBC) { 
			return shouldCollectMessages();
		} else {
			return targetConfig.collectingMessagesFor(loc);
		}
	}
}
