/*
 * Template for around actions that report only a response. preProcess does nothing. postProcess
 * builds the response info after the call and sends it to the main handler, optionally preceded by
 * a pre-process handler and followed by a post-process handler, each given its own copy. Unlike
 * the request base, it does not check whether the main handler's service is on.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

/**
 * The base class for response actions that only apply to OSB 11g
 */
public abstract class OsbResponseAroundAction extends OsbAroundAction {
	 
	protected abstract InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
			BTMActionState diagnosticActionState, Throwable t);
    
    protected abstract InvocationHandler getInvocationHandler();
    
    
    /**
     * Returns null. A subclass that enables needsPreProcess must override this, because
     * postProcess calls it without a null check.
     */
    protected InvocationHandler getPreProcessInvocationHandler() {
        return null;
    }
    
    protected InvocationHandler getPostProcessInvocationHandler() {
        return null;
    }
    
    protected boolean needsPreProcess(InvocationInfo info) {
    	return false;
    };
    
    protected boolean needsPostProcess(InvocationInfo info) {
    	return false;
    };
    
    
    protected void initRequest(LocalHolder holder) {
    	// empty
    }
    
    protected void initResponse(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
    	// empty
    }
    
    protected InvocationInfo copyInvocationInfo(InvocationInfo info) {
    	return info;
    }

    
    public void preProcess(LocalHolder holder,
            BTMActionState diagnosticsActionState) {
		
	}
    
    public void postProcess(LocalHolder holder,
            BTMActionState diagnosticActionState, Throwable t) {
    	
    	// initResponse runs before the info is built, both when the call returns and when it
    	// throws; t is passed through unchanged.
    	initResponse(holder, diagnosticActionState, t);
		InvocationInfo info = populateResponseInvocationInfo(holder, diagnosticActionState, t);
        if (info != null) {
        	if(needsPreProcess(info) && 
        			getPreProcessInvocationHandler().isServiceOn())
        		getPreProcessInvocationHandler().handleResponse(copyInvocationInfo(info), null);                		
            getInvocationHandler().handleResponse(info, null);
        	if(needsPostProcess(info) && 
        			getPostProcessInvocationHandler().isServiceOn())
        		getPostProcessInvocationHandler().handleResponse(copyInvocationInfo(info), null);                		
        }
            
    }
}
