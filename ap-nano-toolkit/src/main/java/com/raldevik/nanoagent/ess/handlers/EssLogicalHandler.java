package com.raldevik.nanoagent.ess.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * The EssLogicalHandler is based on EssHandler, to obtain
 * many of the basic capabilities of an ESS endpoint handler.
 * There is little specific to this class except to specialize
 * the endpoint genre and service genre of the handler.
 * 
 *
 */
public class EssLogicalHandler extends EssHandler {
	
	/**
	 * Sets the scheduler endpoint genre and the ESS service genre; everything else is inherited
	 * from EssHandler.
	 */
	public EssLogicalHandler() {
		super.init(EndpointGenre.ESS_JAVA_JOB_SCHEDULER,
				ServiceGenre.ESS);
	}
	
	@Override
	public void handleRequest(InvocationInfo i) {
		// All request handling is delegated to the shared EssHandler logic.
		handleRequestCommon(i);
	}
	
	@Override
	public void handleResponse(InvocationInfo i,
			Object responseValue) {
		// All response handling is delegated to the shared EssHandler logic.
		handleResponseCommon(i, responseValue);
	}

}
