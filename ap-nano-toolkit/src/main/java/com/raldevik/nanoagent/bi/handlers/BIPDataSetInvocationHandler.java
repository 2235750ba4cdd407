/*
 * BI Publisher data-set handler registered as the BIP_DATASET endpoint with the BIP component
 * service genre.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

/**
 * Data set invocation handler for BI Publisher
 * 
  */
public class BIPDataSetInvocationHandler extends BIPInvocationHandler {
	
    public BIPDataSetInvocationHandler() {
        super();
        // Runs after super(), so this genre overrides the generic BIP genre set by the parent
        // constructor.
        init(EndpointGenre.BIP_DATASET, ServiceGenre.BIP_COMPONENT);
    }
    
    protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
		
		// Data-set calls are relayed only unless the relay configuration contains "BI-ALL", in
		// which case they are modeled.
		boolean modelAll = relayConfigContains("BI-ALL", ourConfig);
		if (modelAll) {
			return false;
		}
		
		return true;
	}
}
