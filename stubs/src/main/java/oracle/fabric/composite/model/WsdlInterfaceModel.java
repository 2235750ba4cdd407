// Stand-in for the SOA fabric's WSDL interface model: holds the interface and callback interface names.
package oracle.fabric.composite.model;

import javax.xml.namespace.QName;

public class WsdlInterfaceModel extends InterfaceTypeModel {
    private final QName interfaceQName;
    private final QName callbackInterfaceQName;

    public WsdlInterfaceModel(QName interfaceQName, QName callbackInterfaceQName) {
        this.interfaceQName = interfaceQName;
        this.callbackInterfaceQName = callbackInterfaceQName;
    }

    public QName getInterfaceQName() {
        return interfaceQName;
    }

    public QName getCallbackInterfaceQName() {
        return callbackInterfaceQName;
    }
}
