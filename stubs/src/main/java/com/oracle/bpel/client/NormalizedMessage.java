// Stand-in for the process engine's client-side message: holds its payload parts and properties.
package com.oracle.bpel.client;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.XMLElement;

public class NormalizedMessage {
    private final Map<String, XMLElement> payload;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public NormalizedMessage(Map<String, XMLElement> payload) {
        this.payload = payload;
    }

    public Map<String, XMLElement> getPayload() {
        return payload;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
