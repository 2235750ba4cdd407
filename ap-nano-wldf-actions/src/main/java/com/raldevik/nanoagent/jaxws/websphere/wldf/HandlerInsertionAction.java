/*
 * Adds a monitoring JAX-WS handler to the handler lists built by an Axis2-based JAX-WS runtime.
 * Both insertion actions run only after the instrumented call returns, because they edit that
 * call's returned list in place, so the caller receives the added handler. InsertHandlerInBinding
 * reads the protocol from the Binding that the instrumented call runs on.
 * InsertHandlerInHandlerResolver reads it from the PortInfo argument, but acts only while the
 * CFlow flag in cFlowEnabled is true. EnableCFlow sets that flag before the call it wraps and
 * clears it afterwards, so the resolver hook acts only inside that call. Both insertion actions
 * pass their list to AddHandlerToList, which adds at most one handler.
 */
package com.raldevik.nanoagent.jaxws.websphere.wldf;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.raldevik.nanoagent.jaxws.websphere.bootstrap.HandlerInsertionInfo;
import com.raldevik.nanoagent.jaxws.websphere.bootstrap.JaxWsWasHandler;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Binding;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.PortInfo;

import org.apache.axis2.jaxws.message.Protocol;

public class HandlerInsertionAction  {
    public static final Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION, "JAXWS");

    public static class InsertHandlerInBinding extends BTMAroundAction implements HandlerInsertionInfo {

        /**
         * Counts failures of this action. The counter is static, so it is shared by every instance
         * of the action.
         */
        private static int apiErrorCount = 0;

        /**
         * Left empty because the handler list exists only once the instrumented method has
         * returned.
         */
        public void preProcess(LocalHolder localHolder, BTMActionState btmActionState) {

        }

        public void postProcess(LocalHolder localHolder, BTMActionState btmActionState, Throwable throwable) {

            try {
                // The instrumented method's return value is the handler list that is edited in
                // place.
                List handlers = (List) localHolder.ret;
                Binding binding = (Binding) getThis(localHolder, btmActionState);

                // The binding ID decides the protocol, and the protocol decides which handler
                // class AddHandlerToList loads.
                Protocol prot = Protocol.getProtocolForBinding(binding.getBindingID());
                AddHandlerToList(handlers, prot);

                if(logger.isLoggable(Level.FINEST)) {
                    logger.log( Level.FINEST, "JAXWS Protocol = " + prot + " for binding type "
                            + binding.getClass().getName() );
                }
            }
            catch(Throwable t) {
                // Only the first failure goes to stderr with a stack trace. After that, the SEVERE
                // log fires on failures 0, 100, 200 and so on: for example, at count 1 through 99
                // nothing is written, and at 100 one entry is logged.
                if(apiErrorCount == 0) {
                    System.err.println(
                            "HandlerInsertionAspect:insertHandlerInBinding:Failed to insert aspect pointcut due to unexpected error "
                                    + t.getMessage() );
                    t.printStackTrace();
                }
                if(apiErrorCount % 100 == 0) {
                    logger.log( Level.SEVERE,
                            "Failed to insert aspect pointcut due to unexpected error " + t.getMessage(), t );
                }
                apiErrorCount++;
            }
        }

        @Override
        public Logger getLogger() {
            return logger;
        }

        @Override
        protected InvocationHandler getInvocationHandler() {
            return null;
        }
    }

    public static class InsertHandlerInHandlerResolver extends BTMAroundAction implements HandlerInsertionInfo {
        /**
         * Failure counter kept apart from the one in InsertHandlerInBinding, with the same
         * throttling rules.
         */
        private static int apiErrorCount = 0;

        public void preProcess(LocalHolder localHolder, BTMActionState btmActionState) {

        }

        public void postProcess(LocalHolder localHolder, BTMActionState btmActionState, Throwable throwable) {
            // The flag is read outside the try block; insertion happens only while EnableCFlow's
            // wrapped call is running.
            boolean isCFlowEnabled = ( (CFlow)cFlowEnabled.get() ).enabled;

            if(logger.isLoggable( Level.FINEST )) {
                logger.log( Level.FINEST, "isCFlowEnabled = " + isCFlowEnabled );
            }

            if(isCFlowEnabled) {
                try {
                    List handlers=(List)localHolder.ret;
                    // The first argument of the instrumented resolver method supplies the port's
                    // binding ID.
                    PortInfo portInfo=(PortInfo)getParam(localHolder,btmActionState,0);

                    Protocol prot = Protocol.getProtocolForBinding( portInfo.getBindingID());
                    AddHandlerToList( handlers, prot );

                    if(logger.isLoggable( Level.FINEST)) {
                        logger.log( Level.FINEST, "JAXWS Protocol = " + prot + " for "
                                + portInfo.getServiceName() );
                    }
                }
                catch(Throwable t) {
                    // Throttled the same way as in InsertHandlerInBinding: the first failure goes
                    // to stderr, then failures 0, 100, 200 and so on are logged.
                    if(apiErrorCount == 0) {
                        System.err
                                .println( "HandlerInsertionAspect:insertHandlerInBinding:Failed to insert aspect pointcut due to unexpected error "
                                        + t.getMessage() );
                        t.printStackTrace();
                    }
                    if(apiErrorCount % 100 == 0) {
                        logger.log( Level.SEVERE,
                                "Failed to insert aspect pointcut due to unexpected error " + t.getMessage(),
                                t );
                    }
                    apiErrorCount++;
                }
            }
        }

        @Override
        public Logger getLogger() {
            return logger;
        }

        @Override
        protected InvocationHandler getInvocationHandler() {
            return null;
        }
    }

    /**
     * Brackets a call with the flag that InsertHandlerInHandlerResolver checks. It sets the flag
     * on entry and clears it on exit, so it has no error handling of its own.
     */
    public static class EnableCFlow extends BTMAroundAction implements HandlerInsertionInfo {

        @Override
        public Logger getLogger() {
            return logger;
        }

        public void preProcess(LocalHolder holder, BTMActionState btmActionState)
        {
            ((CFlow)cFlowEnabled.get()).enabled = Boolean.valueOf(true);
        }

        public void postProcess(LocalHolder holder, BTMActionState btmActionState, Throwable throwable)
        {
            ((CFlow)cFlowEnabled.get()).enabled = Boolean.valueOf(false);
        }
        @Override
        protected InvocationHandler getInvocationHandler() {
            return null;
        }
    }

    /**
     * Edits the given list in place. A null list is ignored, and a handler is added only when the
     * list holds no JaxWsWasHandler yet.
     */
    private static void AddHandlerToList(List handlers, Protocol proto) {
        // no handler is added for an unknown protocol
        if(proto == Protocol.unknown) {
            return;
        }
        if(handlers != null) {
            boolean handlerExists = false;
            Iterator iter = handlers.iterator();
            while(iter.hasNext()) {
                Handler elem = (Handler) iter.next();
                // Any JaxWsWasHandler already in the list counts as inserted, so repeated calls on
                // the same list add nothing more.
                if(elem instanceof JaxWsWasHandler) {
                    handlerExists = true;
                    break;
                }
            }

            if(!handlerExists) {
                String handlerName = null;
                try {
                    // REST gets the logical handler, and SOAP and any other known protocol get
                    // JaxWsHandler.
                    if(proto == Protocol.rest) {
                        handlerName = "com.raldevik.nanoagent.jaxws.websphere.handlers.JaxWsLogicalHandler";
                    }
                    else {
                        handlerName = "com.raldevik.nanoagent.jaxws.websphere.handlers.JaxWsHandler";
                    }
                    Class cls = Class.forName( handlerName, true,
                            BootstrapUrlClassLoader.getInstance() );
                    // If loading or creating the class fails, the error is logged and the list
                    // stays as it was.
                    handlers.add(cls.newInstance());
                }
                catch(Throwable t) {
                    logger.log( Level.SEVERE, "Handler initialization failed. Handler: " + handlerName, t );
                }
            }
        }
    }
}
