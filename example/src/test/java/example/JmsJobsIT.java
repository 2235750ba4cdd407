package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.raldevik.msglog.MessageLogEntry;

/** The jms jobs started as a user starts them, and the entries their sends, receives and listeners leave. */
public class JmsJobsIT extends JobRunner {

    /** The entries of the service in the message log, in order. */
    private List<MessageLogEntry> entries(String service) throws Exception {
        List<MessageLogEntry> found = new ArrayList<MessageLogEntry>();
        for (Object entry : messageLog()) {
            if (service.equals(((MessageLogEntry) entry).getProps().get("ap:serviceName"))) {
                found.add((MessageLogEntry) entry);
            }
        }
        return found;
    }

    private Map<?, ?> props(String service, String operation) throws Exception {
        for (MessageLogEntry entry : entries(service)) {
            if (operation.equals(entry.getProps().get("ap:operationName"))) {
                return entry.getProps();
            }
        }
        throw new AssertionError("no " + operation + " of " + service);
    }

    @Test
    public void jmsJobReportsTheSendTheReceiveAndTheListenerOneWay() throws Exception {
        String out = run(null, null, "jms", "orders", "<order>apple</order>");
        assertTrue(out, out.contains("listener: order apple"));
        List<String> modes = new ArrayList<String>();
        for (MessageLogEntry entry : entries("ordersService")) {
            assertEquals("ONEWAY", entry.getType());
            assertTrue(new String(entry.getData(), StandardCharsets.UTF_8).contains("<![CDATA[<order>apple</order>]]>"));
            modes.add((String) entry.getProps().get("ap:detectionMode"));
        }
        assertEquals("[client, client, server, clientServer]", modes.toString());
        Map<?, ?> send = entries("ordersService").get(0).getProps();
        assertEquals("apjms://jms-server/rawName=orders", send.get("ap:requestURL"));
        assertEquals("JmsService", send.get("ap:callerServiceName"));
        Map<?, ?> listener = entries("ordersService").get(3).getProps();
        assertEquals("apjms://localhost:8080/rawName=JmsListenerService", listener.get("ap:requestURL"));
    }

    @Test
    public void jmsJobReportsATemporaryQueueUnderOneService() throws Exception {
        String out = run(null, null, "jms", "JMS_TQ1", "<order>apple</order>");
        assertEquals(4, entries("TemporaryQueuesService").size());
        assertFalse(out, out.contains("JMS_TQ1Service"));
    }

    @Test
    public void jmsJobCountsAListenerThatThrowsAsAFaultOfTheListener() throws Exception {
        String out = run(new File("jms-measurements.configuration").getAbsolutePath(), null, "wait", "2", "jms", "invoices",
                "<invoice>77");
        assertTrue(out, out.contains("listener failed: not an XML document"));
        String listener = null;
        for (Object entry : messageLog()) {
            for (Object value : ((MessageLogEntry) entry).getProps().values()) {
                if (value.toString().startsWith("apjms://localhost:8080/rawName=JmsListenerService|")
                        && "INBOUND_MEASUREMENT".equals(((MessageLogEntry) entry).getType())) {
                    listener = value.toString();
                }
            }
        }
        // fault code -1, one fault, no success
        assertTrue(listener, listener.endsWith("|-1|1|0|0|0"));
    }

    /** Runs a server's job and checks its send and the listener that has the send as caller. */
    private String sendAndListen(String job, String queue, String text, String heard) throws Exception {
        String out = run(null, null, job, queue, text);
        assertTrue(out, out.contains("listener: " + heard));
        assertEquals("http://localhost:8080/JMS/" + queue, props(queue + "Service", "send").get("ap:requestURL"));
        assertEquals(queue + "Service", props("JmsListenerService", "onMessage").get("ap:callerServiceName"));
        return out;
    }

    @Test
    public void wlsJmsJobReportsTheProducerTheConsumerAndTheListenerWithTheSendAsCaller() throws Exception {
        String out = sendAndListen("wls-jms", "billing", "<bill>7</bill>", "bill 7");
        assertEquals("clientServer", props("billingService", "receive").get("ap:detectionMode"));
        assertTrue(out, out.contains("<receiveReturn>&lt;ns1:message&gt;&lt;![CDATA[&lt;bill&gt;7&lt;/bill&gt;]]&gt;"));
    }

    @Test
    public void wlsJmsWavetopRelaysTheSendersCallerToTheListenersJavaCall() throws Exception {
        String out = run(null, null, "wls-jms", "billing", "<bill>7</bill>", "wavetop");
        assertTrue(out, out.contains("listener: bill 7"));
        assertTrue(entries("billingService").isEmpty());
        Map<?, ?> listener = props("JmsListenerService", "onMessage");
        assertEquals("JmsService", listener.get("ap:callerServiceName"));
        assertEquals(props("JmsService", "post").get("ap:interactionId"), listener.get("ap:clientIntId"));
    }

    @Test
    public void wlsJmsPollHidesTheReceiveMadeInThePoller() throws Exception {
        String out = run(null, null, "wls-jms", "billing", "<bill>7</bill>", "poll");
        assertTrue(out, out.contains("listener: bill 7"));
        assertEquals(1, entries("billingService").size());
        assertEquals("send", entries("billingService").get(0).getProps().get("ap:operationName"));
        assertEquals("billingService", props("JmsListenerService", "onMessage").get("ap:callerServiceName"));
    }

    @Test
    public void wlsJmsJobReportsAListenerThatThrowsAsFault() throws Exception {
        String out = run(null, null, "wls-jms", "billing", "<bill>7");
        assertTrue(out, out.contains("listener failed: not an XML document"));
        assertTrue(out, out.contains("<faultstring>not an XML document: XML document structures must start and end"));
    }

    @Test
    public void jbossJmsJobReportsTheSendAndTheListenerWithTheSendAsCaller() throws Exception {
        sendAndListen("jboss-jms", "stock", "<item>pear</item>", "item pear");
    }
}
