/*
 * Before a BPEL invoke activity runs, copies the __btm_caller lifetime property of the current
 * instance into the invoke's call property map, but only if a process handler is configured and
 * its service is on. Any Throwable is logged as a warning and does not reach the caller of
 * process.
 */
package com.raldevik.nanoagent.bpel.wldf;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.CubeInstance;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Map;
import java.util.logging.Level;

public class BeforeInvokeActivityAction extends BpelNoneHandlerAction{

    public void process(LocalHolder holder) {
        if (PROCESS_HANDLER == null) {
            LOGGER.log(Level.SEVERE, "No handler configured for the action class " + this.getClass().getName());
            return;
        }
        try {
            if (PROCESS_HANDLER.isServiceOn()) {
                processLocalHolder(holder);
            }
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, "Unable To Store Caller Into The BPEL Context", e);
        }
    }

    @Override
    protected void processLocalHolder(LocalHolder holder) throws Throwable {
        // Argument 6 is the cube context and argument 5 is the call property map.
        ICubeContext ctx = (ICubeContext)getParam(holder, 6);
        // The cube instance comes from the context's environment under __cube-instance rather than
        // from an argument.
        CubeInstance ci = (CubeInstance)ctx.getFromEnvironment("__cube-instance");
        Map callProps = (Map)getParam(holder, 5);
        BpelInvocationInfoImpl info = 
                new BpelInvocationInfoImpl(holder.jp.getMethodName(), null, null, null, -1);
        info.setContext(ctx);
        info.setInstance(ci);  
        // The info is bound to the context and instance before the lookup; Map.put replaces any
        // __btm_caller entry already in the map.
        callProps.put("__btm_caller", info.loadLifetimeProp("__btm_caller"));
    }
}
