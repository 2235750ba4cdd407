/*
 * Reports message-driven bean deliveries in JBoss with HornetQ as calls to
 * IJmsMessageListener.onMessage. JmsBaseAction.preProcess builds the invocation from
 * getApTargetMethod and getParams. fetchExtraInfo then names the service after the bean class and
 * records whether the destination is a queue and whether the sending connection is local. The
 * container, the bean class and the message's session are reached through private fields, which
 * getMember reads by reflection.
 */
package com.raldevik.nanoagent.jms.jboss.wldf;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationHandler;
import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.bootstrap.wldfsupport.ActionUtils;
import com.raldevik.nanoagent.bootstrap.wldfsupport.BTMActionState;
import com.raldevik.nanoagent.jms.jboss.bootstrap.JmsMessageListenerCommonInfo;
import com.raldevik.nanoagent.jms.weblogic.wldf.JmsBaseAction;
import com.oracle.btm.repackaged.instrumentor.instrumentation.LocalHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;

import org.hornetq.core.client.impl.DelegatingSession;
import org.hornetq.jms.client.HornetQDestination;
import org.jboss.ejb3.EJBContainer;
import org.jboss.ejb3.mdb.inflow.MessageInflowLocalProxy;

/*
 * This class represents the MessageDrivenBean injection action for the detection 
 * of the JBoss (HornetQ) specific JMS APIs
 * 
 * Note: We just need to pass the BTMActionState to the super class.
 * The BTMActionState stores the context (intra-action data) 
 * associated with this from BTM.
 */
public class MessageListenerAction extends JmsBaseAction implements IJmsMessageListenerCommonInfo, JmsMessageListenerCommonInfo
{

    public Logger getLogger()
    {
        return LOGGER;
    }

    public InvocationHandler getHandler()
    {
        return HANDLER;
    }

    /**
     * Gets the class information from the invocation object
     */
    protected InvocationInfo fetchExtraInfo( InvocationInfo info, LocalHolder holder, BTMActionState state)
    {
        Object target = getThis(holder, state);   
        Class implClass = null;
        if( target instanceof Proxy)
        {
            // A proxied target is resolved through its invocation handler, cast to
            // MessageInflowLocalProxy. Its private container field gives the bean class, and
            // finding a container also marks the call as local.
            MessageInflowLocalProxy proxy = (MessageInflowLocalProxy) Proxy.getInvocationHandler( target );
            try
            {
                // Resolve the bean class through the EJB container behind the proxy
                EJBContainer ejbContainer = (EJBContainer) getMember( proxy, "container" );
                if( ejbContainer != null )
                {
                    implClass = ejbContainer.getBeanClass();
                    // calling interposed bean instance locally
                    info.put("JMS_CONNECTION_ISLOCAL", true);
                }
            }
            catch(IllegalAccessException unexpected)
            {}
            // When no container is found, the name falls back to the handler's class, not the
            // target's.
            if( implClass == null )
                implClass = proxy.getClass();
        }
        else
        {
            implClass = target.getClass();
        }            
        // For a bean class com.example.OrderBean this gives service name OrderBean and namespace
        // com.example, and the operation namespace reuses that namespace.
        info.serviceName = implClass.getSimpleName();
        info.serviceNamespace = implClass.getPackage().getName();
        info.operationNamespace = info.serviceNamespace;
        
        //Set the IS_QUEUE property
        Message msg = (Message)getParam(holder, state, 0);
        try
        {
            if ( msg != null )
            {
                HornetQDestination dest = (HornetQDestination) msg.getJMSDestination();
                info.put("IS_QUEUE", dest.isQueue());
            }
        }
        catch(JMSException e)
        {
            getLogger().log(Level.WARNING, "Cannot get the JMS Destination from the JMS message", e);
        }
        
        try
        {
                // This check runs after the container check, so a message session whose remote
                // address does not start with invm overrides the earlier local flag with false.
                // Any failure here is only logged.
                DelegatingSession cs = ( DelegatingSession) getMember( msg, "session" );
                if( cs != null )
                {
                    String addr = cs.getConnection().getRemoteAddress();
                    if ( ! addr.startsWith( "invm" ) )
                    {
                        // remote client that we can see
                        info.put("JMS_CONNECTION_ISLOCAL", false);
                    }
                    else
                        info.put("JMS_CONNECTION_ISLOCAL", true);
                }
        }
        catch(Exception e)
        {
            getLogger().log(Level.WARNING, "Cannot check the JMS Connection islocal from the JMS message", e);
        }
        return info;
    }
    
    //Yes, we are always running in Client-Server mode
    protected String getDetectionMode()
    {
        return "CLIENT_SERVER";
    }


    //Business interface for the MDB
    protected Class getBusinessInterface()
    {
        return IJmsMessageListener.class;
    }

    protected Method getApTargetMethod( LocalHolder holder, BTMActionState state, Object target )
    {
        // Every interception maps to onMessage, the single method of the business interface.
        return IJmsMessageListenerCommonInfo.METHOD_ONMESSAGE;
    }
    
    protected Object[] getParams( LocalHolder holder, BTMActionState state, Object target)
    {     
        //The single param of the MessageListener.onMessage 
        Object[] param = ActionUtils.getParams( holder );
        
        return param;
    }
    
    protected static Object getMember( Object obj, String memberName ) throws IllegalAccessException
    {
        Object ret = null;
        Field field = null;
        Class clazz = obj.getClass();
        String className = clazz.getName();
        // Uses the same hierarchy walk as the client action: it takes the first declared field of
        // that name from the runtime class upward, or null if there is none.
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
