/*
 * Around-action that, before an intercepted call, finds the JMS Message among its arguments and
 * submits it to the shared handler as a request. preProcess builds an InvocationInfo that carries
 * the message and whether the intercepted object is a MessageListener, then stores it in
 * state.context. postProcess reads that same context back and reports a response only when a
 * record is there.
 */
package com.raldevik.nanoagent.jms.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsTransportCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;

public class JmsWavetopAction extends BTMAroundAction implements JmsTransportCommonInfo {
    
    @Override
    public Logger getLogger() {
        return LOGGER;
    }
    
    public InvocationHandler getInvocationHandler() {
        return HANDLER;
    }
    
    public InvocationHandler getHandler()    {
        return HANDLER;
    }
    
    public void preProcess(LocalHolder holder, BTMActionState state) {
                
        Message msg = getJmsMessage(holder,state);
        
        // With no message, nothing is submitted and state.context is not written here.
        if (msg == null) {
            getLogger().log(Level.WARNING, "Cannot get the JMS Message. The CDI cannot be passed on to later service");
            return;
        }

        InvocationInfo info = new InvocationInfo(null, null, null, null, null);

        info.put("JMS_MESSAGE", msg);
        
        Object target = getThis(holder, state);
        
        if (target instanceof MessageListener) {
            info.put("IS_MDB", Boolean.TRUE);
        } else {
            info.put("IS_MDB", Boolean.FALSE);
        }
        
        // The request is submitted before the record is stored, so state.context only receives it
        // once handleRequest has returned.
        HANDLER.handleRequest(info);
        
        state.context = info;
    }
    
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {        
        
        InvocationInfo info = (InvocationInfo)state.context;
        if (info != null) {
            HANDLER.handleResponse(info, null);
        }
    }
    
    
    protected Message getJmsMessage(LocalHolder holder,BTMActionState state) {
        // Try to extract the JMS message sent to the client.  The first
        // parameter to the MessageListener methods will be a JMS Message.
        Object[] params = ActionUtils.getParams(holder);
        // Scans every argument and returns the first one that is a Message, so with several
        // Messages only the first counts; returns null when none is found.
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Message) {
                return (Message)params[i];
            }
        }
        return null;
    }
    
}
