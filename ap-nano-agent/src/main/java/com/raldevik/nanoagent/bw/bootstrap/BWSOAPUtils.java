/*
 * Turns SOAP message trees into indented XML text and builds service names and URIs for SOAP over
 * JMS. The three serializers share one pattern: make a serializer factory on the processing
 * context, descend from the input node, and stream the reached node into a StringWriter between
 * startDocument and endDocument. Input and output serialize the input's grandchild, the fault form
 * its child. A null input yields null.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import com.tibco.gxml.sa.processor.serialization.api.GxSerializerFactory;
import com.tibco.gxml.sa.processor.serialization.impl.SerializerFactory;

import java.io.StringWriter;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxProcessingContext;
import org.gxml.sa.GxSequenceHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BWSOAPUtils {

    /**
     * Descends to the first child of the first child; if either level holds several nodes, only
     * the first is serialized.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getSOAPInput(N input,
                                                                                GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        GxSerializerFactory<I, U, N, A, S, T, X> sf =
        (GxSerializerFactory<I, U, N, A, S, T, X>)new SerializerFactory(gpc);
        sf.setIndent(Boolean.TRUE);
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);
        rootElement = model.getFirstChild(rootElement);


        StringWriter inputWriter = new StringWriter();
        GxSequenceHandler<A, S, T> handler = sf.newSerializer(inputWriter);
        // The stream is bracketed by startDocument and endDocument, and the writer's text is read
        // only after endDocument.
        handler.startDocument(null);

        model.stream(rootElement, true, true, handler);
        handler.endDocument();

        return inputWriter.toString();
    }

    /**
     * Same steps as getSOAPInput, serializing the input's grandchild.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getSOAPOutput(N input,
                                                                                 GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        GxSerializerFactory<I, U, N, A, S, T, X> sf =
        (GxSerializerFactory<I, U, N, A, S, T, X>)new SerializerFactory(gpc);
        sf.setIndent(Boolean.TRUE);
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);
        rootElement = model.getFirstChild(rootElement);

        StringWriter outputWriter = new StringWriter();
        GxSequenceHandler<A, S, T> handler = sf.newSerializer(outputWriter);

        handler.startDocument(null);

        model.stream(rootElement, true, true, handler);
        handler.endDocument();

        return outputWriter.toString();
    }

    /**
     * Serializes the input's first child, one level higher than the other two, so the element
     * directly under the input appears in the text.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getSOAPFaultOutput(N input,
                                                                                      GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        GxSerializerFactory<I, U, N, A, S, T, X> sf =
        (GxSerializerFactory<I, U, N, A, S, T, X>)new SerializerFactory(gpc);
        sf.setIndent(Boolean.TRUE);
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);


        StringWriter outputWriter = new StringWriter();
        GxSequenceHandler<A, S, T> handler = sf.newSerializer(outputWriter);

        handler.startDocument(null);

        model.stream(rootElement, true, true, handler);
        handler.endDocument();

        return outputWriter.toString();
    }
    
    /**
     * Keeps the text after the last colon: 'ns:Svc' gives 'Svc'; a name with no colon is returned
     * whole, since lastIndexOf gives -1 and substring(0) is the full string.
     */
    public static String vadlidateStringForService(String serviceName){
        int pos = serviceName.lastIndexOf(":");
        return serviceName.substring(pos+1);
    }
    
    public static String getServiceURIForSoapOverJms(String jmsURL, String serviceName, String destinationName){
        return "jms"+jmsURL.substring(jmsURL.indexOf(":"))+"/"+vadlidateStringForService(serviceName)+"?URI="+destinationName;
    }
    
    /**
     * Removes from the last index down, so a live NodeList that shrinks on each removal keeps the
     * remaining indices valid; every item must be an Element with a parent.
     */
    public static void removeNodes(NodeList nodes){
        for(int i=nodes.getLength()-1;i>=0;i--) {
            Element node = (Element)nodes.item(i);
            node.getParentNode().removeChild(node);
        }
    }
    
}
