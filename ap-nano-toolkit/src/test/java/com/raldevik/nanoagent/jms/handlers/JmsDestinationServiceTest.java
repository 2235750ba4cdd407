package com.raldevik.nanoagent.jms.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.jms.bootstrap.IJmsOperations;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import org.hornetq.jms.client.HornetQQueue;
import org.hornetq.jms.client.HornetQTopic;
import org.junit.Test;

/** How a generic send names its service and endpoint after the message's destination. */
public class JmsDestinationServiceTest {

    private static InvocationInfo sendTo(final Destination destination) throws JMSException {
        Message message = (Message) Proxy.newProxyInstance(Message.class.getClassLoader(), new Class[] {Message.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return destination;
                    }
                });
        InvocationInfo info = new InvocationInfo("processOneway", null, null, IJmsOperations.class, "CLIENT");
        info.put("message", message);
        assertTrue(new JmsSenderHandler().processJmsDestination(info));
        return info;
    }

    @Test
    public void queueNamesTheServiceAndTheEndpointWithItsSpacesEncoded() throws Exception {
        InvocationInfo info = sendTo(new HornetQQueue("new orders"));
        assertEquals("new ordersService", info.serviceName);
        assertEquals("neworders", info.serviceNamespace);
        assertEquals("apjms://jms-server/rawName=new%20orders", info.get("requestPath"));
    }

    @Test
    public void temporaryDestinationsShareOneServiceOfTheirKind() throws Exception {
        assertEquals("TemporaryQueuesService", sendTo(new HornetQQueue("JMS_TQ1")).serviceName);
        assertEquals("TemporaryTopicsService", sendTo(new HornetQTopic("JMS_TT1")).serviceName);
    }
}
