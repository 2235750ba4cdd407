package com.raldevik.nanoagent.jms.jboss.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsCommonInfo;

import java.util.logging.Logger;

/**
 * JBoss JMS resources handler's shared constants
 */
public interface JmsResourcesCommonInfo extends JmsCommonInfo
{
    /** handler **/
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jms.jboss.handlers.JmsResourcesHandler");

    /**
     * The parent WebLogic JmsCommonInfo has no JMS_DESTINATION_NAME, and this key differs from
     * jms.bootstrap's "destinationName".
     */
    public static final Logger LOGGER = HANDLER.getActionLogger();

    // props
    /** Adhoc flag to replace JMSDestination when calling actionContext **/
    public static final String JMS_DESTINATION_NAME = "JMS_DESTINATION_NAME";

}
