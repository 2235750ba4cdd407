package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The SOA fabric's jobs on the composite Shop, started with example/run under the agent. */
public class SoaJobsIT extends JobRunner {

    private static final String GENRE = "Key :: ap:serviceGenre Value :: urn:com.raldevik.servicegenres:";

    private static void contains(String out, String... texts) {
        for (String text : texts) {
            assertTrue(out, out.contains(text));
        }
    }

    private static String value(String out, String key) {
        Matcher m = Pattern.compile("Key :: ap:" + key + " Value :: (\\S+)").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @Test
    public void webServiceRequestIsAnExchangeWithItsEnvelopesAndWsdl() throws Exception {
        String out = run(null, null, "soa-ws", "Shop", "OrderService", "<order>apple</order>", "<ok>42</ok>");
        contains(out, "reply: ok", "Entry type = EXCHANGE", GENRE + "SOA_WS",
                "Key :: ap:serviceName Value :: OrderService", "Key :: ap:operationName Value :: order",
                "<soapenv:Body><order>apple</order></soapenv:Body>", "<soapenv:Body><ok>42</ok></soapenv:Body>",
                "<wsdl:portType name=\"OrderServicePortType\">");
    }

    @Test
    public void webServiceFaultIsReportedAsFault() throws Exception {
        String out = run(null, null, "soa-ws", "Shop", "OrderService", "<order>apple</order>", "fault:no stock");
        contains(out, "fault: no stock", "ap:responseStatus: -1", "<faultstring>no stock</faultstring>");
    }

    @Test
    public void addressingCallbackIsAOneWayRequestOfTheReferenceCallback() throws Exception {
        String out = run(null, null, "soa-wsa-callback", "Shop", "Credit", "Proc", "onResult", "<r/>");
        contains(out, "Entry type = ONEWAY", GENRE + "SOA_WSA", "Key :: ap:serviceName Value :: Credit_CALLBACK",
                "Key :: ap:operationName Value :: onResult");
    }

    @Test
    public void directCallIsAnExchangeOfNormalizedMessages() throws Exception {
        String out = run(null, null, "soa-direct", "Shop", "OrderService", "order", "<o/>", "<ok/>");
        contains(out, GENRE + "SOA_DIRECT",
                "Key :: ap:requestURL Value :: http://localhost:8080/SOA_DIRECT/default/Shop!1.0/OrderService",
                "Key :: ap:serviceNamespace Value :: urn:shop_BTM_GENERATED", "<o/>", "<ok/>");
    }

    @Test
    public void adapterMessageIsReportedOnceForItsTwoCalls() throws Exception {
        String out = run(null, null, "soa-jca", "Shop", "OrderQueue", "receive", "<o/>");
        contains(out, "Entry type = ONEWAY", GENRE + "SOA_JCA", "Key :: ap:serviceName Value :: OrderQueue");
        assertEquals(out, out.indexOf("Entry type = ONEWAY"), out.lastIndexOf("Entry type = ONEWAY"));
    }

    @Test
    public void callbackIsNamedAfterTheServiceItCallsBack() throws Exception {
        String out = run(null, null, "soa-callback", "direct", "Shop", "OrderService", "onResult", "<r/>");
        contains(out, "Entry type = ONEWAY", GENRE + "SOA_DIRECT",
                "Key :: ap:serviceName Value :: OrderService_CALLBACK");
    }

    @Test
    public void referenceCallWithoutCallerIsServed() throws Exception {
        String out = run(null, null, "soa-ref", "wsa", "Shop", "Credit", "check", "<c/>", "<ok/>");
        contains(out, "Entry type = EXCHANGE", GENRE + "SOA_WSA", "Key :: ap:serviceName Value :: Credit",
                "Key :: ap:detectionMode Value :: server");
    }

    @Test
    public void outboundCallIsTheClientOfTheEntryThatMakesIt() throws Exception {
        String out = run(null, null, "soa-out", "wsa", "Shop", "OrderService", "<o/>", "http://h:9090/credit",
                "<check/>", "<ok/>");
        // the client's exchange ends first, inside the entry's
        int first = out.indexOf("Entry type = EXCHANGE");
        int second = out.indexOf("Entry type = EXCHANGE", first + 1);
        String client = out.substring(first, second);
        String server = out.substring(second);
        assertTrue(out, client.contains("Key :: ap:requestURL Value :: http://h:9090/credit"));
        assertTrue(out, client.contains("Key :: ap:detectionMode Value :: client"));
        assertEquals(value(server, "interactionId"), value(client, "clientIntId"));
        assertFalse(out, out.contains("Entry type = ONEWAY"));
    }

    @Test
    public void outboundCallWithJrfDispatchInsideIsReportedOnce() throws Exception {
        String out = run(null, null, "soa-out", "wsa", "Shop", "OrderService", "<o/>",
                "http://localhost:8080/shop/ShopService", "<price><item>apple</item><count>3</count></price>", "<ok/>", "jrf");
        contains(out, "reply: ok", GENRE + "SOA_WSA", GENRE + "JRF");
        // the SOA_WSA client; the JRF client inside it is excluded
        String client = "Key :: ap:detectionMode Value :: client";
        assertEquals(out, out.indexOf(client), out.lastIndexOf(client));
        int at = out.indexOf(client);
        assertEquals(out, out.lastIndexOf(GENRE, at), out.lastIndexOf(GENRE + "SOA_WSA", at));
        // the price service's fault is the SOA_WSA client's fault
        out = run(null, null, "soa-out", "wsa", "Shop", "OrderService", "<o/>",
                "http://localhost:8080/shop/ShopService", "<price><item>grape</item><count>-2</count></price>", "<ok/>", "jrf");
        at = out.indexOf(client);
        contains(out.substring(out.lastIndexOf("Entry type = ", at), at), GENRE + "SOA_WSA",
                "<faultstring>negative count -2 of grape</faultstring>");
        contains(out, "<faultcode>soapenv:Server</faultcode><faultstring>negative count -2 of grape",
                "fault: negative count -2 of grape");
    }

    @Test
    public void engineOnAnotherThreadCarriesTheCallerOfTheDirectEntry() throws Exception {
        String out = run(null, null, "soa-engine", "bpel", "Shop", "OrderProcess", "process", "<o/>", "<ok/>", "direct");
        contains(out, "reply: ok", GENRE + "SOA_BPEL", "Key :: ap:detectionMode Value :: clientServer");
        assertEquals(value(out.substring(out.indexOf(GENRE + "SOA_DIRECT")), "interactionId"), value(out, "clientIntId"));
    }

    @Test
    public void engineCallIsNamedAfterTheComponentAndItsService() throws Exception {
        String out = run(null, null, "soa-engine", "bpel", "Shop", "OrderProcess", "process", "<o/>", "<ok/>");
        contains(out, "reply: ok", "Entry type = EXCHANGE", GENRE + "SOA_BPEL",
                "Key :: ap:serviceName Value :: OrderProcess_client", "Key :: ap:operationName Value :: process");
    }

    @Test
    public void publishedEventIsAOneWayClientCallOfTheObservedCall() throws Exception {
        String out = run(null, null, "soa-edn-publish", "java", "{urn:shop}OrderPlaced", "<o/>");
        contains(out, "Entry type = ONEWAY", GENRE + "SOA_EDN", "Key :: ap:serviceName Value :: OrderPlaced",
                "Key :: ap:operationName Value :: publish", "Key :: ap:requestURL Value :: apedn://edn-server/event/OrderPlaced");
        assertEquals(value(out.substring(out.indexOf(GENRE + "JAVA")), "interactionId"), value(out, "clientIntId"));
    }

    @Test
    public void eventPublishedOutsideAnyCallIsSkipped() throws Exception {
        String out = run(null, null, "soa-edn-publish", "java", "{urn:shop}OrderPlaced", "<o/>", "-");
        assertTrue(out, out.contains("published: OrderPlaced"));
        assertFalse(out, out.contains("Entry type = ONEWAY"));
        String log = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("client mode but no from CDI"));
    }

