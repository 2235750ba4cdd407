// Stand-in for the web-service runtime's provider interface: a service that answers a SOAP message.
package oracle.webservices.provider;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public interface Provider {
    SOAPMessage processMessage(SOAPMessage request, MessageContext context) throws SOAPException;
}
