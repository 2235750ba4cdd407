/*
 * Template for around actions that report an outgoing request before the call and, optionally, a
 * response after it. preProcess builds the request info and sends it to the main handler,
 * optionally framed by a pre-process handler before and a post-process handler after, then saves
 * it as the action context. postProcess runs only while the main handler's service is on. It
 * reports the response in the reverse handler order, then runs whichever cleanup and unmark hooks
 * subclasses enable.
 */
package com.raldevik.nanoagent.esb.osb11g.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

/**
 * The base class for request actions that only apply to OSB 11g
 */
public abstract class OsbRequestAroundAction extends OsbAroundAction {
	 
	protected abstract InvocationInfo populateRequestInvocationInfo(LocalHolder holder,
			BTMActionState diagnosticsActionState);
	
	protected abstract InvocationInfo populateResponseInvocationInfo(LocalHolder holder,
			BTMActionState diagnosticsActionState, Throwable t);
    
    protected abstract InvocationHandler getInvocationHandler();
    
    
    /**
     * Returns null. A subclass that makes needsPreProcess return true must also override this,
     * because the base calls it without a null check; the same holds for the post-process pair.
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
    
    protected abstract boolean needsResponse(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t);
    
    protected boolean needsCleanUp(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
        return false;
    }
    
    protected boolean needsUnmark(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
        return false;
    }
    
    protected void cleanUp(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
        return;
    }
    
    protected void unmark(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
        return;
    }
    
    protected void initRequest(LocalHolder holder) {
        
    }
    
    protected void initResponse(LocalHolder holder, BTMActionState diagnosticActionState,
            Throwable t) {
        
    }
    
    
    /**
     * By default the same object goes to every handler. Subclasses can return a fresh object to
     * keep each handler's info separate.
     */
    protected InvocationInfo copyInvocationInfo(InvocationInfo info) { 
    	return info;
    }

    
    public void preProcess(LocalHolder holder,
            BTMActionState diagnosticsActionState) {
    	// initRequest runs before any info is built.
    	initRequest(holder);
		InvocationInfo info = populateRequestInvocationInfo(holder, diagnosticsActionState);
        if (info != null) {
        	// The handlers are nested: on the request the order is pre, main, post, and
        	// postProcess reverses it to post, main, pre. Each extra handler gets its own
        	// copyInvocationInfo result.
        	if(needsPreProcess(info) && 
        			getPreProcessInvocationHandler().isServiceOn())
        		getPreProcessInvocationHandler().handleRequest(copyInvocationInfo(info));
            getInvocationHandler().handleRequest(info);
        	if(needsPostProcess(info) && 
        			getPostProcessInvocationHandler().isServiceOn())
        		getPostProcessInvocationHandler().handleRequest(copyInvocationInfo(info));
        }
        // Stored even when null, so hooks that read the context in postProcess see null for a call
        // whose info could not be built.
        diagnosticsActionState.context = info;		
    }
    
    
    public void postProcess(LocalHolder holder,
            BTMActionState diagnosticActionState, Throwable t) {
        // When the main handler's service is off, no response, cleanup or unmark hook runs.
        if (getInvocationHandler().isServiceOn()) {
            if (needsResponse(holder, diagnosticActionState, t)) {
                initResponse(holder, diagnosticActionState, t);
                InvocationInfo info = populateResponseInvocationInfo(holder, diagnosticActionState, t);
                if (info != null) {
                	if(needsPostProcess(info) && 
                			getPostProcessInvocationHandler().isServiceOn())
                		getPostProcessInvocationHandler().handleResponse(copyInvocationInfo(info), null);                		
                    getInvocationHandler().handleResponse(info, null);
                	if(needsPreProcess(info) && 
                			getPreProcessInvocationHandler().isServiceOn())
                		getPreProcessInvocationHandler().handleResponse(copyInvocationInfo(info), null);                		                    
                }
            }
            // Cleanup and unmark are checked after the response has been reported, whether or not
            // needsResponse held.
            if (needsCleanUp(holder, diagnosticActionState, t)) {
                cleanUp(holder, diagnosticActionState, t);           	
            }
            
            if (needsUnmark(holder, diagnosticActionState, t)) {
                unmark(holder, diagnosticActionState, t);            	
            }        
        }
    }
}
