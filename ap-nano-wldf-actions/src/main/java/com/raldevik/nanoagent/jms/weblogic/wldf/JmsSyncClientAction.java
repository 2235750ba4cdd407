/*
 * Reports synchronous WebLogic JMS and Oracle AQ producer sends and consumer receives as calls on
 * IJmsResource. JmsBaseAction.preProcess first asks needToProcess, which accepts only calls that
 * have a caller and whose target is an exact WebLogic producer or consumer class, or an AQ object
 * when the AQ classes are available. getApTargetMethod and getParams then choose send or receive
 * and its arguments. fetchExtraInfo adds the destination name and, for remote WebLogic
 * connections, the server's host, port and protocol. The static hasAqEnv flag, set once at class
 * load, guards every reference to AQ types.
 */
package com.raldevik.nanoagent.jms.weblogic.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.IJmsResource;
import com.raldevik.nanoagent.jms.weblogic.bootstrap.JmsResourcesCommonInfo;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import oracle.jms.AQjmsConsumer;
import oracle.jms.AQjmsObject;
import oracle.jms.AQjmsProducer;

import weblogic.jms.client.JMSConnection;
import weblogic.jms.common.DestinationImpl;
import weblogic.messaging.dispatcher.DispatcherProxy;
import weblogic.messaging.dispatcher.DispatcherWrapperState;
import weblogic.rmi.spi.Channel;

/*
 * This class represents the JMS injection action for the detection 
 * of the WebLogic specific JMS APIs
 * 
 * Note: We just need to pass the BTMActionState to the super class.
 * The BTMActionState stores the context (intra-action data) 
 * associated with this from BTM.
 */
public class JmsSyncClientAction extends JmsBaseAction implements JmsResourcesCommonInfo
{
    @Override
    public Logger getLogger()
    {
        return LOGGER;
    }

    @Override
    public InvocationHandler getHandler()
    {
        return HANDLER;
    }

    //says whether the Oracle AQ API is available in our environment
    public static boolean hasAqEnv = false;

    /**
     * Sets hasAqEnv once, when the class loads. Catching Throwable also covers the AQ class being
     * absent from the class path, which leaves the flag false and only logs at FINE.
     */
    static
    {
        try
        {
            //can be anything from the AQ api.
            Class.forName( "oracle.jms.AQjmsObject" );
            hasAqEnv = true;
        }
        catch ( Throwable t )
        {
            if ( LOGGER.isLoggable( Level.FINE ) )
            {
                LOGGER.log( Level.FINE,
                        "There is no Oracle AQ environment. The JMS probe will not work for the Oracle AQ service" );
            }
        }
    }

    //Yes, we are always running in Client-Server mode
    @Override
    protected String getDetectionMode()
    {
        return "CLIENT_SERVER";
    }

    @Override
    protected Class getBusinessInterface()
    {
        return IJmsResource.class;
    }

    /** 
     * Determine further if the interception needs to be processed or short circuit
     */
    @Override
    protected boolean needToProcess( LocalHolder holder, BTMActionState state )
    {
        // We need to bail out early here
        if( shortCircuit("JMS_PROBE"))
            return false;
    
        // When the handler reports no caller, the call is skipped and only logged at FINER.
        if( !getHandler().callerExists() )
        {
            getLogger().log( Level.FINER,
                    "The from CDI is null. It could be a container internal call of JMS or the probe context is broken" );
            return false;
        }

        Object runtimeCallee = getThis( holder, state );
        // Class names are compared exactly, so subclasses of the WebLogic producer and consumer
        // are not matched. The AQ instanceof test is evaluated only when hasAqEnv is true, so the
        // AQ type is not touched if it failed to load.
        String runtimeCalleeName = runtimeCallee.getClass().getName();
        // These are WebLogic Producers/Consumers
        if ( "weblogic.jms.client.WLProducerImpl".equals( runtimeCalleeName )
                || "weblogic.jms.client.WLConsumerImpl".equals( runtimeCalleeName )
               // or Oracle AQ producers/consumers
            || (hasAqEnv && (runtimeCallee instanceof AQjmsObject)))
        {
            return true;
        }
        return false;
    }

