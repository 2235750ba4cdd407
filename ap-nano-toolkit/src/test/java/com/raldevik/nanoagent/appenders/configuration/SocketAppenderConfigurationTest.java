package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.SocketAppender;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;

public class SocketAppenderConfigurationTest {

    @After
    public void clearConfigurationUrl() {
        System.clearProperty("AP_NANO_CONFIG_URL");
    }

    @Test
    public void onlyADirectAccessAppenderTakesTheHostOfAnHttpConfigurationUrl() throws Exception {
        System.setProperty("AP_NANO_CONFIG_URL", "http://config.invalid/agent");
        XmlSocketAppenderConfigurationHandler handler = new XmlSocketAppenderConfigurationHandler();
        handler.handleConfiguration(appender("localhost", "1", "DIRECT_ACCESS"));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketAppender own = (SocketAppender) handler.handleConfiguration(
                    appender(InetAddress.getLoopbackAddress().getHostAddress(), String.valueOf(server.getLocalPort()), ""));
            own.init();
            server.setSoTimeout(5000);
            server.accept().close();
            own.destroy();
        }
    }

    private static Map appender(String logName, String logLocation, String logAccess) throws Exception {
        String xml = "<ap:appender xmlns:ap=\"http://namespace.raldevik.com/amf\"><ap:appenderConfiguration>"
                + "<ap:messageLogWriter logName=\"" + logName + "\" logLocation=\"" + logLocation + "\" logAccess=\""
                + logAccess + "\"/></ap:appenderConfiguration></ap:appender>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return Collections.singletonMap("APPENDER_ELEMENT", factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }
}
