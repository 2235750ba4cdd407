// Stand-in for the web-service runtime's SOAP fault exception: holds the fault message.
package oracle.webservices;

import javax.xml.soap.SOAPMessage;

public class SOAPFaultException extends RuntimeException {
    private final SOAPMessage soapMessage;

    public SOAPFaultException(SOAPMessage soapMessage) {
        this.soapMessage = soapMessage;
    }

    public SOAPMessage getSOAPMessage() {
        return soapMessage;
    }
}
