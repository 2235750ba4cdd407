/*
 * Supplies the listener handler with property keys, the reflected onMessage method, a handler
 * resolved by class name when the interface initializes, and that handler's logger.
 */
package com.raldevik.nanoagent.jms.weblogic.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * JMS MessageListener handler's shared info.
 */
public interface JmsMessageListenerCommonInfo extends JmsCommonInfo
{
    /** adhoc property name when calling invocation context **/
    public static final String MESSAGE_LISTENER_CLASS = "MESSAGE_LISTENER_CLASS";

    /**
     * IJmsMessageListener declares only onMessage and extends nothing, so index 0 is always that
     * method.
     */
    public static final Method METHOD_ONMESSAGE = IJmsMessageListener.class.getMethods()[0];

    public static final String IS_QUEUE = "IS_QUEUE";

    public static final String MESSAGE_LISENER_INTERFACE_NAME = "com.raldevik.jms.IJmsMessageListener";

    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.jms.weblogic.handlers.JmsMessageListenerHandler");

    /**
     * This value is taken from HANDLER, so it is declared after it.
     */
    public static final Logger LOGGER = HANDLER.getActionLogger();
}
