package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The servlet jobs as a user starts them, and the entries they print. */
public class ServletJobsIT extends JobRunner {

    private static void contains(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out, out.contains(part));
        }
    }

    @Test
    public void servletJobReportsTheExchangeOfTheRequestAndItsStatus() throws Exception {
        String out = run(null, null, "servlet", "GET", "/shop/orders/list", "item=apple");
        contains(out, "status 200: orders/list of apple",
                "Key :: ap:serviceName Value :: shop",
                "Key :: ap:operationName Value :: orders_list",
                "<param:item xsi:type=\"xsd:string\"><![CDATA[apple]]></param:item>",
                "raldevikObservedMessageHeader:X-ORACLE-BTM-SVCOP: shop:orders_list",
                "raldevikObservedMessageHeader:Response_Status_Code: 200",
                "Entry type = ENDPOINT_DISCOVERY");
        assertFalse(out, out.contains("namespace=\"orders_list\""));
    }

    @Test
    public void servletThatAnswers404OrThrowsIsReportedAsFault() throws Exception {
        String out = run(null, null, "servlet", "GET", "/shop/nothing");
        contains(out, "ap:responseStatus: 500", "<faultstring>Response status code: 404</faultstring>");
        out = run(null, null, "servlet", "GET", "/shop/boom");
        contains(out, "exception: java.lang.IllegalStateException: boom",
                "java.lang.IllegalStateException: boom</ap:exceptionString>");
    }

    @Test
    public void asyncRequestIsReportedWhenItsContextCompletes() throws Exception {
        String out = run(null, null, "servlet-async", "GET", "/shop/orders/list");
        assertTrue(out, out.indexOf("Entry type = EXCHANGE") > out.indexOf("service returned"));
        contains(out, "Key :: ap:operationName Value :: orders_list", "status 200: orders/list");
    }

    @Test
    public void asyncRequestWhoseWorkerFailsIsAFaultWithTheException() throws Exception {
        String out = run(null, null, "servlet-async", "GET", "/shop/boom");
        contains(out, "ap:responseStatus: 500", "java.lang.IllegalStateException: boom</ap:exceptionString>");
    }

    @Test
    public void adfPageCarriesTheSessionUserAndItsBindingExceptionsAsFault() throws Exception {
        String out = run(null, null, "adf", "GET", "/shop/faces/main", "alice");
        contains(out, "raldevikObservedMessageHeader:ApplSession_Username: alice", "ap:responseStatus: 200");
        out = run(null, null, "adf", "GET", "/shop/faces/main", "alice", "fail");
        contains(out, "ap:responseStatus: 500",
                "<adfuiRuntimeException>\n<![CDATA[java.lang.IllegalArgumentException: no price for apple");
    }

    @Test
    public void websphereServletJobReportsTheExchangeWithTheServletApiHeaders() throws Exception {
        String out = run(null, null, "was", "GET", "/shop/orders/list", "item=apple");
        contains(out, "Key :: ap:operationName Value :: orders_list",
                "<![CDATA[apple]]>",
                "raldevikObservedMessageHeader:Character-Encoding: UTF-8",
                "raldevikObservedMessageHeader:Response_Status_Code: 200");
        assertFalse(out, out.contains("X-ORACLE-BTM-SVCOP"));
    }

    @Test
    public void jaxrsJobReportsTheResourceMethodWithPathParameterAndEntity() throws Exception {
        String out = run(null, null, "jaxrs", "GET", "orders/7");
        contains(out, "status 200: order 7: apple",
                "Key :: ap:operationName Value :: get_GET",
                "Key :: ap:serviceName Value :: ServletsOrders",
                "Key :: ap:requestURL Value :: http://localhost:8080/shop/rest/orders",
                "<in0 type=\"xsd:anyType\"><id>7</id></in0>",
                "<entity><![CDATA[order 7: apple]]></entity>",
                "X-BTM-JAXRS-HEAD-OPERATION-NAME: get_GET",
                "<wsdl:operation name=\"place_POST\">");
    }

    @Test
    public void jaxrsSubResourceCallIsReportedWithTheLocatorsRequestAsCaller() throws Exception {
        String out = run(null, null, "jaxrs", "GET", "orders/7/items/2");
        contains(out, "status 200: order 7, item 2: apple",
                "Key :: ap:operationName Value :: items_LOCATOR",
                "X-BTM-JAXRS-HEAD-IS-SUB-OPERATION-KEY: true",
                "Key :: ap:serviceName Value :: ServletsOrders$ItemsService",
                "Key :: ap:operationName Value :: item",
                "Key :: ap:detectionMode Value :: clientServer",
                "Key :: ap:callerOperationName Value :: items_LOCATOR");
    }

    @Test
    public void jaxrsResourceThatThrowsIsReportedAsFault() throws Exception {
        String out = run(null, null, "jaxrs", "GET", "orders/0");
        contains(out, "status 404", "<faultstring>javax.ws.rs.WebApplicationException</faultstring>");
    }

    @Test
    public void jaxrsClientCallInsideAnObservedCallIsReportedWithItsCaller() throws Exception {
        String out = run(null, null, "jaxrs", "client", "POST", "orders", "apple");
        contains(out, "result: 200 order 8: apple",
                "Key :: ap:detectionMode Value :: client",
                "Key :: ap:callerServiceName Value :: ServletsJerseyService",
                "<in0 type=\"xsd:anyType\"><entity><![CDATA[apple]]></entity></in0>");
    }

    @Test
    public void wasPluginBuildsTheApplicationClassPathFromTheServerConfiguration() throws Exception {
        String out = run(null, null, "wasplugin", new File("target/servlets-was/config").getAbsolutePath(), "shopNode",
                "shopCell", "example.Shop");
        String was = new File("servlets-was").getAbsolutePath();
        contains(out, "FINAL VALUE " + was + "/apps",
                "URL = file:" + was + "/apps/shopCell/shop.ear/shop.war/WEB-INF/classes/",
                "URL = file:" + was + "/custom/orders.ear/orders.war/WEB-INF/classes/",
                "defined example.Shop");
    }
}
