// Stand-in for the web-service runtime's addressing properties of a message.
package oracle.j2ee.ws.common.addressing.api;

public interface AddressingProperties {
    AttributedURI getMessageID();

    AttributedURI[] getRelatesTo();
}
