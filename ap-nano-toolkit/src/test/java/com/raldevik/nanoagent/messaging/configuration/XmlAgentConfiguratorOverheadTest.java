package com.raldevik.nanoagent.messaging.configuration;

import static org.junit.Assert.assertEquals;

import com.raldevik.nanoagent.bootstrap.handlers.IOverheadReportingThreadConductor;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.util.HashMap;

import org.junit.Test;
import org.w3c.dom.Element;

/** The overhead reporting that extension properties turn on and off. */
public class XmlAgentConfiguratorOverheadTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void reportingIsStartedOrStoppedOnlyByPropertiesThatNameIt() throws Exception {
        XmlAgentConfigurator.m_overheadThreadConductor = new IOverheadReportingThreadConductor() {
            public void startOverheadReportingThread(boolean toMonitor) {
                calls.append("start(").append(toMonitor).append(") ");
            }

            public void stopOverheadReportingThread() {
                calls.append("stop ");
            }
        };
        XmlAgentConfigurator configurator = new XmlAgentConfigurator();
        configurator.populateExtProps(props("jdbcSummary", "true,10,30,5"), new HashMap());
        configurator.populateExtProps(props("dumpOverheadRecords", "monitor"), new HashMap());
        configurator.populateExtProps(props("dumpOverheadRecords", "false"), new HashMap());
        assertEquals("start(true) stop ", calls.toString());
    }

    private static Element props(String name, String value) throws Exception {
        String xml = "<ap:extensionProps xmlns:ap=\"http://namespace.raldevik.com/amf\"><ap:property name=\"" + name
                + "\" value=\"" + value + "\"/></ap:extensionProps>";
        return DocumentInstanceFactory.create(xml, false).getDOM().getDocumentElement();
    }
}
