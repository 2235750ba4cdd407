// Stand-in for the web-service runtime's WSDL information of a dispatch: holds the port type's operations.
package oracle.j2ee.ws.common.jaxws;

import java.util.List;

import javax.wsdl.Operation;

public class AddressingWSDLInfo {
    private final List<Operation> portTypeOperations;

    public AddressingWSDLInfo(List<Operation> portTypeOperations) {
        this.portTypeOperations = portTypeOperations;
    }

    public List<Operation> getPortTypeOperations() {
        return portTypeOperations;
    }
}
