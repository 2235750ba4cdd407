/*
 * Wraps a captured payload in a small XML request or response element named after the operation,
 * replacing the payload with a length note when it exceeds the size limit for the JAXRS genre.
 */
package com.raldevik.nanoagent.jaxrs.utils;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;

import java.text.MessageFormat;
import java.util.Map;

public class JaxrsUtility {
    /**
     * {0} is the operation name, {1} the namespace and {2} the payload, so operation foo yields a
     * fooRequest element.
     */
    private static final String REQUEST_MESSAGE_TEMPLATE =
        "<{0}Request xmlns=\"{1}\"> " +
            "<in0 type=\"xsd:anyType\">{2}</in0>" +
            "</{0}Request>";

    private static final String RESPONSE_MESSAGE_TEMPLATE =
        "<{0}Response xmlns=\"{1}\"> " +
            "<{0}Return type=\"xsd:anyType\">{2}</{0}Return>" +
            "</{0}Response>";
    
    public static String buildMessageContent(String detail, boolean isRequest, String operationName, 
                                             String operationNamespace , Map extensionProps) {
        // snipping 
        int sizeLimit = Utils.getSizeLimit(EndpointGenre.JAXRS, extensionProps);
        // A limit of -1 or lower disables snipping; with limit 100, a 250-character detail becomes
        // the text Snipped 250.
        if (sizeLimit > -1 && detail.length() > sizeLimit) {
            detail = "Snipped " + detail.length();
        }
        if ( isRequest ) {
            return MessageFormat.format(REQUEST_MESSAGE_TEMPLATE, operationName,
                                        operationNamespace, detail);
        }
        return MessageFormat.format(RESPONSE_MESSAGE_TEMPLATE, operationName, 
                                    operationNamespace, detail);
    }
}
