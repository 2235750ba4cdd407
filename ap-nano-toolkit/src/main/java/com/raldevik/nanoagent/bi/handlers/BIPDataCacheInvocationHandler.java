/*
 * Data-cache handler that relays only unless the relay configuration contains "BI-ALL". With no
 * constructor of its own, it keeps the BIP genres set by the parent constructor.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;

public class  BIPDataCacheInvocationHandler extends BIPInvocationHandler {
	
	protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
		
		boolean modelAll = relayConfigContains("BI-ALL", ourConfig);
		if (modelAll) {
			return false;
		}

		return true;
	}


}
