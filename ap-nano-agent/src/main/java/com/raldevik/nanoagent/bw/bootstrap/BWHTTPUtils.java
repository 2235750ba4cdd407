/*
 * Reads HTTP request fields out of an XML input tree through the GXML model and name bridge of a
 * processing context. Every lookup starts at the first child of the given input node, treated as
 * the root, and finds named children in the empty namespace. Single values come back as strings,
 * while parameters and headers are flattened into new maps. A null input yields null from each
 * reader. A small holder for event-source details sits alongside as a nested class.
 */
package com.raldevik.nanoagent.bw.bootstrap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gxml.sa.GxModel;
import org.gxml.sa.GxNameBridge;
import org.gxml.sa.GxProcessingContext;

public class BWHTTPUtils {

    /**
     * Returns the text of the RequestURI child of the root, or null when the input or that child
     * is absent.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getHTTPRequestURI(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        S operationName = nameBridge.symbolize("RequestURI");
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
     * Same lookup as getHTTPRequestURI, but for the Method child.
     */
    public static <I, U, N extends I, A extends I, S, T, X> String getHTTPMethod(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        S operationName = nameBridge.symbolize("Method");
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
     * Merges three sources into one raw Map in a fixed order: QueryString pairs, then PostData
     * pairs, then each child element of parameters. Later puts overwrite earlier ones, so query
     * 'a=1' plus a parameters child a holding 2 gives a=2. Values are not URL-decoded by this
     * code. An input with none of the three children gives an empty map, not null.
     */
    public static <I, U, N extends I, A extends I, S, T, X> Map getHTTPParameter(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        Map map = new HashMap();
        String queryString = null;
        GxNameBridge<S> nameBridge = gpc.getNameBridge();
        S emptyNs = nameBridge.symbolize("");
        S queryStringName = nameBridge.symbolize("QueryString");
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);

        N queryStringElement = model.getFirstChildElementByName(rootElement, emptyNs, queryStringName);

        if (queryStringElement != null) {
            queryString = model.getStringValue(queryStringElement);
        }

        if ((queryString != null) && (!(queryString.equals(""))) ) {
            String[] splits1 = queryString.split("&");
            for (int i = 0; i < splits1.length; i++) {
                // Splitting on '=' keeps only exact pairs: 'a=1' is stored, while 'a', 'a=' (split
                // drops the trailing empty string, leaving length 1) and 'a=1=2' (length 3) are
                // skipped. Repeated names keep the last value.
                String[] splits2 = splits1[i].split("=");
                if (splits2.length == 2) {
                    map.put(splits2[0], splits2[1]);
                }
            }
        }
        
        String postData = null;
        S postDataName = nameBridge.symbolize("PostData");
        N postDataElement = model.getFirstChildElementByName(rootElement, emptyNs, postDataName);

        if (postDataElement != null) {
            postData = model.getStringValue(postDataElement);
        }

        // Post data uses the same '&' and '=' rules as the query string, so its pairs overwrite
        // query pairs of the same name.
        if ((postData != null) && (!(postData.equals(""))) ) {
            String[] splits1 = postData.split("&");
            for (int i = 0; i < splits1.length; i++) {
                String[] splits2 = splits1[i].split("=");
                if (splits2.length == 2) {
                    map.put(splits2[0], splits2[1]);
                }
            }
        }

        // named parameters given as child elements of "parameters"
        S parametersName = nameBridge.symbolize("parameters");
        // Each child element of parameters is stored by local name with its whole string value,
        // with no splitting, and overrides both earlier sources.
        N pramaters = model.getFirstChildElementByName(rootElement, emptyNs, parametersName);

        if (pramaters != null) {
            java.util.Iterator<N> ite = model.getChildElements(pramaters).iterator();
            while (ite.hasNext()) {
                N parameter = ite.next();
                String parameterName = model.getLocalNameAsString(parameter);
                String parameterValue = model.getStringValue(parameter);
                map.put(parameterName, parameterValue);
            }
        }

        return map;
    }

    /**
     * Flattens the root's child elements into one map: children of Headers become entries keyed by
     * their local names, the parameters child is skipped, and every other child is stored under
     * its own local name. Because all entries share the map, document order decides clashes; a
     * RequestURI header listed after the RequestURI element replaces that element's value.
     */
    public static <I, U, N extends I, A extends I, S, T, X> Map getHTTPHeader(N input, GxProcessingContext<I, U, N, A, S, T, X> gpc) {
        if (input == null) {
            return null;
        }
        Map map = new HashMap();
        
        GxModel<N, A, S, T> model = gpc.getModel();
        N rootElement = model.getFirstChild(input);
        java.util.Iterator<N> ite = model.getChildElements(rootElement).iterator();
        while (ite.hasNext()) {
            N parameter = ite.next();
            String parameterName = model.getLocalNameAsString(parameter);
            if (parameterName.equals("Headers")) {
                java.util.Iterator<N> headerIte = model.getChildElements(parameter).iterator();
                while (headerIte.hasNext()) {
                    N header = headerIte.next();
                    String headerName = model.getLocalNameAsString(header);
                    String headerValue = model.getStringValue(header);
                    map.put(headerName, headerValue);
                }
            } else if (parameterName.equals("parameters")) {
                continue;
            } else {
                String parameterValue = model.getStringValue(parameter);
                map.put(parameterName, parameterValue);
            }
            
        }

        return map;
    }

    /**
     * Public-field holder; the constructor copies each argument into the field of the same name
     * with no checks.
     */
    public static class EventSourceInfo {
        public String host;
        public String port;
        public String serviceName;
        public String serviceNamespace;
        public String requestURI;
        public String requestPath;
        public boolean isSoapOverJMS;
        public String protocol;
        
        public EventSourceInfo(String host, String port, String serviceName, String serviceNamespace,
                              String requestURI, String requestPath, boolean isSoapOverJMS, String protocol) {
            this.host = host;
            this.port = port;
            this.serviceName = serviceName;
            this.serviceNamespace = serviceNamespace;
            this.requestURI = requestURI;
            this.requestPath = requestPath;
            this.isSoapOverJMS = isSoapOverJMS;
            this.protocol = protocol;
        }
        
    }
}
