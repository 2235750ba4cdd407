// Stand-in for the web-service runtime's WSDL definition: the WSDL4J definition.
package oracle.j2ee.ws.wsdl;

public class DefinitionImpl extends com.ibm.wsdl.DefinitionImpl {
}
