package com.raldevik.nanoagent.jms.weblogic.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * JmsTransport hooks common info.
 */
public interface JmsTransportCommonInfo extends JmsCommonInfo
{
    /** Adhoc flag: is the receiver an MDB? **/
    public static final String IS_MDB = "IS_MDB";

    /** adhoc property name when calling invocation context **/
    public static final String JMS_MESSAGE = "JMS_MESSAGE";

    /**
     * Declared before LOGGER, which is initialized from this handler.
     */
    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.jms.weblogic.handlers.JmsWavetopHandler");

    // logger
    public static final Logger LOGGER = HANDLER.getActionLogger();
}
