// Stand-in for the SOA fabric's normalized message: holds its payload type, properties and payload parts.
package oracle.fabric.common;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class NormalizedMessage {
    private final int payloadType;
    private final Map<String, Object> properties;
    private final Map<String, Element> payload;

    public NormalizedMessage(int payloadType, Map<String, Object> properties) {
        this(payloadType, properties, new LinkedHashMap<String, Element>());
    }

    public NormalizedMessage(int payloadType, Map<String, Object> properties, Map<String, Element> payload) {
        this.payloadType = payloadType;
        this.properties = properties;
        this.payload = payload;
    }

    /** The message parts by part name. */
    public Map<String, Element> getPayload() {
        return payload;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
