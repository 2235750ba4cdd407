// Stand-in for the application server's reference to an object in the same JVM.
package weblogic.rmi.extensions.server;

public interface CollocatedRemoteReference extends RemoteReference {
}
