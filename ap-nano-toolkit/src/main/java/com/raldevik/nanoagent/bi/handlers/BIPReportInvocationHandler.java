/*
 * BI Publisher report handler registered as the BIP_REPORT endpoint. A path ending in ".xdm" is
 * relayed only, while other reports are modeled unless "BI-ALL" forces modeling for all.
 */
package com.raldevik.nanoagent.bi.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.configuration.AgentConfigurationBase;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class BIPReportInvocationHandler extends BIPInvocationHandler {
	
    public BIPReportInvocationHandler() {
        super();
        init(EndpointGenre.BIP_REPORT, ServiceGenre.BIP_COMPONENT);
    }

    protected boolean relayOnly(InvocationInfo info, AgentConfigurationBase ourConfig, CallerDependencyInfo fromCDI) {
		
		boolean modelAll = relayConfigContains("BI-ALL", ourConfig);
		if (modelAll) {
			return false;
		}

		String reportPath = (String)info.get("REPORT_PATH");
		// "REPORT_PATH" must be present. For example, "/Sales/Q1.xdm" gives true, while
		// "/Sales/Q1.xdo" gives false, so that report is modeled.
		if (reportPath.endsWith(".xdm")) {
			return true;
		}
		
		return false;
	}
	
}
