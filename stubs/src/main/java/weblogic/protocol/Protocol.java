// Stand-in for the application server's network protocol: holds its URL prefix.
package weblogic.protocol;

public class Protocol {
    private final String asURLPrefix;

    public Protocol(String asURLPrefix) {
        this.asURLPrefix = asURLPrefix;
    }

    public String getAsURLPrefix() {
        return asURLPrefix;
    }
}
