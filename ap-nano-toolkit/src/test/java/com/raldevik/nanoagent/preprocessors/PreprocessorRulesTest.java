package com.raldevik.nanoagent.preprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevik.nanoagent.messaging.DetectionMode;
import com.raldevik.nanoagent.messaging.configuration.Flow;
import com.raldevik.nanoagent.preprocessors.configuration.PreprocessorFactory;
import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The preprocessors as the configuration builds them: include/exclude of classes and service aggregation. */
public class PreprocessorRulesTest {

    @Test
    public void includedNameWinsOverAnExcludePatternAndAClassMatchingNeitherIsDropped() throws Exception {
        IMessagePreprocessor classes = preprocessor(PreprocessorFactory.XML_INCLUDE_EXCLUDE_CONFIG,
                "<ap:classes action=\"exclude\"><ap:class pattern=\"java.lang.*\"/></ap:classes>"
                + "<ap:classes action=\"include\"><ap:class name=\"java.lang.String\"/></ap:classes>");
        assertTrue(classes.preprocess(context(String.class, EndpointGenre.JAVA, DetectionMode.SERVER), Flow.REQUEST));
        assertFalse(classes.preprocess(context(Integer.class, EndpointGenre.JAVA, DetectionMode.SERVER), Flow.REQUEST));
        assertFalse(classes.preprocess(context(ArrayList.class, EndpointGenre.JAVA, DetectionMode.SERVER), Flow.REQUEST));
    }

    @Test
    public void singleStarOfAnExcludePatternStopsAtThePackage() throws Exception {
        IMessagePreprocessor classes = preprocessor(PreprocessorFactory.XML_INCLUDE_EXCLUDE_CONFIG,
                "<ap:classes action=\"exclude\"><ap:class pattern=\"java.lang.*\"/></ap:classes>");
        assertFalse(classes.preprocess(context(Integer.class, EndpointGenre.JAVA, DetectionMode.SERVER), Flow.REQUEST));
        assertTrue(classes.preprocess(context(java.lang.reflect.Method.class, EndpointGenre.JAVA, DetectionMode.SERVER),
                Flow.REQUEST));
        assertFalse(classes.supports(EndpointGenre.JMS));
    }

    @Test
    public void dollarOfAnInnerClassInAPatternIsMatchedAsItself() throws Exception {
        IMessagePreprocessor classes = preprocessor(PreprocessorFactory.XML_INCLUDE_EXCLUDE_CONFIG,
                "<ap:classes action=\"exclude\"><ap:class pattern=\"java.util.AbstractMap$*\"/></ap:classes>");
        assertFalse(classes.preprocess(context(AbstractMap.SimpleEntry.class, EndpointGenre.JAVA, DetectionMode.SERVER),
                Flow.REQUEST));
    }

    @Test
    public void aggregationFoldsTheServiceIntoTheApplicationAndSuffixesTheOperation() throws Exception {
        IMessagePreprocessor app = preprocessor(PreprocessorFactory.XML_SERVICE_AGGREGATION_CONFIG,
                "<ap:aggregate algorithm=\"appname+genre\" appName=\"shop\" methodQualifier=\"suffix-servicefragmentname\"/>");
        PreprocessorContext context = context(String.class, EndpointGenre.JAVA, DetectionMode.SERVER);
        assertTrue(app.preprocess(context, Flow.REQUEST));
        assertEquals("shop-JAVAService", context.getServiceName());
        assertEquals("price-ShopService", context.getOperationName());
        assertEquals("urn:com.raldevik.servicegenres:JAVA:shop", context.getServiceNamespace());
        assertEquals("http://localhost:8080/JAVA/shop", context.getRequestPath());
        assertTrue(app.shouldBeLastInChain());
    }

    @Test
    public void jmsAggregationNamesTheFragmentAfterTheQueueAndBlanksTheClientsOperationAndHost() throws Exception {
        IMessagePreprocessor queues = preprocessor(PreprocessorFactory.XML_JMS_SERVICE_AGGREGATION_CONFIG,
                "<ap:aggregate algorithm=\"appname+genre\" appName=\"orders\" methodQualifier=\"prefix-servicefragmentname\"/>");
        PreprocessorContext server = context(String.class, EndpointGenre.JMS, DetectionMode.SERVER);
        queues.preprocess(server, Flow.REQUEST);
        assertEquals("orders-JMSService", server.getServiceName());
        assertEquals("ShopService-orders-price", server.getOperationName());
        PreprocessorContext client = context(String.class, EndpointGenre.JMS, DetectionMode.CLIENT);
        queues.preprocess(client, Flow.REQUEST);
        assertEquals("", client.getOperationName());
        assertEquals("http:///JMS/orders", client.getRequestPath());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aggregationRejectsAnUnknownAlgorithm() throws Exception {
        preprocessor(PreprocessorFactory.XML_SERVICE_AGGREGATION_CONFIG, "<ap:aggregate algorithm=\"genre\" appName=\"shop\"/>");
    }

    private static IMessagePreprocessor preprocessor(String type, String configuration) throws Exception {
        String xml = "<ap:configuration xmlns:ap=\"http://namespace.raldevik.com/amf\">" + configuration + "</ap:configuration>";
        Map properties = new HashMap();
        properties.put(PreprocessorFactory.PREPROCESSOR_ELEMENT, DocumentInstanceFactory.create(xml, false).getDOM().getDocumentElement());
        return PreprocessorFactory.getFactory().createPreprocessor(PreprocessorFactory.XML_CONFIG, type, properties);
    }

    private static PreprocessorContext context(Class cls, EndpointGenre genre, DetectionMode mode) {
        return new PreprocessorContext("ShopService", "price", "urn:shop", "urn:shop", cls, null, genre, mode, "/shop",
                "apjms://localhost:8080/rawName=orders", new HostPort("localhost", 8080, "http"));
    }
}
