// Stand-in for the workflow identity SOAP service (a type only).
package oracle.bpel.services.identity.soap;

public class IdentityServiceSOAP {
}
