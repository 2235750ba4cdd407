// Stand-in for the web-service runtime's provider: the endpoint that processes a message context, or answers a SOAP message.
package oracle.webservices.provider;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public interface Provider {
    void processMessage(MessageContext context) throws Exception;

    SOAPMessage processMessage(SOAPMessage request, MessageContext context) throws SOAPException;
}
