// Stand-in for the workflow identity configuration service port type (a type only).
package oracle.bpel.services.identity.soap;

public interface IdentityConfigServicePortType {
}
