package com.raldevik.nanoagent.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;
import com.raldevik.nanoagent.dependency.util.CallerDependencyInfo;
import com.raldevik.nanoagent.messaging.core.MessageServiceBase;
import com.raldevik.nanoagent.messaging.core.MessageServiceFactory;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jms.JMSException;
import javax.jms.Message;

import org.hornetq.core.client.impl.ClientMessageImpl;
import org.hornetq.jms.client.HornetQTextMessage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server's send writes its caller into the message and the server's listener reads it back: the test of each
 * server names the handler of each side. The JMS probe is configured alone.
 */
public abstract class JmsCallerPropagation {

    protected static MessageServiceBase service;

    /** The send's handler puts the caller of what comes after it (the send itself) into the message. */
    protected abstract boolean send(CallerDependencyInfo cdi, InvocationInfo info);

    /** The listener's handler reads its caller out of the message. */
    protected abstract CallerDependencyInfo listen(InvocationInfo info);

    @BeforeClass
    public static void jmsProbe() throws Exception {
        File config = File.createTempFile("jms", ".configuration");
        config.deleteOnExit();
        Files.write(config.toPath(), ("<ap:nanoAgentConfigurations xmlns:ap=\"http://namespace.raldevik.com/amf\">"
                + "<ap:nanoAgentConfiguration name=\"JMS\" startupMode=\"ON\"/></ap:nanoAgentConfigurations>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("AP_NANO_CONFIG", config.getPath());
        service = MessageServiceFactory.getService(EndpointGenre.JMS);
    }

    protected static Message message() throws JMSException {
        HornetQTextMessage message = new HornetQTextMessage(new ClientMessageImpl(HornetQTextMessage.TYPE, true, 0,
                System.currentTimeMillis(), (byte) 4, 1024), null);
        message.clearProperties();
        return message;
    }

    protected static CallerDependencyInfo sendOfBilling() {
        CallerDependencyInfo send = new CallerDependencyInfo("interaction-1", "send", "urn:jms", "billingService",
                "urn:jms", "http://localhost:8080/JMS/billing", "RaldeVikObservedMessage", "SOAP", 7L, "client-1",
                EndpointGenre.JMS.getGenreId(), null, null, null, null, service.getAgentConfiguration());
        send.setGenreId(EndpointGenre.JMS.getGenreId());
        return send;
    }

    protected static InvocationInfo invocation(String operation, Message message) {
        InvocationInfo info = new InvocationInfo(operation, new Object[] {message}, new Class[] {Message.class}, null,
                "CLIENT_SERVER");
        info.put("SERVICE_BASE", service);
        return info;
    }

    @Test
    public void listenerHasTheSendAsCaller() throws Exception {
        Message sent = message();
        CallerDependencyInfo send = sendOfBilling();
        assertTrue(send(send, invocation("send", sent)));
        CallerDependencyInfo caller = listen(invocation("onMessage", sent));
        assertEquals("billingService", caller.getServiceName());
        assertEquals(send.getInteractionId(), caller.getInteractionId());
        assertEquals(send.getEndpointLocation(), caller.getEndpointLocation());
    }
}
