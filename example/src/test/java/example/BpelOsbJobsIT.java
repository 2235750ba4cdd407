package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;

import com.raldevik.msglog.MessageLogEntry;

/** The process engine's and the service bus's jobs, started with example/run under the agent. */
public class BpelOsbJobsIT extends JobRunner {

    @Test
    public void bpelJobReportsTheProcessServedAndItsPartnerCallLinkedToIt() throws Exception {
        String out = run(null, null, "bpel", "Orders", "place", "<order>apple</order>", "<confirmation>42</confirmation>",
                "Stock", "reserve", "<reserved>apple</reserved>");
        assertTrue(out, out.contains("reply: <confirmation>42</confirmation>"));
        assertTrue(out, out.contains("Key :: ap:wsdlKey Value :: http://localhost:8080/bpel/default/Orders/1.0?WSDL"));
        assertTrue(out, out.contains("<S:Body><confirmation>42</confirmation></S:Body>"));
        Map<?, ?> process = entry("EXCHANGE", "Orders");
        Map<?, ?> partner = entry("EXCHANGE", "Stock");
        assertEquals("http://localhost:8080/bpel/default/Orders/1.0", process.get("ap:requestURL"));
        assertEquals("server", process.get("ap:detectionMode"));
        assertEquals("http://localhost:8080/partner/Stock", partner.get("ap:requestURL"));
        assertEquals(process.get("ap:interactionId"), partner.get("ap:clientIntId"));
    }

    @Test
    public void bpelAsyncPartnerCallIsClosedByItsCallback() throws Exception {
        String out = run(null, null, "bpel", "Orders", "place", "<order>apple</order>", "<confirmation>42</confirmation>",
                "Stock", "reserve", "<reserved>apple</reserved>", "async");
        assertTrue(out, out.contains("partner reply: <reserved>apple</reserved>"));
        assertTrue(out, out.contains("<S:Body><reserved>apple</reserved></S:Body>"));
        Map<?, ?> partner = entry("EXCHANGE", "Stock");
        assertEquals("client", partner.get("ap:detectionMode"));
        assertEquals(entry("EXCHANGE", "Orders").get("ap:interactionId"), partner.get("ap:clientIntId"));
    }

    @Test
    public void bpelFaultIsTheProcessResponseWithStatus500() throws Exception {
        String out = run(null, null, "bpel", "Orders", "place", "<order>apple</order>", "fault:out of stock");
        assertTrue(out, out.contains("fault: out of stock"));
        assertTrue(out, out.contains("ap:responseStatus: 500"));
        assertTrue(out, out.contains("<faultstring>out of stock</faultstring>"));
    }

    @Test
    public void bpelCallbackReportsTheCallbackAndTheProcessItReachesOneWay() throws Exception {
        String out = run(null, null, "bpel-callback", "Orders", "Shipper", "shipped", "<shipped>apple</shipped>");
        assertTrue(out, out.contains("callback: <shipped>apple</shipped>"));
        assertTrue(out, out.contains("Key :: ap:wsdlKey Value :: http://localhost:8080/partner/Shipper"));
        Map<?, ?> callback = entry("ONEWAY", "ShipperCallback");
        Map<?, ?> process = entry("ONEWAY", "Orders");
        assertEquals("http://localhost:8080/bpel/default/Orders/1.0/ShipperCallback", callback.get("ap:requestURL"));
        assertEquals("clientServer", process.get("ap:detectionMode"));
        assertEquals(callback.get("ap:interactionId"), process.get("ap:clientIntId"));
    }

    @Test
    public void osbJobReportsTheProxyAndItsBusinessServiceLinkedToIt() throws Exception {
        String out = run(null, null, "osb", "Orders", "OrderStore", "place", "<order>apple</order>",
                "<confirmation>42</confirmation>");
        assertTrue(out, out.contains("response: <confirmation>42</confirmation>"));
        Map<?, ?> proxy = entry("EXCHANGE", "Orders");
        Map<?, ?> business = entry("EXCHANGE", "OrderStore");
        assertEquals("http://localhost:8080/Orders", proxy.get("ap:requestURL"));
        assertEquals("http://localhost:9090/OrderStore", business.get("ap:requestURL"));
        assertEquals(proxy.get("ap:interactionId"), business.get("ap:clientIntId"));
    }

