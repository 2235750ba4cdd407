// Stand-in for the web-service runtime's provider configuration: holds the endpoint's WSDL, service and port.
package oracle.webservices.provider;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

public class ProviderConfig {
    private final Definition wsdl;
    private final QName wsdlService;
    private final QName wsdlPort;

    public ProviderConfig(Definition wsdl, QName wsdlService, QName wsdlPort) {
        this.wsdl = wsdl;
        this.wsdlService = wsdlService;
        this.wsdlPort = wsdlPort;
    }

    public Definition getWSDL(String path) {
        return wsdl;
    }

    public QName getWSDLService(String path) {
        return wsdlService;
    }

    public QName getWSDLPort(String path) {
        return wsdlPort;
    }
}
