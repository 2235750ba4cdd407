package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import com.raldevik.agentservice.services.AgentServiceMonitor;

/** The policy served by the monitor stand-in, the socket and agent-queue appenders, started with example/run. */
public class PlatformJobsIT extends JobRunner {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private AgentServiceMonitor monitor;
    private File cache;

    @After
    public void stop() throws Exception {
        if (monitor != null) {
            monitor.stop();
        }
        if (cache != null) {
            cache.delete();
        }
    }

    @Test
    public void policyFromTheMonitorReachesTheSecondCallAndTheMonitorHearsTheAlerts() throws Exception {
        String url = policyUrl(monitor(3).getHttpPort());
        String out = run(null, url, "wait", "22", "java", "example.Shop", "price", "apple", "3");
        String first = out.substring(0, out.indexOf("waiting"));
        assertFalse(first, first.contains("Entry type"));
        assertTrue(out, out.contains("<priceReturn>150</priceReturn>"));
        assertTrue(cache.getPath(), cache.isFile());
        String heard = monitored("info:availcfg");
        assertTrue(heard, heard.contains("#3 from http://localhost:8080 lastUpdated=0: sent policy-served.configuration"));
        assertEquals(heard, 2, count(heard, "alertPrefix=warning:nocfg message=The observer at http://localhost:8080 has"));
    }

    @Test
    public void policyFromAMonitorThatIsDownLeavesTheProgramRunning() throws Exception {
        String url = policyUrl(freePort());
        String out = run(null, url, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("result: 150"));
        assertTrue(stderr(), stderr().contains("Unable to fetch configuration from " + url + ": HTTP POST of " + url + " failed"));
    }

    @Test
    public void socketAppenderSendsTheExchangeToTheMonitor() throws Exception {
        File config = config("platform-socket.configuration", "7071", String.valueOf(monitor(1).getTcpPort()));
        String out = run(config.getPath(), null, "java", "example.Shop", "price", "apple", "3");
        assertFalse(out, out.contains("Entry type = EXCHANGE"));
        String heard = monitored("<priceReturn>150</priceReturn>");
        assertTrue(heard, heard.contains("monitor: EXCHANGE "));
        assertTrue(heard, heard.contains("<in0>apple</in0><in1>3</in1>"));
    }

    @Test
    public void socketAppenderWithoutListenerRetriesAndTheEchoTakesTheEntries() throws Exception {
        int port = freePort();
        File config = config("platform-socket.configuration", "7071", String.valueOf(port));
        String out = run(config.getPath(), null, "java", "example.Shop", "price", "apple", "3");
        assertTrue(out, out.contains("Entry type = EXCHANGE"));
        assertTrue(out, out.contains("<priceReturn>150</priceReturn>"));
        assertTrue(stderr(), stderr().contains("Connection refused.Error in initializing appender "
                + "com.raldevik.msglog.socketimpl.SocketLogWriter at localhost:" + port + ". Will retry when messages are received."));
    }

    @Test
    public void agentQueueUnderLoadDeliversWhatTheAsyncQueueKeptAndCountsTheRest() throws Exception {
        collectorReadsEveryEntryOrItsLoss(new File("platform-queue.configuration"));
        assertFalse(stderr(), stderr().contains("minimum queueLength"));
    }

    @Test
    public void queueLengthUnderTheMinimumIsRaisedWithAWarning() throws Exception {
        collectorReadsEveryEntryOrItsLoss(config("platform-queue.configuration", "queueLength=\"10\"", "queueLength=\"5\""));
        assertTrue(stderr(), stderr().contains("The minimum queueLength should be 10 but got 5. Defaulting to 10"));
    }

    /** 50 calls make 50 exchanges and a discovery: each is read, or counted in a lost-message entry. */
    private void collectorReadsEveryEntryOrItsLoss(File config) throws Exception {
        env.put("NANO_JAVA_OPTS", "-Dcom.raldevik.nanoagent.ReportMessageLossThroughSocketQueue=true");
        String out = run(config.getPath(), null, "queue", "50", "java", "example.Shop", "price", "apple", "3");
        int exchanges = count(out, "collector: EXCHANGE ap:serviceName=ShopService ap:operationName=price");
        int lost = 0;
        for (Matcher m = Pattern.compile("collector: OBSERVER_LOST_MESSAGES ap:lostCount=(\\d+)").matcher(out); m.find();) {
            lost += Integer.parseInt(m.group(1));
        }
        assertTrue(out, lost > 0 && exchanges >= 10);
        assertEquals(out, 51, exchanges + lost + count(out, "collector: ENDPOINT_DISCOVERY"));
    }

    private AgentServiceMonitor monitor(int from) throws Exception {
        monitor = new AgentServiceMonitor(0, 0, new File("policy-served.configuration"), from,
                new PrintStream(printed, true, "UTF-8"));
        monitor.start();
        return monitor;
    }

    /** The URL of the agent service at the port; its configuration cache is removed before and after the run. */
    private String policyUrl(int port) throws Exception {
        String url = "http://localhost:" + port + "/agent";
        cache = new File("target/nano/config/cache/localhost_8080", URLEncoder.encode(url, "UTF-8"));
        cache.delete();
        return url;
    }

    /** What the monitor printed, once it has printed the text (or after 5 seconds). */
    private String monitored(String text) throws Exception {
        for (int i = 0; i < 50 && !printed.toString("UTF-8").contains(text); i++) {
            Thread.sleep(100);
        }
        return printed.toString("UTF-8");
    }

    private String stderr() throws Exception {
        return new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }
}
