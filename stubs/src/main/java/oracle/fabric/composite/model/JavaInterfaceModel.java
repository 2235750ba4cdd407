// Stand-in for the SOA fabric's Java interface model: holds the interface name.
package oracle.fabric.composite.model;

public class JavaInterfaceModel extends InterfaceTypeModel {
    private final String interfaceName;

    public JavaInterfaceModel(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }
}
