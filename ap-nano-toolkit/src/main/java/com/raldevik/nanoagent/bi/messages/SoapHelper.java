package com.raldevik.nanoagent.bi.messages;

import com.raldevik.util.xml.DocumentPrettyPrinter;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Helper methods for generating strings from Soap objects.
 */
public class SoapHelper {

    /**
     * Gets a pretty print string from the SOAP body
     *
     * @param msg the SOAP message, may be null
     * @return the body string, or "" if msg is null
     * @throws SOAPException
     */
    public static String getBodyString(SOAPMessage msg) throws SOAPException {
        if (msg == null) return "";
        DocumentPrettyPrinter printer = new DocumentPrettyPrinter(msg.getSOAPBody());

        // The output starts at the body element with no XML declaration.
        printer.setXMLDeclaration(false);

        return printer.toString();
    }

    /**
     * Gets a pretty print string from the full SOAP message
     *
     * @param msg the SOAP message, may be null
     * @return the envelope string, or "" if msg is null
     * @throws SOAPException
     */
    public static String getString(SOAPMessage msg) throws SOAPException {
        if (msg == null) return "";

        // Unlike getBodyString, this includes the whole envelope, headers and body.
        DocumentPrettyPrinter printer = new DocumentPrettyPrinter(msg.getSOAPPart().getEnvelope());

        printer.setXMLDeclaration(false);

        return printer.toString();
    }
}
