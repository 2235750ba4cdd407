/*
 * Reports synchronous HornetQ producer sends and consumer receives to the invocation handler as
 * calls on IJmsResource. JmsBaseAction.preProcess drives the flow: getApTargetMethod picks send
 * for a MessageProducer and receive otherwise, and getParams supplies the matching argument array.
 * fetchExtraInfo then adds connection locality, the remote address and port, and a service name
 * taken from the destination. The HornetQ session and the consumer's destination sit in private
 * fields, so getMember reads them reflectively by walking the class hierarchy.
 */
package com.raldevik.nanoagent.jms.jboss.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jms.jboss.bootstrap.JmsResourcesCommonInfo;
import com.raldevik.nanoagent.jms.weblogic.wldf.JmsBaseAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import org.hornetq.core.client.impl.DelegatingSession;
import org.hornetq.jms.client.HornetQDestination;
import org.hornetq.jms.client.HornetQMessageConsumer;
import org.hornetq.jms.client.HornetQMessageProducer;

public class JmsSyncClientAction extends JmsBaseAction implements JmsResourcesCommonInfo, IJmsResourcesCommonInfo
{

    public Logger getLogger()
    {
        return LOGGER;
    }

    public InvocationHandler getHandler()
    {
        return HANDLER;
    }

    protected InvocationInfo fetchExtraInfo(InvocationInfo info, LocalHolder holder, BTMActionState state)
    {
        Object target = getThis(holder, state);
        try
        {
            // The session comes from the intercepted object's private clientSession field; a null
            // session is treated as a local connection.
            DelegatingSession ds = (DelegatingSession) getMember(target, "clientSession");
            if (ds != null)
            {
                String address = ds.getConnection().getRemoteAddress();
                // An address starting with invm marks an in-VM connection, so no host or port is
                // recorded for it.
                if ( address.startsWith( "invm" ))
                {
                    info.put( "JMS_CONNECTION_ISLOCAL", true ); 
                }
                else
                {
                    int colon = address.lastIndexOf(':');
                    String addr[] = { address.substring(0, colon), address.substring(colon + 1) };
                    if (addr[0].charAt(0) == '/')
                    {
                        info.put("JVMID_ADDR", addr[0].substring(1));
                    }
                    else
                    {
                        int slash = addr[0].indexOf('/');
                        info.put( "JVMID_ADDR", addr[0].substring( 0, slash ) );
                    }
                    info.put("JVMID_PORT", Integer.parseInt(addr[1]));
                    info.put("SCHEME", "apjms");
                    info.put( "JMS_CONNECTION_ISLOCAL", false ); 
                }
            }
            else
                info.put( "JMS_CONNECTION_ISLOCAL", true );
        }
        catch (Exception e)
        {
            // Failures only print the stack trace, so the destination lookup below still runs and
            // the info keeps whatever keys were already put.
            e.printStackTrace();
        }
        HornetQDestination destination = null;
        try
        {
            // Try to grab the destination from the first parameter 
            // or the message producer or message consumer.
            Object paramFirst = getParam( holder, state, 0 );
            // A destination passed as the first argument, as in send(destination, message), takes
            // priority over the one bound to the producer or consumer.
            if ( paramFirst instanceof HornetQDestination )
            {
                destination = (HornetQDestination) paramFirst;
            }
            else if ( target instanceof HornetQMessageProducer )
            {
                destination = (HornetQDestination) ((HornetQMessageProducer)target).getDestination();
            }
            else if ( target instanceof HornetQMessageConsumer )
            {
                // The consumer's destination is read from its private destination field.
                destination = (HornetQDestination) getMember( target, "destination" );
            }
            else
                destination = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A null destination, for example when every lookup above failed, is reported as unknown
        // by JmsUtils.
        info.serviceName = JmsUtils.modifyDestinationName( destination );
        info.serviceNamespace = "com.raldevik.jms";
        info.operationNamespace = "com.raldevik.jms";
        return info;
    }

    protected String getDetectionMode()
    {
        return "CLIENT_SERVER";
    }

    protected Class getBusinessInterface()
    {
        return IJmsResource.class;
    }

    protected Method getApTargetMethod(LocalHolder holder, BTMActionState state, Object target)
    {
        // Any target that is not a producer, in practice a consumer, maps to receive.
        if ( MessageProducer.class.isAssignableFrom( target.getClass() ))
        {
            return IJmsResourcesCommonInfo.METHOD_SEND;
        }
        else
        {
            return IJmsResourcesCommonInfo.METHOD_RECEIVE;
        }
    }

    protected Object[] getParams(LocalHolder holder, BTMActionState state, Object target)
    {
        // A producer reports the sent message as the single send argument, while a consumer gets
        // an empty array to match receive's empty parameter list.
        if ( MessageProducer.class.isAssignableFrom( target.getClass() ))
        {
            Message msg = getJmsMessage( holder, state );
            String correlationID = "";
            try
            {
                correlationID = msg.getJMSCorrelationID();
            }
            catch ( JMSException e1 )
            {
                // If it can't determine, just profile anyway.
            }
            
            // A correlation ID such as Tester.42 makes this return null, and
            // JmsBaseAction.populateInvocationInfo then drops the call unreported; an ID that
            // cannot be read stays empty, and a null ID is kept, so both calls are still reported.
            if ( correlationID != null && correlationID.startsWith( "Tester." ))
                return null;
            return new Object[]{ msg };
        }
        else
        {
            return new Object[]{};
        }
    }
    
    protected Message getJmsMessage(LocalHolder holder, BTMActionState state)
    {
        // Returns the first Message among the intercepted arguments, scanning left to right, or
        // null when no argument is a Message.
        Object[] params = ActionUtils.getParams(holder);
        for (int i = 0; i < params.length; i++)
        {
            if ( params[i] instanceof Message)
            {
                return (Message) params[i];
            }
        }
        return null;
    }
    
    protected static Object getMember( Object obj, String memberName ) throws IllegalAccessException
    {
        Object ret = null;
        Field field = null;
        Class clazz = obj.getClass();
        String className = clazz.getName();
        // Looks for a declared field of that name in the runtime class and then in each
        // superclass, so a field in a subclass hides one of the same name higher up. Returns null
        // if none is found before java.lang.Object, and also when the field itself holds null.
        while ( ! className.equals( "java.lang.Object" ))
        {
            try
            {
                field = clazz.getDeclaredField(memberName);
                
                if(!field.isAccessible())
                    field.setAccessible( true );
                
                ret = field.get(obj);
                break;
            }
            catch ( NoSuchFieldException nsf )
            {
                clazz = clazz.getSuperclass();
                className = clazz.getName();
            }
        }
        return ret;
    }

    public InvocationHandler getInvocationHandler()
    {
        // Returns the same handler as getHandler.
        return HANDLER;
    }
}
