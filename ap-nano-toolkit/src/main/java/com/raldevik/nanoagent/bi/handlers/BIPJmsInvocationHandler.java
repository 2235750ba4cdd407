/*
 * JMS variant of the BI Publisher handler. It reads its caller dependency info from a serialized
 * string on the invocation rather than from the base lookup, and it builds JMS-specific request
 * messages. Bursting job processing is always modeled, and everything else is relayed only unless
 * "BI-ALL" is configured.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bi.messages.BIJmsRequestMessage;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.messaging.messages.IRequestMessage;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;

public class BIPJmsInvocationHandler extends BIPInvocationHandler {
	
	
	
	@Override
	protected CallerDependencyInfo getCDI(InvocationInfo info) {

		// The caller info arrives as a string under "JMS_CDI"; when it is absent, there is no
		// caller info and null is returned.
		String cdi = info.get("JMS_CDI", (String) null);
		if (cdi == null)
			return null;
	
		CallerDependencyInfo cdiObj = CallerDependencyInfo.rehydrateEx(cdi, null);

		// Get the configuration. We need to set it back.
		Object config = MessageServiceFactory.getService(EndpointGenre.getInstance(cdiObj.getGenreId())).getAgentConfiguration();
		cdiObj.setConfig(config);

		return cdiObj;
	}

	
	@Override
	protected IRequestMessage constructRequestMessage(InvocationInfo info, AgentConfigurationBase config,CallerDependencyInfo caller, DetectionMode mode, String requestPath, String requestUri) {
		
        return new BIJmsRequestMessage(
        		info,
                epGenre,
                config,
                caller,
                HostPort.getLocalIPAddress(),
                info.interactionId,
                info.clientInteractionId,
                mode,
                requestPath, requestUri);
        
	}


	@Override
	protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
		
		boolean modelAll = relayConfigContains("BI-ALL", ourConfig);
		if (modelAll) {
			return false;
		}

		// "TARGET_CLASS" must be present, since equals is called on it directly.
		String className = (String)info.get("TARGET_CLASS");
		if (className.equals("oracle.xdo.enterpriseScheduler.bursting.BurstingJobProcessor")) {
			return false;
		}
		
		return true;
	}
	
}
