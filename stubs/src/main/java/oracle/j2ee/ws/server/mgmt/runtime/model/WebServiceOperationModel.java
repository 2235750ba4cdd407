// Stand-in for the web-service runtime's operation model: holds the operation's name and exchange pattern.
package oracle.j2ee.ws.server.mgmt.runtime.model;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

public class WebServiceOperationModel {
    private final QName operationName;
    private final OperationType messageExchangePattern;

    public WebServiceOperationModel(QName operationName, OperationType messageExchangePattern) {
        this.operationName = operationName;
        this.messageExchangePattern = messageExchangePattern;
    }

    public QName getOperationName() {
        return operationName;
    }

    public OperationType getMessageExchangePattern() {
        return messageExchangePattern;
    }
}