    @Test
    public void osbFailureEndsTheBusinessCallAndTheProxyInFaults() throws Exception {
        String out = run(null, null, "osb", "Orders", "OrderStore", "place", "<order>apple</order>", "fail:store closed");
        assertTrue(out, out.contains("error: store closed"));
        assertEquals(out, 2, out.split("<faultstring>store closed</faultstring>").length - 1);
        assertEquals(out, 2, out.split("ap:responseStatus: 500").length - 1);
    }

    @Test
    public void osbBusinessServicesOverTransportsThatLookUpTheirServerAreReportedAtItsJvm() throws Exception {
        for (String transport : new String[] {"sb", "ejb", "jejb"}) {
            new File(tmp.getRoot(), "messages/nanoagent.msglog").delete();
            String out = run(null, null, "osb", "Orders", "OrderStore", "place", "<order>apple</order>",
                    "<confirmation>42</confirmation>", transport);
            assertTrue(out, out.contains("response: <confirmation>42</confirmation>"));
            Map<?, ?> business = entry("EXCHANGE", "OrderStore");
            assertEquals(transport, "http://localhost:7001/ALSB_BusinessService/OrderStore",
                    business.get("ap:requestURL"));
            assertEquals(transport, entry("EXCHANGE", "Orders").get("ap:interactionId"), business.get("ap:clientIntId"));
        }
    }

    @Test
    public void osbJmsReplyComesOnTheReplyListenersThreadLinkedToTheBusinessCall() throws Exception {
        String out = run(null, null, "osb", "Orders", "OrderStore", "place", "<order>apple</order>",
                "<confirmation>42</confirmation>", "jms");
        assertTrue(out, out.contains("response: <confirmation>42</confirmation>"));
        Map<?, ?> proxy = entry("ONEWAY", "Orders");
        Map<?, ?> business = entry("ONEWAY", "OrderStore");
        Map<?, ?> reply = entry("EXCHANGE", "OrderStoreReplyService");
        assertEquals("jms://localhost:8080/Orders", proxy.get("ap:requestURL"));
        assertEquals(proxy.get("ap:interactionId"), business.get("ap:clientIntId"));
        assertEquals("receive", reply.get("ap:operationName"));
        assertEquals("OrderStore", reply.get("ap:callerServiceName"));
        assertEquals(business.get("ap:requestURL"), reply.get("ap:callerURL"));
    }

    @Test
    public void osbSplitJoinReportsTheSplitJoinAndTheCallsOfItsFlow() throws Exception {
        String out = run(null, null, "osb-splitjoin", "Orders", "Fanout", "place", "<order>apple</order>",
                "Stock=<reserved>apple</reserved>", "Billing=fail:no credit");
        assertTrue(out, out.contains("response: <placeResponses><reserved>apple</reserved>"));
        assertTrue(out, out.contains("<faultstring>no credit</faultstring>"));
        Map<?, ?> splitJoin = entry("EXCHANGE", "Fanout", "clientServer");
        assertEquals("flow:default/Fanout", splitJoin.get("ap:requestURL"));
        assertEquals(entry("EXCHANGE", "Orders").get("ap:interactionId"), splitJoin.get("ap:clientIntId"));
        assertEquals(splitJoin.get("ap:interactionId"), entry("EXCHANGE", "Stock").get("ap:clientIntId"));
        assertEquals(splitJoin.get("ap:interactionId"), entry("EXCHANGE", "Billing").get("ap:clientIntId"));
    }

    @Test
    public void osbSplitJoinOlderSendReportsTheSameCallsOfItsFlow() throws Exception {
        String out = run(null, null, "osb-splitjoin", "Orders", "Fanout", "place", "<order>apple</order>",
                "Stock=<reserved>apple</reserved>", "old");
        assertTrue(out, out.contains("branch default/Stock: <reserved>apple</reserved>"));
        Map<?, ?> stock = entry("EXCHANGE", "Stock");
        assertEquals("http://localhost:9090/Stock", stock.get("ap:requestURL"));
        assertEquals(entry("EXCHANGE", "Fanout", "clientServer").get("ap:interactionId"), stock.get("ap:clientIntId"));
    }

    /** The properties of the message log's entry of that type for that service (and detection mode). */
    private Map<?, ?> entry(String type, String serviceName, String... mode) throws Exception {
        for (Object o : messageLog()) {
            MessageLogEntry entry = (MessageLogEntry) o;
            Map<?, ?> props = entry.getProps();
            if (type.equals(entry.getType()) && serviceName.equals(props.get("ap:serviceName"))
                    && (mode.length == 0 || mode[0].equals(props.get("ap:detectionMode")))) {
                return props;
            }
        }
        throw new AssertionError("no " + type + " of " + serviceName);
    }
}
