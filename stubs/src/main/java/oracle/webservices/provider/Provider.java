// Stand-in for the web-service runtime's provider: the endpoint that processes a message context.
package oracle.webservices.provider;

public interface Provider {
    void processMessage(MessageContext context) throws Exception;
}
