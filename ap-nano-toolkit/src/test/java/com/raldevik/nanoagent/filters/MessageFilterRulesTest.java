package com.raldevik.nanoagent.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.filters.configuration.FilterFactory;
import com.raldevik.nanoagent.messaging.core.DataHolder;
import com.raldevik.nanoagent.messaging.messages.MessageContentBase;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The filters as the configuration builds them: ignored services and host mapping. */
public class MessageFilterRulesTest {

    private static final String JAVA_SHOP = "urn:com.raldevik.servicegenres:JAVA:example.Shop";

    @Test
    public void ignoredServiceStopsItsEntriesAndItsDiscoveredWsdl() throws Exception {
        IMessageFilter filter = filter(FilterFactory.XML_IGNORE_SERVICES_CONFIG,
                "<ap:services><ap:service>" + JAVA_SHOP + "</ap:service></ap:services>");
        assertFalse(filter.process(entry("EXCHANGE", JAVA_SHOP, "", "<x/>")));
        assertTrue(filter.process(entry("EXCHANGE", JAVA_SHOP + "2", "", "<x/>")));
        DataHolder discovery = entry("ENDPOINT_DISCOVERY", null, "", "<wsdl:definitions xmlns:wsdl=\"urn:w\" targetNamespace=\""
                + JAVA_SHOP + "\"/>");
        discovery.addProperty("ap:wsdlContained", "true");
        assertFalse(filter.process(discovery));
    }

    @Test
    public void hostMapperMovesServerUrlsToTheAlternateHostAndOnlyCanonicalizesClientUrls() throws Exception {
        IMessageFilter filter = filter(FilterFactory.XML_HOST_MAPPER_CONFIG, "<ap:hostMapper urlProperty=\"ap:requestURL\""
                + " algorithm=\"USEALTERNATE\" alternateHost=\"shop.example.com\" alternatePort=\"80\"/>");
        DataHolder server = entry("EXCHANGE", JAVA_SHOP, "server", "<x/>");
        assertTrue(filter.process(server));
        assertEquals("http://shop.example.com:80/JAVA/example.Shop", server.getPropertyValue("ap:requestURL"));
        DataHolder client = entry("EXCHANGE", JAVA_SHOP, "client", "<x/>");
        assertTrue(filter.process(client));
        assertTrue((String) client.getPropertyValue("ap:requestURL"), ((String) client.getPropertyValue("ap:requestURL"))
                .endsWith(":8080/JAVA/example.Shop"));
    }

    @Test
    public void hostMapperMapsTheAddressesOfADiscoveredWsdlCollectionAndOfItsFiles() throws Exception {
        IMessageFilter filter = filter(FilterFactory.XML_HOST_MAPPER_CONFIG, "<ap:hostMapper urlProperty=\"ap:requestURL\""
                + " algorithm=\"USEALTERNATE\" alternateHost=\"shop.example.com\" alternatePort=\"80\"/>");
        String service = "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap="
                + "\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:apWsdlExt=\"http://namespace.raldevik.com/wsdlExtensions\""
                + " apWsdlExt:copiedFrom=\"http://localhost:8080/%1$s?wsdl\"><wsdl:service name=\"S\"><wsdl:port name=\"P\">"
                + "<soap:address location=\"http://localhost:8080/%1$s\"/></wsdl:port></wsdl:service></wsdl:definitions>";
        String collection = "<ap:wsdlCollection xmlns:ap=\"http://namespace.raldevik.com/amf\"><ap:wsdl><![CDATA["
                + String.format(service, "main") + "]]></ap:wsdl><ap:files><ap:file><![CDATA[" + String.format(service, "imported")
                + "]]></ap:file></ap:files></ap:wsdlCollection>";
        DataHolder discovery = entry("ENDPOINT_DISCOVERY", null, "", collection);
        discovery.removeProperty("ap:requestURL");
        discovery.addProperty("ap:wsdlContained", "true");
        assertTrue(filter.process(discovery));
        String mapped = new String(discovery.getContent().getBytesContent(), StandardCharsets.UTF_8);
        assertTrue(mapped, mapped.contains("location=\"http://shop.example.com:80/main\""));
        assertTrue(mapped, mapped.contains("copiedFrom=\"http://shop.example.com:80/main?wsdl\""));
        assertTrue(mapped, mapped.contains("http://shop.example.com:80/imported"));
    }

    private static IMessageFilter filter(String type, String configuration) throws Exception {
        String xml = "<ap:filterConfiguration xmlns:ap=\"http://namespace.raldevik.com/amf\">" + configuration
                + "</ap:filterConfiguration>";
        Map properties = new HashMap();
        properties.put(FilterFactory.FILTER_ELEMENT, DocumentInstanceFactory.create(xml, false).getDOM().getDocumentElement());
        return FilterFactory.getFactory().createFilter(FilterFactory.XML_CONFIG, type, properties);
    }

    private static DataHolder entry(String type, String namespace, String detectionMode, String content) {
        Map properties = new HashMap();
        properties.put("ap:entryType", type);
        if (namespace != null) {
            properties.put("ap:serviceNamespace", namespace);
        }
        properties.put("ap:detectionMode", detectionMode);
        properties.put("ap:requestURL", "http://localhost:8080/JAVA/example.Shop");
        return new DataHolder(properties, new MessageContentBase(content.getBytes(StandardCharsets.UTF_8), "UTF-8"));
    }
}
