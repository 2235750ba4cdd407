/*
 * Around-actions that report outgoing SOAP calls and GETs to the invocation handler resolved by
 * class name. A concrete subclass builds an InvocationInfo from the intercepted arguments.
 * preProcess hands that info to handleRequest and parks it in state.context. postProcess takes it
 * back to report either the returned SOAPMessage or the thrown failure.
 */
package com.raldevik.nanoagent.bi.wldf;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.net.URL;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

public class SoapConnectionActions {
    /**
     * Resolved once at class initialization and shared by every action here, together with the
     * logger it supplies.
     */
    private static final InvocationHandler HANDLER = 
                                ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.bi.handlers.SoapConnectionHandler");
    private static Logger LOGGER = HANDLER.getActionLogger();
    
    public static abstract class SoapConnectionBaseAction extends BTMAroundAction {
        @Override
        public Logger getLogger() {
            return LOGGER;
        }

        protected InvocationHandler getInvocationHandler() {
            return HANDLER;
        }
        
        public void preProcess(LocalHolder holder, BTMActionState state) {
            InvocationInfo info = populateInvocationInfo(holder, state);
            HANDLER.handleRequest(info);
            // postProcess reads the info back from state.context, so this store is what ties the
            // request and the response of one call together.
            state.context = info;
        }
        
        protected abstract InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state);
        
        public void postProcess(LocalHolder holder, BTMActionState state, Throwable t) {
            InvocationInfo info = (InvocationInfo)state.context;
            // The return value is cast even when the call failed; on failure only the Throwable is
            // reported.
            SOAPMessage resp = (SOAPMessage)holder.ret;
            if(t == null){
                HANDLER.handleResponse(info, resp);  
            }else{
                HANDLER.handleFault(info, t);
            }
        }
    }
    
    public static class SoapConnectionCallAction extends SoapConnectionBaseAction{
        
        @Override
        protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
            SOAPMessage req =(SOAPMessage)getParam(holder, state, 0);
            Object to = getParam(holder, state, 1);
            String url = null;
            // The target endpoint arrives as either a String or a URL; anything other than a
            // String is cast to URL and turned into its string form.
            if(to instanceof String){
                url = (String)to;
            }else{
                url = ((URL)to).toString();
            }
            // The argument slots are the request message and the endpoint string, with their
            // declared types alongside; the last constructor argument is the string CLIENT.
            InvocationInfo info = new InvocationInfo(null, new Object[]{req, url}, 
                                                     new Class[]{SOAPMessage.class, String.class}, 
                                                     null, "CLIENT");
            info.isOneWay = false;
            return info;
        }
    }
    
    public static class SoapConnectionGetAction extends SoapConnectionBaseAction{
        
        @Override
        protected InvocationInfo populateInvocationInfo(LocalHolder holder, BTMActionState state) {
            Object to = getParam(holder, state, 0);
            String url = null;
            if(to instanceof String){
                url = (String)to;
            }else{
                url = ((URL)to).toString();
            }
            // A GET sends no request message, so slot 0 is null while the two-slot layout and
            // types match those of the call action.
            InvocationInfo info = new InvocationInfo(null, new Object[]{null, url}, 
                                                     new Class[]{SOAPMessage.class, String.class}, 
                                                     null, "CLIENT");
            info.isOneWay = false;
            return info;
        }
    }
   
}
