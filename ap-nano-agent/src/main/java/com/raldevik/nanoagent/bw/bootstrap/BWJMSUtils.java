/*
 * Pulls JMS connection and message details: a connection URL chosen from a ConfigProps by two
 * flags, and message ID, body and destination text read from an XML input tree. The tree readers
 * start at the first child of the given input node and return element text, or null when the
 * wanted element is missing.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import com.tibco.bw.plugin.config.ConfigProps;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;

public class BWJMSUtils {

    /**
     * Returns one of three strings, picked by two boolean properties: when the first flag is set,
     * the second chooses between a string from a nested ConfigProps and a string on the connection
     * itself; when it is clear, a third string on the connection is returned. The second flag is
     * read even when the first is clear but then has no effect.
     */
    public static String getJMSURL(ConfigProps jmsConnection) {
        String providerURL = null;
        String jndiContextURL = null;
        boolean useJNDI = jmsConnection.getPropertyValueAsBoolean((byte)24);
        boolean useSharedJNDIConfig = jmsConnection.getPropertyValueAsBoolean((byte)33);
        if (useJNDI) {
            if (useSharedJNDIConfig) {
                ConfigProps jndiConfiguration = jmsConnection.getPropertyValueAsConfigProps((byte)34);
                jndiContextURL = jndiConfiguration.getPropertyValueAsString((byte)12);
                return jndiContextURL;
            } else {
                jndiContextURL = jmsConnection.getPropertyValueAsString((byte)26);
                return jndiContextURL;
            }
        } else {
            providerURL = jmsConnection.getPropertyValueAsString((byte)25);
            return providerURL;
        }
    }

    public static <I, U, N extends I, A extends I, S, T, X> String getJMSMessageID(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc) {

        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        S operationName = nameBridge.symbolize("JMSHeaders");
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);
        // The empty-namespace symbol is replaced here, so the JMSMessageID lookup uses the root's
        // own namespace.
        emptyNs = model.getNamespaceURI(rootElement);

        // The root's first child is used as the headers element without checking its name, so the
        // JMSHeaders symbol made above plays no part in the lookup.
        N operationElement = model.getFirstChild(rootElement);
        if (operationElement != null) {
            operationName = nameBridge.symbolize("JMSMessageID");
            operationElement = model.getFirstChildElementByName(operationElement, emptyNs, operationName);
            if (operationElement != null) {
                String value = model.getStringValue(operationElement);
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the text of the Body child of the root in the empty namespace, or null if there is
     * none.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getJMSMessageContent(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc) {

        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        S operationName = nameBridge.symbolize("Body");

        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);
        N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, operationName);
        if (operationElement != null) {
            String value = model.getStringValue(operationElement);
            return value;
        }
        return null;
    }

    /**
     * isQueue chooses the element read: destinationQueue when true, destinationTopic when false;
     * the symbol made from an empty string first is replaced before use in both cases.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getJMSDestinationName(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc, boolean isQueue) {

        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        S operationName = nameBridge.symbolize("");
        if (isQueue) {
            operationName = nameBridge.symbolize("destinationQueue");
        } else {
            operationName = nameBridge.symbolize("destinationTopic");
        }
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);
        N operationElement = model.getFirstChildElementByName(rootElement, emptyNs, operationName);
        if (operationElement != null) {
            String value = model.getStringValue(operationElement);
            return value;
        }
        return null;
    }
}
