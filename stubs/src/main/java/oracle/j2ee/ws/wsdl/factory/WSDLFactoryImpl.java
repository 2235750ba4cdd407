// Stand-in for the web-service runtime's WSDL factory: the WSDL4J factory.
package oracle.j2ee.ws.wsdl.factory;

public class WSDLFactoryImpl extends com.ibm.wsdl.factory.WSDLFactoryImpl {
}
