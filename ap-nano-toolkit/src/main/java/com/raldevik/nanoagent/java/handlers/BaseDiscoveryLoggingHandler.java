package com.raldevik.nanoagent.java.handlers;

import com.raldevik.nanoagent.bootstrap.handlers.DiscoveryLoggingHandler;
import com.raldevik.nanoagent.handlers.BaseInvocationHandler;
import com.raldevik.nanoagent.messaging.core.LifecycleState;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.nanoagent.utils.ShutdownHook;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

public class BaseDiscoveryLoggingHandler extends BaseInvocationHandler implements
        DiscoveryLoggingHandler {

    /**
     * The protocol-specific messsaging service to which we'll send
     * any messages we trap.
     */
    protected MessageServiceBase service;

    
    /**
     * The single ctor
     * @param epGenre
     * @param serviceGenre
     */
    public BaseDiscoveryLoggingHandler(EndpointGenre epGenre, ServiceGenre serviceGenre) {
        // Must run before init(), which reads the endpoint genre to pick the message service.
        init(epGenre, serviceGenre);

        init();
    }

    /**
     * Do discovery based on specified class of a remote obj
     * @param clsz the class for which discovery is to be done, cannot be null
     */
    public void doDiscovery(Class clsz) {
        doDiscovery(null, clsz, null, null, null, false, this.service, null, null);
    }

    private void init() {
        try {
            MessageServiceFactory factory = MessageServiceFactory.getInstance();
            service = factory.getOrCreateMessageService(epGenre);
            // Only a service still in CREATED state is initialized and registered for shutdown, so
            // a shared service the factory returns again is not initialized or registered a second
            // time.
            if (service.getState() == LifecycleState.CREATED) {
                service.init();
                ShutdownHook.registerService(service);
            }
        }

        catch (Throwable t) {
            // Failures are logged and swallowed, so construction never throws; if the factory call
            // failed, service stays null.
            logThrowable(t);
        }
    }
}
