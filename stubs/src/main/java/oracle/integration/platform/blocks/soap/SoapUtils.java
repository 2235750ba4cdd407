// Stand-in for the SOA platform's SOAP helpers: operation from the first body element, action from the context.
package oracle.integration.platform.blocks.soap;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;

import oracle.webservices.provider.MessageContext;

public class SoapUtils {
    public static String determineOperation(Definition def, QName service, QName port, MessageContext context,
            SOAPMessage message) throws SOAPException {
        return determineOperationNameFromMessage(def, service, port, message);
    }

    public static String determineOperationNameFromMessage(Definition def, QName service, QName port,
            SOAPMessage message) throws SOAPException {
        QName first = oracle.j2ee.ws.common.soap.SoapUtils.getSOAPBodyFirstChildQName(message);
        return first == null ? null : first.getLocalPart();
    }

    public static String getSOAPAction(MessageContext context) {
        return (String) context.getProperty(BindingProvider.SOAPACTION_URI_PROPERTY);
    }
}
