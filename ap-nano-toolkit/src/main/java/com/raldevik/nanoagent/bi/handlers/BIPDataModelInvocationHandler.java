/*
 * BI Publisher data-model handler registered as the BIP_DATAMODEL endpoint; it relays only unless
 * "BI-ALL" is in the relay configuration.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class BIPDataModelInvocationHandler extends BIPInvocationHandler {

    public BIPDataModelInvocationHandler()
    {
    	super();
    	// Replaces the BIP genre that the parent constructor has already set with the data-model
    	// genre.
    	init(EndpointGenre.BIP_DATAMODEL, ServiceGenre.BIP_COMPONENT);
    }

    
    protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
		
		// "BI-ALL" switches relay-only off, so data-model calls are modeled; any other
		// configuration returns true.
		boolean modelAll = relayConfigContains("BI-ALL", ourConfig);
		if (modelAll) {
			return false;
		}

		return true;
	}
	
	
}
