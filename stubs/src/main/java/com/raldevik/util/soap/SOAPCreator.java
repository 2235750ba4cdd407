// Stand-in for the maker's SOAP message writer: a SOAP 1.1 envelope whose body holds a fault.
package com.raldevik.util.soap;

import com.raldevik.util.StackTrace;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

public class SOAPCreator {
    public static final int SOAP1_1 = 1;
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final XMLCreator body = new XMLCreator();

    /** Only SOAP1_1 is written. */
    public SOAPCreator(int version) {
        if (version != SOAP1_1)
            throw new IllegalArgumentException("SOAP version " + version + " is not supported");
    }

    /** Puts a fault with the code (in the envelope namespace), the message and, if any, the stack trace of t into the body. */
    public void soapFault(String code, String message, Throwable t) {
        body.beginElement("soap:Fault");
        body.writeQNameElement("faultcode", null, QName.soapFaultQName(code));
        body.beginElement("faultstring");
        body.writeText(message);
        body.endElement();
        if (t != null) {
            body.beginElement("detail");
            body.writeText(StackTrace.getStackTrace(t));
            body.endElement();
        }
        body.endElement();
    }

    public String toString() {
        XMLCreator env = new XMLCreator();
        env.beginElement("soap:Envelope");
        env.addNamespaceAttr("soap", ENVELOPE_NS);
        env.beginElement("soap:Body");
        env.writeRaw(body.toString());
        env.endElement();
        env.endElement();
        return env.toString();
    }
}
