package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The process jobs as a user starts them, and the entries they print. */
public class BwJobsIT extends JobRunner {

    private static void contains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text, text.contains(part));
        }
    }

    /** The first printed entry (exchange, one-way or discovery) with that value of the key. */
    private static String entry(String out, String key, String value) {
        String text = "Key :: " + key + " Value :: " + value + "\n";
        for (String entry : out.split("Entry type = ")) {
            if (entry.contains(text)) {
                return entry;
            }
        }
        throw new AssertionError("no entry with " + text + " in " + out);
    }

    private static String value(String entry, String key) {
        Matcher matcher = Pattern.compile("Key :: " + key + " Value :: (\\S+)").matcher(entry);
        assertTrue(entry, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void timerJobReportsItsProcessServedFromTimerToEnd() throws Exception {
        String out = run(null, null, "bw", "timer", "Shop/Orders", "<OrderBatch><item>apple</item></OrderBatch>");
        contains(entry(out, "ap:entryType", "ENDPOINT_DISCOVERY"), "<wsdl:operation name=\"onTimer\"",
                "location=\"http://localhost:8080/BW_TIMER/Shop_Orders\"");
        contains(entry(out, "ap:entryType", "EXCHANGE"), "Key :: ap:serviceName Value :: Shop_Orders", "ap:detectionMode: server",
                "<timerPath>/bw/Shop/Orders.process/Timer</timerPath><now>", "<e:onTimerResponse", "<item>apple</item>");
        contains(out, "finished 1-Orders.process");
    }

    @Test
    public void processWithoutEndIsClosedAsFaultWhenItsInstanceFinishes() throws Exception {
        String out = run(null, null, "bw", "timer", "Shop/Orders", "<OrderBatch/>", "--no-end");
        contains(entry(out, "ap:entryType", "EXCHANGE"), "ap:responseStatus: -1",
                "soap:Method.InvocationFault</faultcode><faultstring></faultstring>");
    }

    @Test
    public void calledProcessIsReportedForItsCallerAndItsFailureAsFault() throws Exception {
        String out = run(null, null, "bw", "call", "Shop/Orders", "/Pricing.process", "<price><item>apple</item></price>",
                "<price>3</price>");
        String call = entry(out, "ap:serviceName", "Shop_Pricing");
        contains(call, "ap:detectionMode: clientServer", "Key :: ap:operationName Value :: process", "<price>3</price>");
        assertEquals(value(entry(out, "ap:serviceName", "Shop_Orders"), "ap:interactionId"), value(call, "ap:clientIntId"));
        out = run(null, null, "bw", "call", "Shop/Orders", "/Pricing.process", "<price/>", "<price/>", "--fail", "no price");
        contains(entry(out, "ap:serviceName", "Shop_Pricing"), "<faultstring>no price</faultstring>");
        contains(entry(out, "ap:serviceName", "Shop_Orders"), "<faultstring></faultstring>");
    }

    @Test
    public void httpJobReportsTheReceivedRequestTheSendAndTheWait() throws Exception {
        String out = run(null, null, "bw", "http", "PUT", "/orders?item=apple", "<order>apple</order>", "<reply>ok</reply>");
        String served = entry(out, "ap:requestURL", "http://localhost:9090/orders");
        contains(served, "<QueryString>item=apple</QueryString>", "<e:processResponse", "<reply>ok</reply>",
                "Key :: ap:method Value :: PUT");
        String interaction = value(served, "ap:interactionId");
        String send = entry(out, "ap:operationName", "PUT");
        contains(send, "ap:detectionMode: client", "Key :: ap:requestURL Value :: http://localhost:9191/stock",
                "Key :: ap:method Value :: PUT");
        assertEquals(interaction, value(send, "ap:clientIntId"));
        assertEquals(interaction, value(entry(out, "ap:operationName", "signalProcess"), "ap:clientIntId"));
    }

    @Test
    public void sendOutsideAnObservedProcessIsSkipped() throws Exception {
        String out = run(null, null, "bw", "http", "POST", "/orders", "<order/>", "<reply/>", "--send-only");
        assertFalse(out, out.contains("Entry type = EXCHANGE"));
        contains(new String(Files.readAllBytes(err.toPath())), "client mode but no from CDI - skipping invocation");
    }

    @Test
    public void soapJobReportsTheServedOperationAndItsCallAndAFaultReply() throws Exception {
        String out = run(null, null, "bw", "soap", "OrderService", "urn:shop", "placeOrder", "<order>apple</order>",
                "<confirmation>42</confirmation>");
        String served = entry(out, "ap:serviceName", "OrderService");
        contains(served, "Key :: ap:operationName Value :: placeOrder",
                "Key :: ap:requestURL Value :: http://localhost:9090/OrderService",
                "<e:placeOrder xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:e=\"urn:shop\"><order>apple</order>",
                "<e:placeOrderResponse");
        String call = entry(out, "ap:serviceName", "StockService");
        contains(call, "ap:detectionMode: client", "Key :: ap:operationName Value :: reserve");
        assertEquals(value(served, "ap:interactionId"), value(call, "ap:clientIntId"));
        out = run(null, null, "bw", "soap", "OrderService", "urn:shop", "placeOrder", "<order>apple</order>",
                "<stock>none</stock>", "--service", "--fault");
        contains(entry(out, "ap:serviceName", "OrderService"), "ap:responseStatus: -1",
                "<faultstring>reserve failed</faultstring>", "<stock>none</stock>");
    }

    @Test
    public void fileJobLinksTheWriteToThePollerThatSeesIt() throws Exception {
        File file = new File(tmp.newFolder("in"), "order.txt");
        String folder = file.getParent().replace('/', '_');
        String out = run(null, null, "bw", "file", file.getPath(), "apple");
        String write = entry(out, "ap:operationName", "create");
        contains(write, "Key :: ap:serviceName Value :: " + folder, "ap:detectionMode: clientServer");
        assertEquals(value(entry(out, "ap:serviceName", "Shop_Writer"), "ap:interactionId"), value(write, "ap:clientIntId"));
        String poll = entry(out, "ap:operationName", "onCreate");
        contains(poll, "Key :: ap:requestURL Value :: http://localhost:8080/BW_FILE_POLLER/" + folder);
        assertEquals(value(write, "ap:interactionId"), value(poll, "ap:clientIntId"));
        assertEquals(value(poll, "ap:interactionId"), value(entry(out, "ap:operationName", "signalModify"), "ap:clientIntId"));
        out = run(null, null, "bw", "file", file.getPath(), "apple", "--poll-only");
        String unlinked = entry(out, "ap:operationName", "onCreate");
        contains(unlinked, "Key :: ap:detectionMode Value :: server");
        assertFalse(unlinked, unlinked.contains("ap:clientIntId"));
    }

    @Test
    public void jmsJobReportsTheSendAndTheReceiptOneWay() throws Exception {
        String out = run(null, null, "bw", "jms", "tcp://localhost:7222", "orders", "<order>apple</order>");
        String send = entry(out, "ap:detectionMode", "client");
        contains(send, "ONEWAY", "Key :: ap:serviceName Value :: orders",
                "Key :: ap:requestURL Value :: jms://localhost:7222/orders",
                "xmlns:e=\"urn:com.raldevik.servicegenres:BW_JMS:orders\"><order>apple</order></e:processOneway>");
        contains(entry(out, "raldevikObservedMessageHeader:JMSMessageID", "ID:orders.1"), "ONEWAY",
                "Key :: ap:detectionMode Value :: server", "Key :: ap:operationName Value :: processOneway");
        out = run(null, null, "bw", "jms", "tcp://localhost:7222", "orders", "<order/>", "--no-headers");
        assertFalse(out, out.contains("JMSMessageID"));
    }
}
