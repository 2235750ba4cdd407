/*
 * Gives the listener handler its property keys, a handler resolved by class name when the
 * interface initializes, and that handler's logger. The inherited keys come from the weblogic
 * package's JmsCommonInfo, not the JmsCommonInfo in the same-named bootstrap package.
 */
package com.raldevik.nanoagent.jms.jboss.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsCommonInfo;

import java.util.logging.Logger;

/**
 * JMS MessageListener handler's shared info.
 */
public interface JmsMessageListenerCommonInfo extends JmsCommonInfo
{
    /** adhoc property name when calling invocation context **/
    public static final String MESSAGE_LISTENER_CLASS = "MESSAGE_LISTENER_CLASS";

    public static final String IS_QUEUE = "IS_QUEUE";

    /**
     * The interface name is kept as a plain string, so nothing here loads that type.
     */
    public static final String MESSAGE_LISENER_INTERFACE_NAME = "com.raldevik.jms.IJmsMessageListener";

    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.jms.jboss.handlers.JmsMessageListenerHandler");

    public static final Logger LOGGER = HANDLER.getActionLogger();
}
