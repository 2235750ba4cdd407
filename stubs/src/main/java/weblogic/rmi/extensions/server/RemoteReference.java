// Stand-in for the application server's remote reference: names the JVM that hosts the remote object.
package weblogic.rmi.extensions.server;

public interface RemoteReference {
    Object getHostID();
}
