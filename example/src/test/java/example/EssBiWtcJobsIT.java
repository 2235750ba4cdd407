package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The scheduler, report publisher and TP-monitor connector jobs, started with example/run under the agent. */
public class EssBiWtcJobsIT extends JobRunner {

    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(part + " missing in:\n" + out, out.contains(part));
        }
    }

    @Test
    public void essSubmitInsideAnObservedCallReportsTheSchedulersSubmit() throws Exception {
        String out = run(null, null, "ess", "submit", "/example/jobs/Nightly", "region=north");
        has(out, "result: request 42", "Key :: ap:serviceName Value :: NightlyScheduler",
                "Key :: ap:requestURL Value :: apess://ess-server/example/jobs/Nightly",
                "Key :: raldevikObservedMessageHeader:scheduleName Value :: Ad hoc",
                "<ns1:submit xmlns:ns1=\"ESS_JAVA_JOB_SCHEDULER/Nightly\">",
                "<param:region xsi:type=\"xsd:string\"><![CDATA[north]]></param:region>",
                "Key :: ap:callerServiceName Value :: EssService", "Key :: ap:probeType Value :: ESS");
    }

    @Test
    public void essRunReportsThePublishedEventAndTheJobsExecutionAndAFailedRunAsFault() throws Exception {
        String out = run(null, null, "ess", "run", "/example/jobs/Nightly", "SUCCESS", "region=north");
        has(out, "Entry type = ONEWAY", "Key :: ap:operationName Value :: publishEvent",
                "Key :: ap:requestURL Value :: apess://localhost:8080/example/jobs/Nightly",
                "Key :: raldevikObservedMessageHeader:actionStatus Value :: SUCCESS",
                "<![CDATA[ended with SUCCESS]]></Message>", "ap:responseStatus: 200");

        out = run(null, null, "ess", "run", "/example/jobs/Nightly", "BIZ_ERROR");
        has(out, "<faultstring>ended with BIZ_ERROR</faultstring>", "ap:responseStatus: 500",
                "Key :: ap:operationName Value :: jobExecutionSummary");
    }

    @Test
    public void essAsyncReportsInitUpdateAndCompletion() throws Exception {
        String out = run(null, null, "ess", "async", "/example/jobs/Nightly");
        has(out, "Key :: ap:operationName Value :: initAsync", "Key :: ap:operationName Value :: update",
                "<![CDATA[half done]]></Message>", "Key :: ap:operationName Value :: completeAsync");
    }

    @Test
    public void essEntryWithoutDiscoveryModeStillReportsTheJob() throws Exception {
        String out = run(config(" discoveryMode=\"ON\"", "").getPath(), null, "ess", "run", "/example/jobs/Nightly",
                "SUCCESS");
        has(out, "Key :: ap:operationName Value :: execute");
    }

    @Test
    public void biReportReportsItsRunParametersDataAndLayoutAndAnUnknownPathOrEmptyValueListAsFault() throws Exception {
        String out = run(null, null, "bi", "report", "/Sales/Orders.xdo", "region=north,south");
        has(out, "Key :: ap:serviceName Value :: Report_Sales_Orders-xdo",
                "Key :: ap:requestURL Value :: http://localhost:8080/BIP/Report_Sales_Orders-xdo",
                "<in0>/Sales/Orders.xdo</in0>", "<string>north</string>\n      <string>south</string>",
                "Key :: ap:operationName Value :: getReportXMLData", "Key :: ap:operationName Value :: transform",
                "Key :: ap:operationName Value :: process", "Key :: ap:serviceName Value :: DataModel_Sales_Orders-xdm",
                "Key :: ap:operationName Value :: getParameter", "<in0>/Sales/Orders.xdm</in0><in1>Region</in1>",
                "Key :: ap:operationName Value :: getListOfValue", "<in0>/Sales/Orders.xdm</in0><in1>LOV_region</in1>");

        out = run(null, null, "bi", "report", "/Sales/Orders.pdf");
        has(out, "<faultstring>neither a report nor a data model: /Sales/Orders.pdf</faultstring>");

        out = run(null, null, "bi", "report", "/Sales/Orders.xdo", "region=");
        has(out, "<faultstring>no values in the list of values of region</faultstring>");
    }

    @Test
    public void biDataModelReportsItsTriggersAndItsSqlDataSet() throws Exception {
        String out = run(null, null, "bi", "datamodel", "/Sales/Orders.xdm", "sqlQuery");
        has(out, "Key :: ap:serviceName Value :: DataModel_Sales_Orders-xdm",
                "Key :: ap:serviceGenre Value :: urn:com.raldevik.servicegenres:BIP_DATAMODEL",
                "Key :: ap:operationName Value :: executeBeforeTrigger", "Key :: ap:serviceName Value :: DataSet_SQL",
                "Key :: ap:operationName Value :: fetch_demoDB",
                "Key :: ap:requestURL Value :: http://localhost:8080/BIP/dataset/sql");
    }

    @Test
    public void biDataModelWithAnHttpDataSetReportsTheCallOfItsExecutorThread() throws Exception {
        String out = run(null, null, "bi", "datamodel", "/Sales/Orders.xdm", "http", "http://data.example:8081/orders/list");
        has(out, "Key :: ap:serviceName Value :: orders", "Key :: ap:operationName Value :: list",
                "Key :: ap:requestURL Value :: http://data.example:8081/orders",
                "Key :: ap:callerServiceName Value :: DataModel_Sales_Orders-xdm");
        out = run(null, null, "bi", "datamodel", "/Sales/Orders.xdm", "http", "http://data.example/orders/list");
        has(out, "Key :: ap:requestURL Value :: http://data.example/orders");
    }

    @Test
    public void biDataModelWithAFlexFieldReportsItAndTheDataSetOfItsDataGroup() throws Exception {
        String out = run(null, null, "bi", "datamodel", "/Sales/Orders.xdm", "flexfield", "FLEX_REGION");
        has(out, "Key :: ap:operationName Value :: executeFlexField", "<name>FLEX_REGION</name>",
                "Key :: ap:serviceName Value :: DataSet_SQL", "Key :: ap:operationName Value :: fetch_demoDB");
    }

    @Test
    public void biDataModelWithAWebServiceDataSetReportsItsSoapCallAndGetAndNothingWhereTheAddressRefuses()
            throws Exception {
        String out = run(null, null, "bi", "datamodel", "/Sales/Orders.xdm", "webService",
                "http://data.example:8081/orders/OrderService");
        has(out, "Key :: ap:serviceGenre Value :: urn:com.raldevik.servicegenres:JAXWS",
                "Key :: ap:requestURL Value :: http://data.example:8081/orders/OrderService",
                "Key :: ap:operationName Value :: getOrders", "Key :: ap:operationName Value :: process",
                "Key :: ap:callerServiceName Value :: DataModel_Sales_Orders-xdm");

        out = run(null, null, "bi", "datamodel", "/Sales/Orders.xdm", "webService",
                "http://down.example:8081/orders/OrderService");
        has(out, "data: javax.xml.soap.SOAPException: Connection refused");
        assertFalse(out, out.contains("servicegenres:JAXWS"));
    }

    @Test
    public void biDataModelWithoutRelayAllIsRelayedOnly() throws Exception {
        String out = run(config("<ap:property name=\"relay\" value=\"BI-ALL\"/>", "").getPath(), null, "bi", "datamodel",
                "/Sales/Orders.xdm", "http");
        has(out, "data: <ROWSET>");
        assertFalse(out, out.contains("Entry type = EXCHANGE"));
        String log = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        assertFalse(log, log.contains("NullPointerException"));
    }

    @Test
    public void biCacheReportsTheCachedDataOfTheUser() throws Exception {
        String out = run(null, null, "bi", "cache", "/Sales/Orders.xdm", "alice", "region=north");
        has(out, "Key :: ap:serviceName Value :: DataCache", "Key :: ap:operationName Value :: getCachedData",
                "<string>[north]</string>", "<in2>alice</in2>");
    }

    @Test
    public void biScheduleReportsTheJobItsTriggerBurstingDeliveryAndNotification() throws Exception {
        String out = run(null, null, "bi", "schedule", "Nightly", "/Sales/Orders.xdo");
        has(out, "Key :: ap:serviceGenre Value :: urn:com.raldevik.servicegenres:BIP_SCHEDULER",
                "Key :: ap:serviceName Value :: SchedulerJob", "Key :: ap:operationName Value :: run_Sales_Orders-xdo",
                "Key :: ap:operationName Value :: processDelivery",
                "Key :: ap:serviceName Value :: NotificationProcessor", "<in2>ops@localhost</in2>",
                "Key :: ap:operationName Value :: executeScheduleTrigger",
                "<in0>/Sales/Orders.xdm</in0><in1>newOrders</in1><in2>Nightly</in2>",
                "Key :: ap:operationName Value :: getBurstingControlXML", "<name>byRegion</name>");
    }

    @Test
    public void wtcCallReportsTheServersCallAndTheRemoteDomainsServiceAndAnUnknownServiceAsFault() throws Exception {
        String out = run(null, null, "wtc", "call", "TOUPPER", "hello");
        has(out, "reply: HELLO", "Key :: ap:requestURL Value :: tuxedo://tux1:4000/TOUPPER",
                "Key :: ap:operationName Value :: processWTCCall",
                "Key :: ap:requestURL Value :: http://localhost:8080/WTC_IMPORT/LAP1_RAP2/TOUPPER",
                "Key :: ap:operationName Value :: callTuxedo");
        assertFalse(out, out.contains("Value :: WTC_IMPORT/TOUPPER"));
        assertFalse(out, out.contains("ATMI"));

        out = run(null, null, "wtc", "call", "NOSUCH", "x");
        has(out, "soap:weblogic.wtc.jatmi.TPException: TPENOENT: no service NOSUCH in remote domain TDOM2</faultcode>");
        assertTrue(out, out.indexOf("ap:responseStatus: 500") < out.lastIndexOf("ap:responseStatus: 500"));
    }

    @Test
    public void wtcAcallReportsTheCallAndItsReply() throws Exception {
        String out = run(null, null, "wtc", "acall", "TOUPPER", "hello");
        has(out, "reply: HELLO", "Key :: ap:operationName Value :: processWTCCall",
                "Key :: ap:operationName Value :: callTuxedo");
    }

    @Test
    public void wtcServeReportsTheRemoteDomainsCallAndAFailedServiceAsFault() throws Exception {
        String out = run(null, null, "wtc", "serve", "TOUPPER");
        has(out, "Key :: ap:requestURL Value :: apwtc://localhost:9000/WTC_EXPORT/TOUPPER",
                "Key :: ap:operationName Value :: processTuxedoCall", "Key :: oracleHeader:Oracle_ECID Value :: ");

        out = run(null, null, "wtc", "serve", "TOUPPER", "fail");
        has(out, "soap:weblogic.wtc.jatmi.TPException: TPESVCFAIL: service TOUPPER failed", "ap:responseStatus: 500");
    }
}
