// Stand-in for the web-service runtime's provider operation: an operation model of a provider port.
package oracle.j2ee.ws.server.provider;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;

public class ProviderOperation extends WebServiceOperationModel {
    public ProviderOperation(QName operationName, OperationType messageExchangePattern) {
        super(operationName, messageExchangePattern);
    }
}
