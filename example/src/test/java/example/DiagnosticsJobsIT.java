package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.raldevik.msglog.MessageLogEntry;

/** The jobs that ride on the others, started with example/run under the agent (AspectWerkz's hook for aw). */
public class DiagnosticsJobsIT extends JobRunner {

    @Test
    public void inflightReadsTheRequestWithItsEcidFromTheDataProviderAndTheJobCarriesTheEcid() throws Exception {
        String out = run(null, null, "inflight", "ecid-42", "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("provider BTM data {Thread[main,5,main]={"));
        assertTrue(out, out.contains("REQUEST_NAME= (JAVA) DiagnosticsService.inflight"));
        assertTrue(out, out.contains("ECID=ecid-42"));
        assertTrue(out, out.contains("RID=0:1"));
        int exchanges = 0;
        for (Object entry : messageLog()) {
            MessageLogEntry logged = (MessageLogEntry) entry;
            if ("EXCHANGE".equals(logged.getType())) {
                exchanges++;
                assertEquals("ecid-42", logged.getProps().get("oracleHeader:Oracle_ECID"));
            }
        }
        assertEquals(2, exchanges);
    }

    @Test
    public void inflightWithoutExecutionContextGetsTheEmptyAnswer() throws Exception {
        String out = run(null, null, "inflight", "-");
        assertTrue(out, out.contains("provider BTM data {}"));
        assertFalse(out, out.contains("Oracle_ECID"));
    }

    @Test
    public void dumpSwitchesWriteClassesTraceLinesAndDependencyInfo() throws Exception {
        env.put("NANO_JAVA_OPTS", "-Dap.nano.dumpClasses -Dap.nano.dumpPreprocessInfo -Dap.nano.dumpWLDFInfo -Dap.nano.debugDependencyInfo=true");
        String out = run(null, null, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("Dependency Info:SET StackSize=1 InteractionId="));
        assertArrayEquals(read("dump/before/example.Shop.class").getBytes(StandardCharsets.ISO_8859_1),
                read("dump/after/example.Shop.class").getBytes(StandardCharsets.ISO_8859_1));
        String trace = read("NanoAgentPreprocessTrace.log");
        assertTrue(trace, trace.contains("Preprocessed example/Shop"));
        assertTrue(trace, trace.contains("loading [com.raldevik.nanoagent.java.wldf.JavaLogging$LogInvocation] using"));
    }

    @Test
    public void waitWritesTheWeaveTimeMetricsAndTheOverheadRecordsOfTheSwitches() throws Exception {
        env.put("NANO_JAVA_OPTS", "-Dap.nano.dumpWeaveTime -Dap.nano.dumpOverheadRecords=true");
        run(null, null, "wait", "80", "java", "example.Shop", "price", "apple", "3");
        String weaving = read("WeaveTimeMetrics.csv");
        assertTrue(weaving, weaving.contains("# total weaved classes: 0"));
        String overhead = read("OverheadRecords.csv");
        assertTrue(overhead, overhead.contains("http://localhost:8080/JAVA/example.Shop|ShopService|"));
        assertTrue(overhead, overhead.contains("JavaLogging$LogInvocation.preProcess(),1,"));
    }

    @Test
    public void jmxReadsTheDiscoveryEntriesResetsThemAndReadsThePools() throws Exception {
        env.put("NANO_JAVA_OPTS", "-Dnanoagent.discovery.DiscoveryController.enableMBean=true"
                + " -Dnanoagent.discovery.DiscoveryThreadPool.enableMBean=true");
        String out = run(null, null, "jmx", "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("type=DiscoveryController: DiscoveryEntryCount=1"));
        assertTrue(out, out.contains("entry http://localhost:8080/JAVA/example.ShopShopService"));
        assertTrue(out, out.contains("type=DiscoveryController after reset: DiscoveryEntryCount=1"));
        assertTrue(out, out.contains("nextDiscoveryTime=0"));
        assertTrue(out, out.contains("pool EndpointDiscoveryThreadPool MaxThreadCount=5 MaxQueueSize=50"));
    }

    @Test
    public void hostMapperReportsTheEndpointsAtTheAlternateHost() throws Exception {
        String out = run(new File("filters/hostmapper.configuration").getAbsolutePath(), null,
                "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("Key :: ap:requestURL Value :: http://shop.example.com:80/JAVA/example.Shop"));
        assertTrue(out, out.contains("<wsdlsoap:address location=\"http://shop.example.com:80/JAVA/example.Shop\"/>"));
        assertFalse(out, out.contains("ap:requestURL Value :: http://localhost"));
    }

    @Test
    public void ignoredServiceReportsNothingOfThatDatabase() throws Exception {
        String out = run(new File("filters/ignoreservices.configuration").getAbsolutePath(), null,
                "jdbc", "jdbc:hsqldb:mem:shop", "create table t(a int)", "select * from nothing");
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: ExampleService"));
        assertFalse(out, out.contains("Key :: ap:serviceName Value :: mem:shop"));
    }

    @Test
    public void includeExcludeReportsTheIncludedClassAlone() throws Exception {
        String config = new File("filters/includeexclude.configuration").getAbsolutePath();
        String out = run(config, null, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("result: 150"));
        assertFalse(out, out.contains("Entry type"));
        out = run(config, null, "jdbc", "jdbc:hsqldb:mem:shop", "create table t(a int)");
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: ExampleService"));
    }

    @Test
    public void serviceAggregationFoldsClassesAndQueuesIntoOneServiceEach() throws Exception {
        String out = run(new File("filters/aggregation.configuration").getAbsolutePath(), null,
                "jms", "orders", "<order>apple</order>");
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: shop-JAVAService"));
        assertTrue(out, out.contains("Key :: ap:operationName Value :: post-JmsService"));
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: orders-JMSService"));
        assertTrue(out, out.contains("Key :: ap:operationName Value :: ordersService-JmsListenerService-processOneway"));
    }

    @Test
    public void aspectWerkzWeavesTheCallIntoAnExchangeAndAThrowIntoAFault() throws Exception {
        String out = run(null, null, "aw", "example.DiagnosticsCalc", "add", "3", "4");
        assertTrue(out, out.contains("Pre-processor com.raldevik.nanoagent.plugins.APAspectPreProcessor loaded and initialized"));
        assertTrue(out, out.contains("Key :: ap:serviceName Value :: DiagnosticsCalcService"));
        assertTrue(out, out.contains("<ns1:add xmlns:ns1=\"urn:com.raldevik.servicegenres:JAVA:example.DiagnosticsCalc\"><in0>3</in0><in1>4</in1></ns1:add>"));
        assertTrue(out, out.contains("<addReturn>7</addReturn>"));
        out = run(null, null, "aw", "example.DiagnosticsCalc", "add", "-1", "4");
        assertTrue(out, out.contains("exception: java.lang.IllegalArgumentException: negative"));
        assertTrue(out, out.contains("<faultstring>negative</faultstring>"));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.ISO_8859_1);
    }
}
