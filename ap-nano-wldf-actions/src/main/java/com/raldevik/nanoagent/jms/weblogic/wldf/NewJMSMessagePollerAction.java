/*
 * Around-action that sets the JMS_PROBE exclusion mark for the span of the intercepted call and
 * clears it again in postProcess. Any code checking that mark in between can see the call is in
 * progress.
 */
package com.raldevik.nanoagent.jms.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMInstrumentationSupport;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Logger;

public class NewJMSMessagePollerAction extends BTMAroundAction
{

	@Override
	public Logger getLogger()
	{
		return BTMInstrumentationSupport.LOGGER;
	}
	
	public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState)
	{
	    markExclusion("JMS_PROBE");
	}
	
    public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t)
    {
        unmarkExclusion("JMS_PROBE");
    }
}
