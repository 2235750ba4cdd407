/*
 * Adds a monitoring JAX-WS handler to a web service binding's handler chain while the service's
 * tube pipeline is being assembled, with one action for the server side and one for the client
 * side. Each action takes the instrumented tube assembler context, reads its Binding, and picks a
 * handler class by binding type. It loads that class through getMessageHandler and appends the
 * instance to the chain unless a handler of the same class name is already there. All failures are
 * caught and logged, so the instrumented assembly carries on without the handler.
 */
package com.raldevik.nanoagent.jaxws.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.BootstrapUrlClassLoader;
import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMStatelessAction;
import com.raldevik.nanoagent.jaxws.weblogic.bootstrap.WLSMessageHandler;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;
import com.sun.xml.ws.api.pipe.ClientTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.ServerTubeAssemblerContext;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Binding;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.http.HTTPBinding;

public class HandlerInsertionAction {

   /**
    * Shared by both nested actions and by getMessageHandler.
    */
   public static final Logger logger = Trace.getLogger(Trace.FunctionalArea.ACTION, "JAXWS");

    public static class ServerHandler extends BTMStatelessAction {
        public void process(LocalHolder localHolder){
            try{
                logger.log(Level.INFO, "JAXWS probe adding handler in server side");

                // getThis yields the object whose method was instrumented; any other type throws
                // ClassCastException, which the catch below logs.
                final ServerTubeAssemblerContext context=(ServerTubeAssemblerContext)this.getThis(localHolder);
                Binding bnd = context.getEndpoint().getBinding();
                List<Handler> handlerChain = bnd.getHandlerChain();
                WLSMessageHandler nanoIntroHandler=null;

                // Plain HTTP bindings get the logical handler; every other binding gets
                // JaxWsHandler.
                if (bnd instanceof HTTPBinding){
                     nanoIntroHandler = getMessageHandler("com.raldevik.nanoagent.jaxws.weblogic.handlers.JaxWsLogicalHandler");
                }else {
                     nanoIntroHandler = getMessageHandler("com.raldevik.nanoagent.jaxws.weblogic.handlers.JaxWsHandler");
                }
                // A null here means getMessageHandler already logged the load failure, so the
                // chain is left unchanged.
                if (nanoIntroHandler == null) {
                    return;
                }

                if(!handlerChain.isEmpty()){
                    for(Handler currHandler:handlerChain){
                        // Matching by class name also finds a copy of the same handler class
                        // loaded by a different class loader, so repeated assembly of one endpoint
                        // does not stack handlers.
                        if(currHandler.getClass().getName().equals(nanoIntroHandler.getClass().getName())){

                            logger.log(Level.SEVERE, "Found existing handler"
                                    + nanoIntroHandler.getClass().getName());
                            return;
                         }
                    }
                }
                    // JAX-WS Binding.getHandlerChain returns a copy, so the added handler takes
                    // effect only once the list is set back on the binding.
                    handlerChain.add(nanoIntroHandler);
                    bnd.setHandlerChain(handlerChain);

            }catch (Throwable t){
                // Throwable is caught so that no error here can break the container's tube
                // assembly.
                logger.log(Level.SEVERE, "Error happened when adding JAXWS handler in server side: ", t);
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
     * Same steps as ServerHandler, except that the Binding comes straight from the client context
     * and the handler is given the service name before it is inserted.
     */
    public static class ClientHandler extends BTMStatelessAction {
        public void process(LocalHolder localHolder){
            try{
                logger.log(Level.INFO, "JAXWS probe adding handler in client side");

                final ClientTubeAssemblerContext context=(ClientTubeAssemblerContext)this.getThis(localHolder);
                Binding bnd = context.getBinding();
                List<Handler> handlerChain = bnd.getHandlerChain();
                WLSMessageHandler nanoIntroHandler=null;

                if (bnd instanceof HTTPBinding){

                    nanoIntroHandler = getMessageHandler("com.raldevik.nanoagent.jaxws.weblogic.handlers.JaxWsLogicalHandler");
                    // The service name is null when the context carries no service.
                    nanoIntroHandler.setServiceName(context.getService()!=null? context.getService().getServiceName():null);
                }else {

                    nanoIntroHandler = getMessageHandler("com.raldevik.nanoagent.jaxws.weblogic.handlers.JaxWsHandler");
                    nanoIntroHandler.setServiceName(context.getService()!=null? context.getService().getServiceName():null);
                }

                if(!handlerChain.isEmpty()){
                    for(Handler currHandler:handlerChain){
                        if(currHandler.getClass().getName().equals(nanoIntroHandler.getClass().getName())){

                            logger.log(Level.SEVERE, "Found existing handler"
                                    + nanoIntroHandler.getClass().getName());
                            return;
                        }
                    }
                }
                handlerChain.add(nanoIntroHandler);
                bnd.setHandlerChain(handlerChain);

            }catch (Throwable t){
                logger.log(Level.SEVERE, "Error happened when adding JAXWS handler in client side: ", t);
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
     * Loads and initializes the named class through the bootstrap class loader and creates it with
     * its no-argument constructor. A missing class, a constructor failure or a class that is not a
     * WLSMessageHandler is logged and yields null.
     */
    public static WLSMessageHandler getMessageHandler(String handlerClassName){
        try {
            Class cls = Class.forName(handlerClassName,true, BootstrapUrlClassLoader.getInstance());
            return (WLSMessageHandler)cls.newInstance();
        }
        catch(Throwable t) {
            logger.log( Level.SEVERE, "Handler initialization failed. Handler: " + handlerClassName, t );
        }
        return null;
    }
}
