/*
 * BI Publisher scheduler-job handler registered as the BIP_SCHEDULER endpoint with the BIP
 * component service genre.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class BIPSchedulerJobInvocationHandler extends BIPInvocationHandler {
	
    public BIPSchedulerJobInvocationHandler() {
        super();
        init(EndpointGenre.BIP_SCHEDULER, ServiceGenre.BIP_COMPONENT);
    }
    
	protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
		
		// Scheduler jobs are modeled only when the relay configuration contains "BI-ALL";
		// otherwise they are relayed only.
		boolean modelAll = relayConfigContains("BI-ALL", ourConfig);
		if (modelAll) {
			return false;
		}
		
		return true;
	}
	
}
