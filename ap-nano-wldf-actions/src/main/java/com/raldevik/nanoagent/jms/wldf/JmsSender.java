/*
 * Around-action for JMS sends that reports each outermost send, after it finishes, as a
 * processOneway request on IJmsOperations in CLIENT mode. preProcess uses the per-thread
 * invokedByNanoagent flag so that only the first send on a thread claims the report, and records
 * that claim in state.context. postProcess of the claiming call builds the request from the sent
 * Message and releases the flag.
 */
package com.raldevik.nanoagent.jms.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jms.bootstrap.IJmsOperations;
import com.raldevik.nanoagent.jms.bootstrap.JmsSenderInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;

/***
 * Instrumentation for Jms Send
 * 
 *
 */
public class JmsSender {
       
    /***
     * Action for Jms Send
     */
    public static class LogMessageSend extends BTMAroundAction implements JmsSenderInfo {
        
        @Override
        public Logger getLogger() {
            return LOGGER;
        }
        
        protected InvocationInfo populateInvocationInfo(LocalHolder holder,BTMActionState state) {
                     
            // The Message is taken from the first argument, or from the second when the first is
            // not a Message, which covers send forms that take a destination first.
            Object obj = getParam(holder,state,0);
            
            if (!(obj instanceof Message)) {
                obj = getParam(holder,state,1);
            }
            
            // If neither argument is a Message, this cast throws, and postProcess catches and logs
            // the exception.
            Message message = (Message)obj;                      
            
            InvocationInfo invocationInfo = new InvocationInfo("processOneway", null, null, IJmsOperations.class, "CLIENT");
                        
            invocationInfo.put("message", message);           
            
            return invocationInfo;
        }
        
        
        public void preProcess(LocalHolder holder, BTMActionState state) {
            // Defaults to not claimed, so a send nested inside another tracked send on the same
            // thread is not reported.
            state.context = Boolean.FALSE;
            Boolean invokedHere = (Boolean)invokedByNanoagent.get();
            if (invokedHere == null  || invokedHere.booleanValue() == false) {
                invokedByNanoagent.set(Boolean.TRUE);
                state.context = Boolean.TRUE;
            }   
        } 
        
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            if (Boolean.TRUE.equals(state.context)) {    
                InvocationInfo info = null;
                try {
                    info = populateInvocationInfo(holder,state);                    
                } catch (Throwable th) {
                    getLogger().log(Level.WARNING,"Unable To Get The Invocation Info", th);
                }            
                if (info == null) {
                    // The flag is released even when no info could be built, so later sends on
                    // this thread can still be reported.
                    invokedByNanoagent.set(Boolean.FALSE);
                    return;
                }
        
                HANDLER.handleRequest(info);
                invokedByNanoagent.set(Boolean.FALSE);
            }
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
        
    }
}
