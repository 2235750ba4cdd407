package com.raldevik.nanoagent.messaging.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldevik.agentservice.services.AgentServiceMonitor;
import com.raldevik.nanoagent.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Policy mode against the monitor stand-in: the configuration cache and the poll for a newer configuration. */
public class PolicyAgentConfigurationHandlerTest {

    private static final Map JAVA = Collections.singletonMap("CONFIG_NAME", "JAVA");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private AgentServiceMonitor monitor;
    private File policy;
    private String url;

    @Before
    public void serve() throws Exception {
        policy = tmp.newFile("policy.configuration");
        Files.write(policy.toPath(), ("<ap:nanoAgentConfigurations xmlns:ap=\"http://namespace.raldevik.com/amf\">"
                + "<ap:appenderList><ap:appender name=\"echo\" type=\"urn:nanoagent.ap.appenders.types.EchoWriter\"/></ap:appenderList>"
                + "<ap:extensionProps><ap:property name=\"policyPollInterval\" value=\"1\"/></ap:extensionProps>"
                + "<ap:nanoAgentConfiguration name=\"JAVA\" startupMode=\"ON\"><ap:responseFlow><ap:appenders combinator=\"AND\">"
                + "<ap:appender ref=\"echo\"/></ap:appenders></ap:responseFlow></ap:nanoAgentConfiguration>"
                + "</ap:nanoAgentConfigurations>").getBytes(StandardCharsets.UTF_8));
        monitor = new AgentServiceMonitor(0, 0, policy, 1, new PrintStream(printed, true, "UTF-8"));
        monitor.start();
        url = "http://localhost:" + monitor.getHttpPort() + "/agent";
        System.setProperty("AP_NANO_HOME", tmp.getRoot().getPath());
        System.setProperty("AP_NANO_CONFIG_URL", url);
        Utils.clearConfigCacheLocation();
    }

    @After
    public void stop() throws Exception {
        monitor.stop();
    }

    @Test
    public void configurationFromTheMonitorIsCachedAndStartsTheNextRunWhileTheMonitorIsDown() throws Exception {
        PolicyAgentConfigurationHandler first = new PolicyAgentConfigurationHandler();
        assertEquals("JAVA", first.handleConfiguration(JAVA).getName());
        first.stopConfigurationThread();
        monitor.stop();
        File cached = new File(Utils.getConfigCacheLocation() + URLEncoder.encode(url, "UTF-8"));
        assertTrue(cached.getPath(), new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8).contains("\"JAVA\""));

        PolicyAgentConfigurationHandler next = new PolicyAgentConfigurationHandler();
        assertEquals("JAVA", next.handleConfiguration(JAVA).getName());
        next.stopConfigurationThread();
    }

    @Test
    public void pollTakesTheServedConfigurationOnlyWhenItIsNewer() throws Exception {
        final AtomicInteger reconfigured = new AtomicInteger();
        PolicyAgentConfigurationHandler handler = new PolicyAgentConfigurationHandler(
                new PolicyAgentConfigurationHandler.PolicyAgentConfigurationOwner() {
                    public void reconfigure() {
                        reconfigured.incrementAndGet();
                    }

                    public void configMeasurementThread(int period) {
                    }

                    public String getLogDirBaseName() {
                        return null;
                    }
                }, url, "http://localhost:8080");
        waitFor(": not newer", 2);
        assertEquals(0, reconfigured.get());
        assertTrue(policy.setLastModified(policy.lastModified() + 5000));
        waitFor(": sent policy.configuration", 2);
        waitFor(": not newer", 3);
        assertEquals(1, reconfigured.get());
        handler.stopConfigurationThread();
    }

    /** Waits (at most 10 s) until the monitor has printed the text the given number of times. */
    private void waitFor(String text, int times) throws Exception {
        for (int i = 0; i < 100 && printed.toString("UTF-8").split(text, -1).length <= times; i++) {
            Thread.sleep(100);
        }
    }
}
