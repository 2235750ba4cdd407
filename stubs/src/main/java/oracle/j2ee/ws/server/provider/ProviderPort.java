// Stand-in for the web-service runtime's provider port: holds its service, binding, binding model and operations; finds a message's operation by its first body element.
package oracle.j2ee.ws.server.provider;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.composite.model.WsBindingModel;
import oracle.j2ee.ws.common.soap.SoapUtils;

public class ProviderPort {
    private final QName serviceName;
    private final QName bindingName;
    private final WsBindingModel wsBindingModel;
    private final List<ProviderOperation> operations;

    public ProviderPort(QName serviceName, QName bindingName, WsBindingModel wsBindingModel,
            List<ProviderOperation> operations) {
        this.serviceName = serviceName;
        this.bindingName = bindingName;
        this.wsBindingModel = wsBindingModel;
        this.operations = operations;
    }

    public QName getServiceName() {
        return serviceName;
    }

    public QName getBindingName() {
        return bindingName;
    }

    public WsBindingModel getWsBindingModel() {
        return wsBindingModel;
    }

    public List<ProviderOperation> getOperations() {
        return operations;
    }

    public QName getOperationNameFromInputMessage(SOAPMessage message) throws SOAPException {
        return SoapUtils.getSOAPBodyFirstChildQName(message);
    }

    public ProviderOperation getOperationModelFromInputMessage(SOAPMessage message) throws SOAPException {
        QName name = getOperationNameFromInputMessage(message);
        for (ProviderOperation operation : operations) {
            if (name != null && operation.getOperationName().getLocalPart().equals(name.getLocalPart())) {
                return operation;
            }
        }
        return null;
    }
}
