/*
 * Around-action for asynchronous JMS delivery that reports the receive to the shared handler as a
 * processOneway call on IJmsOperations. preProcess builds an InvocationInfo from the first
 * argument and the receiving object's class, stores it in state.context, and submits it twice. The
 * first submission uses SERVER mode; the second follows after adding a mark entry and switching to
 * CLIENT_SERVER. postProcess reads the same context back and reports a fault when the call threw,
 * or otherwise a response carrying the return value.
 */
package com.raldevik.nanoagent.jms.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jms.bootstrap.IJmsOperations;
import com.raldevik.nanoagent.jms.bootstrap.JmsAsyncReceiverInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.MessageDrivenBean;
import javax.jms.Message;

public class JmsAsyncReceiver extends Object {
    
    private static final String PROBE_TYPE = "JMS";

    public static class LogMessageCallback extends BTMAroundAction implements JmsAsyncReceiverInfo {

        @Override
        public Logger getLogger() {
            return LOGGER;
        }
        
        protected InvocationInfo populateInvocationInfo(LocalHolder holder,BTMActionState state) {
            // The first argument is cast to Message, so a non-Message first argument throws a
            // ClassCastException, which preProcess catches and logs.
            Message message = (Message)getParam(holder,state,0);
            Class receiverClass = getThis(holder, state).getClass();
            if (receiverClass == null) {
                LOGGER.log(Level.WARNING, "Obtained receiver class as null from RTTI");
                return null;
            }
                        
            InvocationInfo invocationInfo = new InvocationInfo("processOneway", null, null, IJmsOperations.class, "SERVER");
                        
            invocationInfo.put("message", message);
            invocationInfo.put("receiverClassName",receiverClass.getName());

            // A receiver counts as a message-driven bean when it implements MessageDrivenBean or
            // when its canonical name is exactly WebLogic's MDListener class; anything else is
            // false.
            Boolean isMDB = false;
            if (MessageDrivenBean.class.isAssignableFrom(receiverClass)) {
                isMDB = true;
            } else if ("weblogic.ejb.container.internal.MDListener".equals(receiverClass.getCanonicalName())) {
                isMDB = true;
            }
            
            invocationInfo.put("receiverIsMDB", isMDB);
            invocationInfo.put("receiverClass", receiverClass);

            
            // The level check keeps the string building out of the path when FINEST is disabled.
            if (getLogger().isLoggable(Level.FINEST)) {
                getLogger().log(Level.FINEST,"Async receiver class=" + receiverClass.getName());
                getLogger().log(Level.FINEST,"Is MDB=" + isMDB);
            }
            return invocationInfo;
        }
        
        public void preProcess(LocalHolder holder, BTMActionState state) {
            InvocationInfo info = null;
            try {
                info = populateInvocationInfo(holder, state);
                // A null result is stored as null, so postProcess skips reporting; if
                // populateInvocationInfo throws, state.context is left as it was.
                state.context = info;
            } catch (Throwable t) {
                LOGGER.log(Level.WARNING,"Unable To Get The Invocation Info",t);
            }
            if (info == null) {
                LOGGER.log(Level.WARNING,"Invocation Info is Null, Unable To Handle Request");
                return;
            }
            HANDLER.handleRequest(info);
            // The second submission differs from the first only by this mark entry and the
            // CLIENT_SERVER detection mode.
            info.put("mark", new Object());
            info.setDetectionMode("CLIENT_SERVER");
            HANDLER.handleRequest(info);
        }
        
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            // Any exception from the handler is caught and logged at SEVERE here rather than
            // propagated.
            try {
                InvocationInfo info = (InvocationInfo)state.context;
                if (info != null) {
                    Object obj = holder.ret;
                    if (t != null) {
                        //handle any application execptions here
                        HANDLER.handleFault(info, t);
                    } else {
                        //handle any other responses here                    
                        HANDLER.handleResponse(info, obj);
                    }
                }
            } catch (Throwable myT) {
                getLogger().log(Level.SEVERE,"Handle Response or Handle Fault Exception",myT);
            }
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
    }
}
