package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.raldevik.msglog.MessageLogEntry;

/** The web-service jobs started as a user starts them: the server's and the client's exchanges, and the faults of count -1. */
public class WebServiceJobsIT extends JobRunner {

    /** The last exchange that the probe of that endpoint genre reported on that side; its data are the request and response. */
    private String exchange(String genre, String mode, String service, String operation) throws Exception {
        MessageLogEntry exchange = null;
        for (Object o : messageLog()) {
            MessageLogEntry entry = (MessageLogEntry) o;
            if ("EXCHANGE".equals(entry.getType())
                    && ("urn:com.raldevik.servicegenres:" + genre).equals(entry.getProps().get("ap:serviceGenre"))
                    && mode.equals(entry.getProps().get("ap:detectionMode"))) {
                exchange = entry;
            }
        }
        assertNotNull("no " + mode + " exchange of " + genre, exchange);
        assertEquals(service, exchange.getProps().get("ap:serviceName"));
        assertEquals(operation, exchange.getProps().get("ap:operationName"));
        return new String(exchange.getData(), StandardCharsets.UTF_8);
    }

    /** Runs the job with count -1: the probe reports the fault on that side with status 500. */
    private String fault(String job, String genre, String mode, String service, String fault) throws Exception {
        String out = run(null, null, job, "apple", "-1");
        contains(exchange(genre, mode, service, "price"), "ap:responseStatus: 500", fault);
        return out;
    }

    private static void contains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void axisJobReportsServerAndClientWithDiscoveryFromAxisWsdl() throws Exception {
        contains(run(null, null, "axis", "apple", "3"), "result: 150", "<wsdl:service name=\"ShopService\">");
        contains(exchange("AXIS", "server", "ShopService", "price"), "<ns1:arg0 xsi:type=\"soapenc:string\"",
                "<priceReturn xsi:type=\"xsd:int\">150</priceReturn>", "ap:responseStatus: 200");
        exchange("AXIS", "client", "MTO-UNKNOWN-SERVICE-NAME", "price");

        contains(fault("axis", "AXIS", "server", "ShopService",
                "<faultstring>java.lang.IllegalArgumentException: negative count -1 of apple</faultstring>"),
                "exception: java.lang.IllegalArgumentException: negative count -1 of apple");
    }

    @Test
    public void axis2JobReportsServerAndClient() throws Exception {
        contains(run(null, null, "axis2", "apple", "3"), "result: 150",
                "Key :: ap:wsdlUrl Value :: http://localhost:8080/axis2/services/ShopService?wsdl");
        contains(exchange("AXIS2", "server", "ShopService", "price"), "ap:serviceNamespace: urn:shop",
                "<ns:price xmlns:ns=\"urn:shop\"><ns:item>apple</ns:item><ns:count>3</ns:count></ns:price>",
                "<ns:return>150</ns:return>");
        contains(exchange("AXIS2", "client", "MTO-UNKNOWN-SERVICE-NAME", "price"), "<ns:return>150</ns:return>");

        fault("axis2", "AXIS2", "server", "ShopService", "<Exception><![CDATA[negative count -1 of apple]]></Exception>");
    }

    @Test
    public void axis2CallInsideTheJaxwsControllerIsTheJaxwsClientAlone() throws Exception {
        String out = run(null, null, "axis2", "apple", "3", "jaxws");
        contains(out, "result: 150");
        exchange("AXIS2", "server", "ShopService", "price");
        contains(exchange("JAXWS", "client", "ShopService", "price"), "<ns:return>150</ns:return>");
        for (Object entry : messageLog()) {
            assertFalse(out, "client".equals(((MessageLogEntry) entry).getProps().get("ap:detectionMode"))
                    && "urn:com.raldevik.servicegenres:AXIS2".equals(((MessageLogEntry) entry).getProps().get("ap:serviceGenre")));
        }
    }

    @Test
    public void axis2AsyncJobReportsTheResponseOrFaultOfTheCallback() throws Exception {
        run(null, null, "axis2-async", "apple", "3");
        contains(exchange("AXIS2", "client", "MTO-UNKNOWN-SERVICE-NAME", "price"), "ap:responseStatus: 200",
                "<ns:return>150</ns:return>");

        contains(fault("axis2-async", "AXIS2", "client", "MTO-UNKNOWN-SERVICE-NAME",
                "<Exception><![CDATA[negative count -1 of apple]]></Exception>"),
                "exception: org.apache.axis2.AxisFault: negative count -1 of apple");
    }

    @Test
    public void jrfJobReportsProviderAndDispatchWithNamesFromThePort() throws Exception {
        contains(run(null, null, "jrf", "apple", "3"), "result: 150", "Error occured, no WSDL available");
        contains(exchange("JRF", "server", "ShopService", "price"), "ap:serviceNamespace: urn:shop", "<ns:return>150</ns:return>");
        exchange("JRF", "client", "ShopService", "price");

        fault("jrf", "JRF", "server", "ShopService", "<faultstring>negative count -1 of apple</faultstring>");
        contains(exchange("JRF", "client", "ShopService", "price"), "ap:responseStatus: 500");
    }

    @Test
    public void hwfJobReportsTheWorkflowWebServiceAsSoa() throws Exception {
        run(null, null, "hwf", "apple", "3");
        contains(exchange("SOA_WS", "server", "ShopService", "price"), "<ns:return>150</ns:return>");

        contains(fault("hwf", "SOA_WS", "server", "ShopService", "<faultstring>negative count -1 of apple</faultstring>"),
                "exception: javax.xml.ws.soap.SOAPFaultException: negative count -1 of apple");
    }
}
