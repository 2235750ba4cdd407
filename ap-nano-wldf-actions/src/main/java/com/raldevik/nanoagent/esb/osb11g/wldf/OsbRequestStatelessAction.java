/*
 * Template for single-point actions that build request info from the intercepted call and pass it
 * to one handler.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

/**
 * The base class for actions that only apply to OSB 11g
 */
public abstract class OsbRequestStatelessAction extends OsbStatelessAction {
	 
	protected abstract InvocationInfo populateInvocationInfo(LocalHolder holder);
        
    protected abstract InvocationHandler getInvocationHandler();

    public void process(LocalHolder holder) {
    	
		// A null info means nothing is reported for this call.
		InvocationInfo info = populateInvocationInfo(holder);
        if (info != null)
            getInvocationHandler().handleRequest(info);
    }
}
