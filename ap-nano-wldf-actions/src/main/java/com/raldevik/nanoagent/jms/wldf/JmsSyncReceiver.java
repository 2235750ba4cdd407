/*
 * Around-action for synchronous JMS receives that reports each outermost receive returning a
 * message as a processOneway request on IJmsOperations in CLIENT mode. preProcess claims the
 * per-thread invokedByNanoagent flag when no enclosing receive holds it, and records the claim in
 * state.context. postProcess acts for the claiming call only: it attaches the returned Message,
 * submits the request, then releases the flag.
 */
package com.raldevik.nanoagent.jms.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jms.bootstrap.IJmsOperations;
import com.raldevik.nanoagent.jms.bootstrap.JmsSyncReceiverInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;

public class JmsSyncReceiver extends Object {
    
    public static class LogMessageReceive extends BTMAroundAction implements  JmsSyncReceiverInfo {
               
        @Override
        public Logger getLogger() {
            return LOGGER;
        }
        
        protected InvocationInfo populateInvocationInfo(LocalHolder holder,BTMActionState state) {
            // The record carries no message yet; postProcess adds it from the return value.
            InvocationInfo invocationInfo = new InvocationInfo("processOneway", null, null, IJmsOperations.class, "CLIENT");            
            return invocationInfo;
        }
        
        public void preProcess(LocalHolder holder, BTMActionState state) {
            state.context = Boolean.FALSE;
            Boolean invokedHere = (Boolean)invokedByNanoagent.get();
            if (invokedHere == null || invokedHere.booleanValue()==false) {
                invokedByNanoagent.set(Boolean.TRUE);
                state.context = Boolean.TRUE;
            }
                    
        } 
        
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            
            Object retval = holder.ret; 
            // A null return, such as a receive that timed out, is not reported but still releases
            // the flag below.
            if (retval != null) {
                if (Boolean.TRUE.equals(state.context)) {
                        
                    InvocationInfo info = null;
                    try {
                        info = populateInvocationInfo(holder,state);
                    } catch (Throwable th) {
                        getLogger().log(Level.WARNING,"Populate Invocation Info throws exception",th);
                    }        
                    if (info == null) {
                        getLogger().log(Level.WARNING,"Unable To Get The Invocation Info");
                        return;
                    }

                    // The message comes from the return value rather than the arguments, because a
                    // receive supplies it only on completion.
                    Message message = (Message)retval;
                    info.put("message", message);
                    HANDLER.handleRequest(info);                    
                }
            }
           
            // Only the call that claimed the flag resets it, so a nested receive leaves the outer
            // claim intact.
            if (Boolean.TRUE.equals(state.context)) {
                invokedByNanoagent.set(Boolean.FALSE);
            }
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
        
    }
}
