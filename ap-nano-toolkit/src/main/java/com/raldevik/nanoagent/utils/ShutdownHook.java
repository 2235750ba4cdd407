package com.raldevik.nanoagent.utils;

import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class represents the shutdown hook that is executed when the vm is
 * stopped. Services register themself in order to get shutdown at the exit time.
 * This hook shutdown all the registered services
 */
public class ShutdownHook extends Thread {
    private static boolean _apDoNotTranslate;

    /* *
     * This add the shutdown hook thread to the JVM.
     */
    static {
        Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    }

    private static String CLASS_NAME = "com.raldevik.nanoagent.utils.ShutdownHook";
    protected static final Logger logger = APLogManager.getLogger(CLASS_NAME);

    /* *
     * The messages for logging or throwing excpetions
     */
   protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;
    
    /**
     * The list of services under control of this hook
     */
    private static Set services = new HashSet();

    /**
     * Is on the process of shutting down 
     */
    private static volatile boolean _isShuttingDown = false;

    
    /**
     * It is responsible for register a service to be shutdown at exit time
     *
     * @param service the Service to be registered
     */
    public static synchronized void registerService(MessageServiceBase service) {
        if (services != null) {
            logger.fine(errors.getTextStrict("sh-register-shutdown-service",
                                             new Object[]{
                                                 service.getAgentConfiguration()
                                                     .getName()}));
            // The contains test relies on the service's equals, so a service that is already
            // registered is added only once.
            if (!services.contains(service)) {
                services.add(service);
            }
        }
    }

    /**
     * It is responsible for unregister a service of this hook
     *
     * @param service the Service to be unregistered
     */
    public static synchronized void unregisterService(MessageServiceBase service) {
        if (services != null) {
            logger.fine(errors.getTextStrict("sh-unregister-shutdown-service",
                                             new Object[]{
                                                 service.getAgentConfiguration()
                                                     .getName()}));
     
            if (services.contains(service)) {
                services.remove(service);
            }
        }
    }
    
    
    /**
     * Returns true if the agent is shutting down;
     * 
     * @return 
     */
    public static boolean isShuttingDown(){
        return _isShuttingDown;
        
    }

    /**
     * The method called by VM when it is about to shutdown
     */
    public void run() {
        if (services != null) {
            // The flag is set before any service is stopped, so services can check isShuttingDown
            // during their own shutdown.
            _isShuttingDown = true;

            logger.info("Shutting down observer runtime");
                  
            // The iterator is taken before the field is cleared, so shutdown still walks every
            // registered service while new registrations are ignored.
            Iterator iterator;
            synchronized (ShutdownHook.class) {
                if (services == null) {
                    return;
                }
                iterator = new HashSet(services).iterator();
                // A second run finds null here and does nothing.
                services = null;
            }
            MessageServiceBase service;
            while (iterator.hasNext()) {
                service = (MessageServiceBase) iterator.next();
                // Written to stdout as well as the log, since logging may already be shut down at
                // exit.
                System.out.println(errors.getTextStrict("sh-do-shutdown-service",
                                                 new Object[]{
                                                     service.getAgentConfiguration()
                                                         .getName()}));
                logger.fine(errors.getTextStrict("sh-do-shutdown-service",
                                                 new Object[]{
                                                     service.getAgentConfiguration()
                                                         .getName()}));

                service.shutdown();
            }
        }

    }
}
