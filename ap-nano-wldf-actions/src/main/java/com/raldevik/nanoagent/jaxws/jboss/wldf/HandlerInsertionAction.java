/*
 * Inserts an agent JAX-WS handler into CXF handler chains after server creation and after client
 * proxy creation. Both handlers are loaded once, through BootstrapUrlClassLoader, into static
 * fields that stay null if loading fails. Each postProcess reads the private handlerChain and
 * endpoint fields of the CXF binding through getMember and appends the handler to the live list.
 * When the chain started empty, it also has the endpoint add its handler interceptors.
 */
package com.raldevik.nanoagent.jaxws.jboss.wldf;

import com.raldevik.jaxws.jboss.handlers.JBossJaxwsHandler;
import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMAroundAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.handler.Handler;

import org.apache.cxf.jaxws.JaxWsClientProxy;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.jaxws.binding.AbstractBindingImpl;
import org.apache.cxf.jaxws.support.JaxWsEndpointImpl;

public class HandlerInsertionAction {

    public static final Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION, "JAXWS");

    /**
     * This and CLIENT_HANDLER are null when their class cannot be loaded or instantiated, and the
     * actions then skip the append.
     */
    public static final JBossJaxwsHandler SERVER_HANDLER = getMessageHandler("com.raldevik.jaxws.jboss.handlers.JBossJaxwsEndpointHandler");

    public static final JBossJaxwsHandler CLIENT_HANDLER = getMessageHandler("com.raldevik.jaxws.jboss.handlers.JBossJaxwsCallSideHandler");

    public static class ServerAction extends BTMAroundAction {

        public Logger getLogger() {
            return logger;
        }

        /**
         * Nothing happens before the call; the chain is changed only after it.
         */
        public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {

        }

        /**
         * The value from getThis must be a JaxWsServerFactoryBean whose server endpoint is a
         * JaxWsEndpointImpl, or the casts throw ClassCastException.
         */
        public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
            JaxWsServerFactoryBean jwsfb = (JaxWsServerFactoryBean) getThis(holder, diagnosticActionState);
            AbstractBindingImpl binding = (AbstractBindingImpl) ((JaxWsEndpointImpl)jwsfb.getServer().getEndpoint()).getJaxwsBinding();
            List<Handler> handlerChain = binding.getHandlerChain();
            try {
                // the internal handler chain field is modified directly rather than the copy returned by getHandlerChain()
                if (handlerChain == null || handlerChain.isEmpty()) {
                    handlerChain = (List<Handler>)getMember(binding, "handlerChain");
                    if (handlerChain != null && SERVER_HANDLER != null) {
                        handlerChain.add(SERVER_HANDLER);
                    }
                    JaxWsEndpointImpl endpoint = (JaxWsEndpointImpl)getMember(binding, "endpoint");
                    if (endpoint != null) {
                        endpoint.addHandlerInterceptors();
                    }
                } else {
                    handlerChain = (List<Handler>)getMember(binding, "handlerChain");
                    if (handlerChain != null && SERVER_HANDLER != null) {
                        handlerChain.add(SERVER_HANDLER);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ClientAction extends BTMAroundAction {

        public Logger getLogger() {
            return logger;
        }

        public void preProcess(LocalHolder holder, BTMActionState diagnosticsActionState) {

        }

        /**
         * Same steps as ServerAction, for the proxy passed as the first parameter, using its
         * binding and CLIENT_HANDLER.
         */
        public void postProcess(LocalHolder holder, BTMActionState diagnosticActionState, Throwable t) {
            JaxWsClientProxy cp = (JaxWsClientProxy) getParam(holder, diagnosticActionState, 0);
            AbstractBindingImpl binding = (AbstractBindingImpl) cp.getBinding();
            List<Handler> handlerChain = binding.getHandlerChain();
            try {
                if (handlerChain == null || handlerChain.isEmpty()) {
                    handlerChain = (List<Handler>)getMember(binding, "handlerChain");
                    if (handlerChain != null && CLIENT_HANDLER != null) {
                        handlerChain.add(CLIENT_HANDLER);
                    }
                    JaxWsEndpointImpl endpoint = (JaxWsEndpointImpl)getMember(binding, "endpoint");
                    if (endpoint != null) {
                        endpoint.addHandlerInterceptors();
                    }
                } else {
                    handlerChain = (List<Handler>)getMember(binding, "handlerChain");
                    if (handlerChain != null && CLIENT_HANDLER != null) {
                        handlerChain.add(CLIENT_HANDLER);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads and initializes the class by name through the bootstrap loader and calls its
     * no-argument constructor; any Throwable, linkage errors included, is logged as SEVERE and
     * yields null.
     */
    public static JBossJaxwsHandler getMessageHandler(String handlerClassName) {
        try {
            Class<JBossJaxwsHandler> clazz = (Class<JBossJaxwsHandler>)Class.forName(handlerClassName, true,
                    BootstrapUrlClassLoader.getInstance());
            return clazz.newInstance();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Handler initialization failed. Handler: " + handlerClassName, t);
            return null;
        }
    }

    // reads a declared field by reflection, searching up the class hierarchy
    protected static Object getMember(Object obj, String memberName) throws IllegalAccessException {
        // Starts from the runtime class, so a subclass field hides a same-named one higher up; the
        // first declared match wins.
        Class<?> clazz = obj.getClass();
        String className = clazz.getName();
        while (!(className).equals("java.lang.Object"))
        {
            try {
                Field field = clazz.getDeclaredField(memberName);
                // Making the field accessible lets private fields such as handlerChain be read.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object value = field.get(obj);
                return value;
            } catch (NoSuchFieldException nsf) {
                clazz = clazz.getSuperclass();
                className = clazz.getName();
            }
        }
        // Reached when no class below Object declares the name; a found field holding null also
        // gives null, so callers cannot tell the two apart.
        return null;
    }
}
