// Stand-in for the application server's RMI stub information: holds the stub's name and remote reference.
package weblogic.rmi.internal;

import weblogic.rmi.extensions.server.RemoteReference;

public class StubInfo {
    private final RemoteReference remoteRef;
    private final String stubName;

    public StubInfo(RemoteReference remoteRef, String stubName) {
        this.remoteRef = remoteRef;
        this.stubName = stubName;
    }

    public RemoteReference getRemoteRef() {
        return remoteRef;
    }

    public String getStubName() {
        return stubName;
    }
}
