// Stand-in for the web-service runtime's provider message context: holds the properties it is given.
package oracle.webservices.provider;

import java.util.HashMap;
import java.util.Map;

public class MessageContext {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
