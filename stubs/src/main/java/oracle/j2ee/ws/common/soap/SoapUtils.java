// Stand-in for the web-service runtime's SOAP helpers: the name of the first element in a message body.
package oracle.j2ee.ws.common.soap;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SoapUtils {
    public static QName getSOAPBodyFirstChildQName(SOAPMessage message) throws SOAPException {
        for (Iterator it = message.getSOAPBody().getChildElements(); it.hasNext();) {
            Object child = it.next();
            if (child instanceof SOAPElement) {
                SOAPElement element = (SOAPElement) child;
                return new QName(element.getNamespaceURI(), element.getLocalName());
            }
        }
        return null;
    }
}
