// Stand-in for the application server's clustered reference: holds the replica it currently points at.
package weblogic.rmi.cluster;

import weblogic.rmi.extensions.server.RemoteReference;

public class ClusterableRemoteRef implements RemoteReference {
    private final RemoteReference currentReplica;

    public ClusterableRemoteRef(RemoteReference currentReplica) {
        this.currentReplica = currentReplica;
    }

    public RemoteReference getCurrentReplica() {
        return currentReplica;
    }

    public Object getHostID() {
        return currentReplica == null ? null : currentReplica.getHostID();
    }
}
