// Stand-in for the process engine's plug-in configuration: holds property values by property id.
package com.tibco.bw.plugin.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigProps {
    private final Map<Byte, Object> values = new HashMap<Byte, Object>();

    public void setPropertyValue(byte id, Object value) {
        values.put(id, value);
    }

    public boolean getPropertyValueAsBoolean(byte id) {
        return Boolean.TRUE.equals(values.get(id));
    }

    public String getPropertyValueAsString(byte id) {
        return (String) values.get(id);
    }

    public ConfigProps getPropertyValueAsConfigProps(byte id) {
        return (ConfigProps) values.get(id);
    }
}
