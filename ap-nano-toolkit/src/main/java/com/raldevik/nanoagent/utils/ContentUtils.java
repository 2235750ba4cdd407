package com.raldevik.nanoagent.utils;

import java.text.MessageFormat;

public final class ContentUtils {
	
    /**
     *  Utility constructor
     *  Require a private constructor prevent this class from being instantiated
     */
    private ContentUtils() {        
    }
    
    /**
     * Create a 'truncated' soap message template.
     * 
     * @param soapHeader
     * @param op
     * @param opNs
     * @param isSoap12
     * @param isResponse
     * 
     * @return String returns the truncated soap message. 
     */
    public static String getTruncated(String soapHeader, String  op, String  opNs,  boolean  isSoap12, boolean  isResponse){
        // The template argument order is op {0}, namespace {1}, header {2}, envelope {3}. For
        // example op "getQuote" with isResponse true gives <getQuoteResponse xmlns="...">TRUNCATED
        // SOAP RESPONSE</getQuoteResponse>.
        String soapMsgTemplate;
        if(isResponse) soapMsgTemplate = TRUNCATED_RESPONSE_MESSAGE;
        else           soapMsgTemplate = TRUNCATED_REQUEST_MESSAGE;
        // The SOAP 1.1 and 1.2 envelopes differ only in the namespace bound to the soap prefix.
        String env = (isSoap12)?Envelope12:Envelope1;        
        // Arguments are inserted verbatim without XML escaping. A null argument is written as
        // "null".
        return MessageFormat.format(soapMsgTemplate, op, opNs,soapHeader,env);
    }

    private static String TRUNCATED_REQUEST_MESSAGE
        = "{3}{2} <soap:Body><{0} xmlns=\"{1}\">TRUNCATED SOAP REQUEST</{0}></soap:Body></soap:Envelope>";

    private static String TRUNCATED_RESPONSE_MESSAGE
        = "{3}{2} <soap:Body><{0}Response xmlns=\"{1}\">TRUNCATED SOAP RESPONSE</{0}Response></soap:Body></soap:Envelope>";

    
    private static String Envelope1
        = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
    
    private static String Envelope12
        = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">";
    
}
