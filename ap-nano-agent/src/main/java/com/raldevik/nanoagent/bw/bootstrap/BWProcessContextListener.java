/*
 * Cleans up per-process tracing state when the runtime reports a process finished. It finds the
 * aspect context tied to this listener, then the process context by instance ID, and, if a process
 * invocation with a handler is still recorded, ends it as a fault before the context is removed.
 * Exceptions are logged as warnings, not rethrown.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.tibco.bw.poa.runtime.AspectProcessContext;
import com.tibco.bw.poa.runtime.AspectProcessContextListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BWProcessContextListener implements AspectProcessContextListener {

    Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION,
                                    "BW");

    @Override
    public void finished(AspectProcessContext processContext) {

        try{
            BWAspectContext aspectContext = BWUtils.getAspectContext(this);
            BWContext ctx = BWUtils.getContext(aspectContext.getProcessInstanceID());
            InvocationInfo info = (InvocationInfo)ctx.getInvocationInfo("process");
            if (info != null) {
                InvocationHandler handler = (InvocationHandler)info.get("INVOCATION_HANDLER");
                if (handler != null) {
                    // close a process invocation that was never completed
                    handler.handleFault(info, null);
                }
            }
            // Reached only when every earlier step succeeds; an exception above goes to the catch
            // and leaves the context in place.
            BWUtils.removeContext(aspectContext.getProcessInstanceID());
        }catch(Exception e){
            logger.log(Level.WARNING, null, e);
        }
    }

}
