// Stand-in for the web-service runtime's addressing URI: holds the URI it is given.
package oracle.j2ee.ws.common.addressing.api;

public class AttributedURI {
    private final String uri;

    public AttributedURI(String uri) {
        this.uri = uri;
    }

    public String toString() {
        return uri;
    }
}
