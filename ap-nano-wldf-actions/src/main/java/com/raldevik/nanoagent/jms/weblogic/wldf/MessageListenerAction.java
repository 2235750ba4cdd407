/*
 * Around-action for JMS message-listener calls that reports each delivery as an onMessage call on
 * the IJmsMessageListener interface in CLIENT_SERVER mode. needToProcess guards against nested
 * processing with an exclusion mark, which postProcess clears before handing off to the base
 * class. fetchExtraInfo fills the service name and namespace from the listener's class, then adds
 * queue and locality flags read from the message's destination.
 */
package com.raldevik.nanoagent.jms.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.IJmsMessageListener;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsMessageListenerCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import oracle.jms.AQjmsDestination;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;
import weblogic.jms.common.DestinationImpl;

public class MessageListenerAction extends JmsBaseAction implements JmsMessageListenerCommonInfo {
    /**
     * Key shared by needToProcess and postProcess: the mark placed in one is removed in the other
     * for the same call.
     */
    private static final String MESSAGELISTENER_MARK_KEY = "MESSAGELISTENER_MARK_KEY";
    
    @Override
    protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }
    
    @Override
    protected Class getBusinessInterface() {
        return IJmsMessageListener.class;
    }
    
    @Override
    protected boolean needToProcess(LocalHolder holder, BTMActionState state) {
        
        // When shortCircuit reports this key, the call is not processed and no further mark is
        // placed.
        if (shortCircuit(MESSAGELISTENER_MARK_KEY)) {
            return false;
        }
        
        markExclusion(MESSAGELISTENER_MARK_KEY);
        
        return true;
    }
    
    @Override
    protected Method getApTargetMethod(LocalHolder holder, BTMActionState state, Object target) {
        return METHOD_ONMESSAGE;
    }
    
    @Override
    protected Object[] getParams(LocalHolder holder, BTMActionState state, Object target) {
        Object[] param = ActionUtils.getParams(holder);
        return param;
    }
    
    @Override
    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder holder, BTMActionState state) {
        Object target = getThis(holder, state);
        
        Class implClass = null;
        
        // When the target implements WLEnterpriseBean, names are taken from its superclass instead
        // of the target's own class.
        if (WLEnterpriseBean.class.isAssignableFrom(target.getClass())) {
            implClass = target.getClass().getSuperclass();
        } else {
            implClass = target.getClass();
        }
        
        info.serviceName = implClass.getSimpleName();
        
        // A class with no package gets an empty namespace rather than null, and operationNamespace
        // copies whichever value results.
        if (implClass.getPackage() != null) {
            info.serviceNamespace = implClass.getPackage().getName();
        } else {
            info.serviceNamespace = "";
        }
        
        info.operationNamespace = info.serviceNamespace;
        
        try {
            // Assumes the first argument is the Message. A JMSException from reading the
            // destination is only logged, which leaves IS_QUEUE and JMS_CONNECTION_ISLOCAL unset.
            Destination dest = ((Message)ActionUtils.getParams(holder)[0]).getJMSDestination();
            if (dest instanceof DestinationImpl) {
                DestinationImpl destinationImpl = (DestinationImpl)dest;
                // put the IsQueue flag in the properties hash
                info.put("IS_QUEUE", destinationImpl.isQueue());
                // A destination without a connection is recorded as local.
                if (null != destinationImpl.getConnection()) {
                    info.put("JMS_CONNECTION_ISLOCAL",destinationImpl.getConnection().isLocal());
                } else {
                    info.put("JMS_CONNECTION_ISLOCAL", Boolean.TRUE);
                }
            } else if (dest instanceof AQjmsDestination) {
                AQjmsDestination aqJmsDestination = (AQjmsDestination)dest;
                // An AQ destination with a queue name counts as a queue; otherwise it is recorded
                // as not a queue.
                if (aqJmsDestination.getQueueName() != null) {
                    info.put("IS_QUEUE", Boolean.TRUE);
                } else {
                    info.put("IS_QUEUE", Boolean.FALSE);
                }
                // AQ destinations are always treated as local
                info.put("JMS_CONNECTION_ISLOCAL", Boolean.TRUE);
            }
        } catch (JMSException e) {
            getLogger().log(Level.WARNING, "Cannot get the JMS Destination from the JMS message", e);
        }
        
        return info;
    }
    
    @Override
    public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
        // The mark is cleared before the base class runs its own post-processing.
        unmarkExclusion(MESSAGELISTENER_MARK_KEY);
        super.postProcess(holder, state, t);
    }
     
    @Override
    public Logger getLogger() {
        return LOGGER;
    }
    
    @Override
    public InvocationHandler getHandler() {
        return HANDLER;
    }
    
    public InvocationHandler getInvocationHandler() {
        return HANDLER;
    }

}
