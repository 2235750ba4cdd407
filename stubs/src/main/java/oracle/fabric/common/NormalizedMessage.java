// Stand-in for the SOA fabric's normalized message: holds its payload type and properties.
package oracle.fabric.common;

import java.util.Map;

public class NormalizedMessage {
    private final int payloadType;
    private final Map<String, Object> properties;

    public NormalizedMessage(int payloadType, Map<String, Object> properties) {
        this.payloadType = payloadType;
        this.properties = properties;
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
