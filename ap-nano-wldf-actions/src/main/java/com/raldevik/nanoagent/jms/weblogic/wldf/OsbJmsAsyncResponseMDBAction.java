/*
 * Around-action that, before an intercepted call, builds an InvocationInfo for the call's first
 * argument, a JMS Message. The record describes a receive on IJmsResource in CLIENT_SERVER mode
 * and is parked in a per-thread slot. Other code on the same thread reads it back through the
 * static getter while the call runs, and postProcess empties the slot afterward. No handler is
 * called here; the record is only made available.
 */
package com.raldevik.nanoagent.jms.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.IJmsResource;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsResourcesCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;

public class OsbJmsAsyncResponseMDBAction extends BTMAroundAction implements JmsResourcesCommonInfo {
    
    /**
     * Holds one record per thread, set between preProcess and postProcess of that thread's call;
     * get returns null whenever nothing has been set.
     */
    private static ThreadLocal OSB_ASYNC_RESPONSE_INFO = new ThreadLocal();
    
    @Override
    public Logger getLogger() {
        return LOGGER;
    }
    
    public InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
    
    public void preProcess(LocalHolder holder, BTMActionState state) {
        
        Message message =(Message)getParam(holder,state,0);
        
        // Create handler info record for OSB JMS async response
        InvocationInfo invocationInfo = new InvocationInfo(METHOD_RECEIVE.getName(),
                                                           new Object[]{}, 
                                                           METHOD_RECEIVE.getParameterTypes(), 
                                                           IJmsResource.class,
                                                           "CLIENT_SERVER");
        try {
            // The service name is the destination's toString. If reading the destination fails, a
            // fixed placeholder name is used and the failure is logged.
            invocationInfo.serviceName = message.getJMSDestination().toString();
        } catch (JMSException e) {
            invocationInfo.serviceName = "UNKOWN_DESTINATION";
            getLogger().log(Level.WARNING,"Cannot get JMS destination from JMS Message",e);
        }
        
        invocationInfo.put("JMS_CONNECTION_ISLOCAL",Boolean.TRUE);
        
        invocationInfo.serviceNamespace = "com.raldevik.jms";
        invocationInfo.put("OSB_JMS_ASYNC_RESPONSE_MESSAGE", message);
        
        // Temporarily save the handler info record
        OSB_ASYNC_RESPONSE_INFO.set(invocationInfo);
    }
    
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        // Cleanup handler info record
        OSB_ASYNC_RESPONSE_INFO.remove();
    }
    
    // Get the current handler info record
    public static InvocationInfo getOSBAsyncResponseInvocationInfo() {
        return (InvocationInfo)OSB_ASYNC_RESPONSE_INFO.get();
    }
    
}
