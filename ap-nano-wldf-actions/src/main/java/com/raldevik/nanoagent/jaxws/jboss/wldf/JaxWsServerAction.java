/*
 * Runs the agent's endpoint handler around processing of one-way SOAP messages in CXF. The handler
 * is loaded once through BootstrapUrlClassLoader. preProcess passes handleMessage a context
 * wrapping the first parameter as a SoapMessage, and postProcess passes close a fresh context over
 * the same message.
 */
package com.raldevik.nanoagent.jaxws.jboss.wldf;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.jaxws.handler.soap.SOAPMessageContextImpl;

public class JaxWsServerAction {

    public static final Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION, "JAXWS");

    public static Handler SERVER_HANDLER = getMessageHandler("com.raldevik.jaxws.jboss.handlers.JBossJaxwsEndpointHandler");


    public static class ServerAction extends BTMAroundAction {

        public Logger getLogger() {
            return logger;
        }

        public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {
            Object message = getParam(holder, diagnosticsActionState, 0);
            SoapMessage requestMessage = (SoapMessage)message;
            // Only one-way exchanges are handled here; other exchanges pass through untouched, and
            // the same test in postProcess means close is called for the same exchanges.
            if (requestMessage.getExchange().isOneWay()) {
                MessageContext messageContext = new SOAPMessageContextImpl(requestMessage);
                SERVER_HANDLER.handleMessage(messageContext);
            }
        }

        public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
            Object message = getParam(holder, diagnosticActionState, 0);
            SoapMessage requestMessage = (SoapMessage)message;
            if (requestMessage.getExchange().isOneWay()) {
                MessageContext messageContext = new SOAPMessageContextImpl(requestMessage);
                SERVER_HANDLER.close(messageContext);
            }
        }
    }

    /**
     * On any Throwable while loading or instantiating, the failure is logged as SEVERE and null is
     * returned, which leaves SERVER_HANDLER null.
     */
    public static Handler getMessageHandler(String handlerClassName) {
        try {
            Class<Handler> clazz = (Class<Handler>)Class.forName(handlerClassName, true,
                    BootstrapUrlClassLoader.getInstance());
            return clazz.newInstance();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Handler initialization failed. Handler: " + handlerClassName, t);
            return null;
        }
    }
}
