/*
 * Holds the async-receive handler and its action logger. The handler is looked up by class name
 * when the interface initializes.
 */
package com.raldevik.nanoagent.jms.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * JMS MessageListener handler's shared info.
 */
public interface JmsAsyncReceiverInfo extends JmsCommonInfo
{
    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.jms.handlers.JmsAsyncReceiveHandler");

    /**
     * This value is read from HANDLER, so it stays declared after it.
     */
    public static final Logger LOGGER = HANDLER.getActionLogger();
}
