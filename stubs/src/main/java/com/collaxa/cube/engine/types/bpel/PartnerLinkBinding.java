// Stand-in for the process engine's partner link binding: holds its properties.
package com.collaxa.cube.engine.types.bpel;

import java.util.Map;

public class PartnerLinkBinding {
    private final Map<String, String> properties;

    public PartnerLinkBinding(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getPropertyValue(String name) {
        return properties.get(name);
    }
}