    @Override
    protected Method getApTargetMethod( LocalHolder holder, BTMActionState state, Object target )
    {
        // Producers map to send; any other accepted target, a consumer, maps to receive.
        if ( MessageProducer.class.isAssignableFrom( target.getClass() ) )
        {
            return JmsResourcesCommonInfo.METHOD_SEND;
        }
        else
        {
            return JmsResourcesCommonInfo.METHOD_RECEIVE;
        }
    }

    @Override
    protected Object[] getParams( LocalHolder holder, BTMActionState state, Object target )
    {
        if ( MessageProducer.class.isAssignableFrom( target.getClass() ) )
        {
            Message msg = getJmsMessage( holder, state );

            // The Weblogic JMS probe pings the queue/topic with its own
            // messages, which are marked by their correlation ID.
            String correlationID = "";
            try
            {
                correlationID = msg.getJMSCorrelationID();
            }
            catch ( JMSException e1 )
            {
                // If it can't determine, just profile anyway.
            }

            // If it is a Weblogic probe message, don't keep track of the
            // message.
            if ( correlationID != null
                    && correlationID.startsWith( "Tester." ) )
            {
                // A null return makes populateInvocationInfo log at FINER and return null, so
                // preProcess reports nothing. For example an ID of Tester.42 is dropped, while
                // Order-42 or a null ID is kept.
                return null;
            }
            return new Object[] { msg };
        }
        else
        {
            // Consumers get an empty array, matching receive's empty parameter list.
            return new Object[] {};
        }
    }

    protected Message getJmsMessage( LocalHolder holder, BTMActionState state )
    {
        // Scans the arguments left to right, so for send(destination, message) the message at
        // index 1 is returned; returns null when no argument is a Message.
        Object[] params = ActionUtils.getParams( holder );
        for ( int i = 0; i < params.length; i++ )
        {
            if ( params[i] instanceof Message )
            {
                return (Message) params[i];
            }
        }
        return null;
    }

