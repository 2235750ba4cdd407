/*
 * Turns SDK observations into invocation records and hands them to the handler in two stages.
 * First it runs a synchronous preprocess on the caller's thread, which sets the flags returned to
 * the caller. Then it queues the same record for the background worker. Split calls keep the
 * record in ObserverSdkContext under a receipt until the response arrives. Combined calls queue
 * request and response together. Every entry point catches Throwable and logs it, so instrumented
 * code never sees an exception; it gets null instead.
 */
package com.raldevik.nanoagent.sdk.impl;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.sdk.ContainerInfo;
import com.raldevik.nanoagent.sdk.InboundObservation;
import com.raldevik.nanoagent.sdk.InboundObservationResult;
import com.raldevik.nanoagent.sdk.MessageInfo;
import com.raldevik.nanoagent.sdk.Observation;
import com.raldevik.nanoagent.sdk.ObservationResult;
import com.raldevik.nanoagent.sdk.ObserverSdk;
import com.raldevik.nanoagent.sdk.OutboundObservation;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObserverSdkImpl implements ObserverSdk {
	
    private static final Logger logger = Trace.getLogger(ObserverSdkImpl.class.getName()); //$NON-NLS-1$
	
	/**
	 * Pairs a receipt with a collect-messages flag; no method in this class builds one.
	 */
	public class PreprocessResult {
		
		private String receipt;
		
		private boolean collectMessages;
		
		public PreprocessResult(String receipt, boolean collectMessages) {
			this.receipt = receipt;
			this.collectMessages = collectMessages;
		}

		public boolean collectMessages() {
			return collectMessages;
		}

		public String getReceipt() {
			return receipt;
		}		
	}

	public InboundObservationResult processInbound(InboundObservation observation) {
		return (InboundObservationResult) processObservation(observation);
	}

	public InboundObservationResult processInboundReq(
			InboundObservation observation) {
		return (InboundObservationResult) processObservationRequest(observation);
	}

	public void processInboundResp(String receipt, MessageInfo response) {
		processObservationResponse(receipt, response);
	}

	public ObservationResult processOutbound(OutboundObservation observation) {
		return processObservation(observation);
	}

	public ObservationResult processOutboundReq(OutboundObservation observation) {
		return processObservationRequest(observation);
	}

	public void processOutboundResp(String receipt, MessageInfo response) {
		processObservationResponse(receipt, response);
	}
	
	/**
	 * Sends container details through the request path with an empty record, skipping preprocess,
	 * so no result flags are produced.
	 */
	public void discoveContainer(ContainerInfo container) {
		try {
			ObserverSdkWorker worker = ObserverSdkWorker.instance();
			InvocationInfo info = new InvocationInfo(null, null, null, null, null);
			info.put("btmsdk_message", container); //$NON-NLS-1$
			worker.process(new WorkItem(WorkItem.ACTION_REQUEST, info));
		}catch(Throwable t) {
			logger.log(Level.WARNING ,t.getMessage(), t);
		}
	}

	private ObservationResult processObservationRequest(
			Observation observation) {
		try {
    		ObserverSdkWorker worker = ObserverSdkWorker.instance();
    		// The record is tagged SERVER for inbound observations and CLIENT for all others.
    		InvocationInfo info = new InvocationInfo(observation.getBasicServerInfo().getOperationName(), null, null, null, observation instanceof InboundObservation ? "SERVER" : "CLIENT");
    		info.put("btmsdk_message", observation); //$NON-NLS-1$
    		// Marks this handler pass as the synchronous preprocess; the flag is removed before
    		// the record is queued.
    		info.put("btmsdk_preprocess", true); //$NON-NLS-1$
    		worker.preprocess(info);
    		// preprocess sets this error when the agent service is off, so the caller gets null
    		// and nothing is queued.
    		if (info.get("btmsdk_error") != null) //$NON-NLS-1$
    			return null;
    		String receipt = null;
    		// One-way calls get no receipt and no stored context, because no response will follow.
    		if (!observation.getBasicServerInfo().isOneWay())
    			receipt = ObserverSdkContext.put(info);
    		ObservationResult o;
    		if (observation instanceof InboundObservation)
    			o = new InboundObservationResult(receipt, (Boolean)info.get("btmsdk_need_fingerprint"), (Boolean)info.get("btmsdk_need_message"),  //$NON-NLS-1$ //$NON-NLS-2$
    				(Boolean)info.get("btmsdk_need_definition"), (String)info.get("btmsdk_caller")); //$NON-NLS-1$ //$NON-NLS-2$
    		else
    			o = new ObservationResult(receipt, (Boolean)info.get("btmsdk_need_fingerprint"), (Boolean)info.get("btmsdk_need_message")); //$NON-NLS-1$ //$NON-NLS-2$
    		info.remove("btmsdk_preprocess"); //$NON-NLS-1$
    		// The same record is queued so the worker can run the full request handling later, off
    		// the caller's thread.
    		worker.process(new WorkItem(WorkItem.ACTION_REQUEST, info));
    		return o;
    	}catch(Throwable t) {
    		logger.log(Level.WARNING ,t.getMessage(), t);
    	}
    	return null;
	}

	private void processObservationResponse(String receipt,
			MessageInfo response) {
		try {
			// An unknown receipt, or one already used, returns quietly; removing the entry first
			// means a second response for the same receipt is ignored.
			InvocationInfo info = ObserverSdkContext.get(receipt);
			if (info == null)
				return;
			ObserverSdkContext.remove(receipt);
			ObserverSdkWorker worker = ObserverSdkWorker.instance();
			worker.process(new WorkItem(WorkItem.ACTION_RESPONSE, info, response));
		}catch(Throwable t) {
			logger.log(Level.WARNING, t.getMessage(), t);
		}
	}

	/**
	 * Used when request and response are observed together, so no receipt is issued. The worker
	 * reads the response from the observation itself.
	 */
	private ObservationResult processObservation(Observation observation) {
		try {
    		ObserverSdkWorker worker = ObserverSdkWorker.instance();
    		InvocationInfo info = new InvocationInfo(observation.getBasicServerInfo().getOperationName(), null, null, null, observation instanceof InboundObservation ? "SERVER" : "CLIENT");
    		info.put("btmsdk_message", observation); //$NON-NLS-1$
    		info.put("btmsdk_preprocess", true); //$NON-NLS-1$
    		worker.preprocess(info);
    		if (info.get("btmsdk_error") != null) //$NON-NLS-1$
    			return null;
    		ObservationResult o;
    		if (observation instanceof InboundObservation)
    			o = new InboundObservationResult(null, (Boolean)info.get("btmsdk_need_fingerprint"), (Boolean)info.get("btmsdk_need_message"),  //$NON-NLS-1$ //$NON-NLS-2$
    				(Boolean)info.get("btmsdk_need_definition"), (String)info.get("btmsdk_caller"));	 //$NON-NLS-1$ //$NON-NLS-2$
    		else
    			o = new ObservationResult(null, (Boolean)info.get("btmsdk_need_fingerprint"), (Boolean)info.get("btmsdk_need_message")); //$NON-NLS-1$ //$NON-NLS-2$
    		info.remove("btmsdk_preprocess"); //$NON-NLS-1$
    		worker.process(new WorkItem(WorkItem.ACTION_REQUESTRESPONSE, info));
    		return o;
    	}catch(Throwable t) {
    		logger.log(Level.WARNING, t.getMessage(), t);
    	}
    	return null;
	}

}
