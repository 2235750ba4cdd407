package com.raldevik.nanoagent.jms.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * JMS Sender Handler contract.
 */
public interface JmsSenderInfo extends JmsCommonInfo
{

    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jms.handlers.JmsSenderHandler");

    /**
     * Set from HANDLER, so it must stay declared after it. The invokedByNanoagent flag below holds
     * a separate value per thread.
     */
    public static final Logger LOGGER = HANDLER.getActionLogger();

    /** is it invoked by nanoagent instead of user application? */
    public static final ThreadLocal invokedByNanoagent = new ThreadLocal();
}
