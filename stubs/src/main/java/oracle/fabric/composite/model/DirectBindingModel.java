// Stand-in for the SOA fabric's direct binding model: holds its connection settings, binding type and parent.
package oracle.fabric.composite.model;

import java.util.Map;

import oracle.fabric.blocks.BindingType;

public class DirectBindingModel {
    private final String connectionFactory;
    private final String address;
    private final Map<String, Object> connectionProperties;
    private final BindingType bindingType;
    private final Object configParent;

    public DirectBindingModel(String connectionFactory, String address, Map<String, Object> connectionProperties,
            BindingType bindingType, Object configParent) {
        this.connectionFactory = connectionFactory;
        this.address = address;
        this.connectionProperties = connectionProperties;
        this.bindingType = bindingType;
        this.configParent = configParent;
    }

    public String getConnectionFactory() {
        return connectionFactory;
    }

    public String getAddress() {
        return address;
    }

    public Map<String, Object> getConnectionProperties() {
        return connectionProperties;
    }

    public BindingType getBindingType() {
        return bindingType;
    }

    public Object getConfigParent() {
        return configParent;
    }
}
