package com.raldevik.nanoagent.wtc.utils;

import java.text.MessageFormat;

/**
 * This class encapsulates generation of
 * SOAP bodies for WTC messages.
 */
public final class WtcMessageUtils {

    /** WTC message body template */
    private static String WTC_MESSAGE_TEMPLATE =
        "<ns1:{0} xmlns:ns1=\"{1}\"\n><ECID>{2}</ECID>\n</ns1:{0}>\n";


    /**
     * @return body SOAP Body for the WTC Message
     */
    public static String generateSoapBody(final String operationName, final String operationNamespace,
                                           String ecid) {
        // {0} names both tags. For example, "getQuote", "urn:x", "abc" gives <ns1:getQuote
        // xmlns:ns1="urn:x"> wrapping <ECID>abc</ECID>.
        return MessageFormat.format(WTC_MESSAGE_TEMPLATE, operationName, operationNamespace, ecid );
    }

}
