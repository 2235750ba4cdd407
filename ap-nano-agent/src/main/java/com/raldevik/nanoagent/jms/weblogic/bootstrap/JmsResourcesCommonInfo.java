package com.raldevik.nanoagent.jms.weblogic.bootstrap;

import com.raldevik.nanoagent.bootstrap.ObserverImplAcquirer;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * WLS JMS resources handler's shared constants
 */
public interface JmsResourcesCommonInfo extends JmsCommonInfo
{
    /** handler **/
    public static final InvocationHandler HANDLER = ObserverImplAcquirer.getInvocationHandler("com.raldevik.nanoagent.jms.weblogic.handlers.JmsResourcesHandler");

    public static final Logger LOGGER = HANDLER.getActionLogger();

    // props
    /** Adhoc flag to replace JMSDestination when calling actionContext **/
    public static final String JMS_DESTINATION_NAME = "JMS_DESTINATION_NAME";
    /** unknown JMSdestination**/
    public static final String UNKOWN_DESTINATION = "UNKOWN_DESTINATION";

    /** Adhoc flag: is this AQ destination? */
    public static final String IS_AQ = "IS_AQ";

    /**
     * getMethods returns IJmsResource's two methods in no set order, so each constant takes the
     * one whose name it bears.
     */
    public static final Method METHOD_SEND = IJmsResource.class.getMethods()["send".equals(IJmsResource.class.getMethods()[0].getName()) ? 0 : 1];

    public static final Method METHOD_RECEIVE = IJmsResource.class.getMethods()["send".equals(IJmsResource.class.getMethods()[0].getName()) ? 1 : 0];

    /**
     * Matched as a class name string, so no WebLogic class has to be loadable for this interface
     * to initialize.
     */
    public static final String WLS_JMS_PRODUCERIMPL = "weblogic.jms.client.WLProducerImpl";

    public static final String WLS_JMS_CONSUMERIMPL = "weblogic.jms.client.WLConsumerImpl";
}
