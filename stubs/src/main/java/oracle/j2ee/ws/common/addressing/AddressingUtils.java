// Stand-in for the web-service runtime's addressing helpers: tells anonymous from real reply and fault addresses.
package oracle.j2ee.ws.common.addressing;

import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.api.AttributedURI;

public class AddressingUtils {
    private static final String ANONYMOUS = "http://www.w3.org/2005/08/addressing/anonymous";

    public static boolean isNonAnonInboundReplyTo(AddressingPropertiesImpl properties, SOAPMessage message) {
        return properties != null && properties.getReplyTo() != null && !isAnonymous(properties.getReplyTo());
    }

    public static boolean isAnonymousFaultTo(AddressingPropertiesImpl properties) {
        return properties != null && properties.getFaultTo() != null && isAnonymous(properties.getFaultTo());
    }

    private static boolean isAnonymous(AttributedURI uri) {
        return ANONYMOUS.equals(uri.toString());
    }
}
