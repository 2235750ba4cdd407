/*
 * Abstract base for the JAX-RPC around actions. It supplies BTMAroundAction with the logger and
 * invocation handler from JaxrpcCommonInfo, while subclasses such as JaxrpcInvocation override
 * preProcess and postProcess.
 */
package com.raldevik.nanoagent.jaxrpc.axis.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jaxrpc.axis.bootstrap.JaxrpcCommonInfo;

import java.util.logging.Logger;

/*! 
 *
 * ACTION <JaxrpcAroundAction>
 *
 *   ACTION_TYPE Around
 *
 */

public abstract class JaxrpcAroundAction extends BTMAroundAction implements JaxrpcCommonInfo {
   
    @Override
    public Logger getLogger(){      
        return LOGGER;         
    }
    
    protected InvocationHandler getInvocationHandler(){ 
        return HANDLER; 
    }
}
