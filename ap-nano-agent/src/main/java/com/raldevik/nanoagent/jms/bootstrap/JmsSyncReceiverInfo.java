package com.raldevik.nanoagent.jms.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.util.logging.Logger;

/**
 * JMS Sync Receiver handler's shared info.
 */
public interface JmsSyncReceiverInfo extends JmsCommonInfo
{
    public static final InvocationHandler HANDLER = ObserverImplAcquirer
            .getInvocationHandler("com.raldevik.nanoagent.jms.handlers.JmsSyncReceiveHandler");

    /**
     * Declared after HANDLER because it reads it. The invokedByNanoagent flag below is per thread
     * and reads null until that thread sets it.
     */
    public static final Logger LOGGER = HANDLER.getActionLogger();

    /** is it invoked by nanoagent instead of user application? */
    public static final ThreadLocal invokedByNanoagent = new ThreadLocal();
}