    @Test
    public void deliveredEventHasThePublishersCallerAsCaller() throws Exception {
        String out = run(null, null, "soa-edn-deliver", "bpel", "Shop", "OrderProcess", "{urn:shop}OrderPlaced", "<o/>");
        String delivery = out.substring(out.indexOf(GENRE + "SOA_BPEL"));
        contains(delivery, "Key :: ap:serviceName Value :: OrderProcess", "Key :: ap:operationName Value :: onEvent",
                "Key :: ap:detectionMode Value :: clientServer");
        assertEquals(value(out.substring(out.indexOf(GENRE + "JAVA")), "interactionId"), value(delivery, "clientIntId"));
    }

    @Test
    public void taskCallbackIsAOneWayRequestOfTheTaskComponent() throws Exception {
        String out = run(null, null, "soa-hwf-callback", "Shop", "ApprovalTask", "onTaskCompleted", "<t/>");
        contains(out, "Entry type = ONEWAY", GENRE + "SOA_WORKFLOW", "Key :: ap:serviceName Value :: ApprovalTask",
                "Key :: ap:operationName Value :: onTaskCompleted");
    }

    @Test
    public void taskNotificationCarriesTheTaskUnderItsAction() throws Exception {
        String out = run(null, null, "soa-hwf-notify", "Shop", "ApprovalTask", "ASSIGN", "<t/>");
        contains(out, "Entry type = EXCHANGE", "Key :: ap:serviceName Value :: ApprovalTask_Notification",
                "Key :: ap:operationName Value :: ASSIGN", "<ASSIGN><t/></ASSIGN>");
    }
}
