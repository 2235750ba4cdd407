// Stand-in for the web-service runtime's WSDL SOAP address: the WSDL4J SOAP address.
package oracle.j2ee.ws.wsdl.extensions.soap;

public class SOAPAddressImpl extends com.ibm.wsdl.extensions.soap.SOAPAddressImpl {
}