    @Override
    protected InvocationInfo fetchExtraInfo( InvocationInfo info, LocalHolder holder,
            BTMActionState state ) throws JMSException
    {
        /*
         * The destination is taken from the first parameter if it is one,
         * otherwise from the producer or consumer itself.
         * 
         * For WebLogic, the remote JVM is found through the delegate of
         * getPhysicalJMSConnection(), which is a DispatcherProxy.
         */
        Object target = getThis( holder, state );
        // AQ calls are always marked local and never get a remote address, port or scheme.
        if ( hasAqEnv && target instanceof AQjmsObject )
        {
            info.put("JMS_CONNECTION_ISLOCAL", Boolean.TRUE);
            Object paramFirst = getParam( holder, state, 0 );
            // For AQ the service name is the destination's toString text, whichever source it
            // comes from.
            if ( paramFirst instanceof Destination )
            {
                Destination dest = (Destination) paramFirst;
                info.serviceName = dest.toString();
            }
            else if ( target instanceof AQjmsProducer )
            {
                AQjmsProducer producer = (AQjmsProducer) target;
                try
                {
                    Destination dest = producer.getDestination();
                    if ( dest != null )
                    {
                        info.serviceName = dest.toString();
                    }
                    else
                    {

                        // A null destination and a failed lookup both report under the same
                        // placeholder name.
                        info.serviceName = "UNKOWN_DESTINATION";
                    }
                }
                catch ( JMSException e )
                {
                    getLogger().log(
                            Level.WARNING,
                            "cannot fetch the AQ destination, the destination is null, or we got an exception: ",
                            e );
                    info.serviceName = "UNKOWN_DESTINATION";
                }
            }
            else if ( target instanceof AQjmsConsumer )
            {
                AQjmsConsumer consumer = (AQjmsConsumer) target;
                Object o = null;
                try
                {
                    // A consumer is tried as a queue first and as a topic only if that throws. A
                    // queue lookup that returns null without throwing does not fall back to the
                    // topic, and a null result gives the placeholder name.
                    o = consumer.getQueue();
                }
                catch ( JMSException e )
                {
                    getLogger().log( Level.FINER, "It is not an AQ Queue" );
                    try
                    {
                        o = consumer.getTopic();
                    }
                    catch ( JMSException ee )
                    {
                        getLogger().log( Level.WARNING,
                                "It is not an AQ Topic or AQ Queue: ", ee );
                    }
                }
                if ( o != null )
                {
                    info.serviceName = o.toString();
                }
                else
                {
                    getLogger()
                            .log( Level.WARNING,
                                    "cannot fetch the AQ destination, the destination is null, or we got an exception" );
                    info.serviceName = "UNKOWN_DESTINATION";
                }
            }
            // An AQ target that is neither a producer nor a consumer and has no Destination
            // argument leaves serviceName unset but still gets the fixed namespaces.
            info.serviceNamespace = "com.raldevik.jms";
            info.operationNamespace = "com.raldevik.jms";
        }
        else
        {
            try
            {
                // getDeclaredMethod only searches the runtime class itself, so the method must be
                // declared there and not inherited; setAccessible lets it be called even when it
                // is not public.
                Method getPhysicalJMSConnection = target.getClass().getDeclaredMethod( "getPhysicalJMSConnection" );
                getPhysicalJMSConnection.setAccessible( true );
                JMSConnection jmsConnection = (JMSConnection) getPhysicalJMSConnection.invoke( target, null );

                // For a remote connection the path runs from the front-end dispatcher to its
                // wrapper state, then to the remote DispatcherProxy and the remote JVM's channel,
                // which supplies the public host name, port and protocol prefix. A delegate of any
                // other type fails its cast and ends in the catch below.
                if ( !jmsConnection.isLocal() )
                {
                    DispatcherWrapperState dws = (DispatcherWrapperState) jmsConnection.getFrontEndDispatcher().getDelegate();
                    // Reach the remote dispatcher:
                    DispatcherProxy dp = (DispatcherProxy) dws.getRemoteDelegate();
                    // Find the remote ip and port.
                    Channel remoteChannel = dp.getRJVM().getRemoteChannel();
                    info.put( "JVMID_ADDR", remoteChannel.getPublicInetAddress().getHostName() );
                    info.put( "JVMID_PORT", remoteChannel.getPublicPort() );
                    info.put( "SCHEME", remoteChannel.getProtocolPrefix() );
                    info.put("JMS_CONNECTION_ISLOCAL", Boolean.FALSE);

                    
                }
                else
                    info.put("JMS_CONNECTION_ISLOCAL", Boolean.TRUE);

                /* The Destination is in the 1st param of the message producer 
                 * or on the object itself */
                DestinationImpl dest = null;
                Object paramFirst = getParam( holder, state, 0 );
                if ( paramFirst instanceof DestinationImpl )
                {
                    dest = (DestinationImpl) paramFirst;
                }
                else
                {
                    // Unlike the lookup above, getMethod also finds a public getDestination
                    // inherited from a superclass.
                    Method getDestination = target.getClass().getMethod( "getDestination" );
                    dest = (DestinationImpl) getDestination.invoke( target, null );
                }
                // The chosen destination, which may be null, is named through this package's
                // JmsUtils.modifyDestinationName.
                info.serviceName = JmsUtils.modifyDestinationName( dest );
                
                //Fixed JMS namespace
                info.serviceNamespace = "com.raldevik.jms";
                info.operationNamespace = "com.raldevik.jms";
            }
            catch ( Exception e )
            {
                getLogger().log( Level.WARNING, "cannot fetch the remote host and port", e );
                // Any failure on this path, from reflection, a cast or a null value, returns null,
                // so preProcess ends up with no invocation info and reports nothing for this call.
                return null;
            }
        }
        return info;
    }

    public InvocationHandler getInvocationHandler()
    {
        // Returns the same handler as getHandler.
        return HANDLER;
    }
}
