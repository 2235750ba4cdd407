// Stand-in for the application server's dispatcher state: holds the remote dispatcher it delegates to.
package weblogic.messaging.dispatcher;

public class DispatcherWrapperState {
    private final Object remoteDelegate;

    public DispatcherWrapperState(Object remoteDelegate) {
        this.remoteDelegate = remoteDelegate;
    }

    public Object getRemoteDelegate() {
        return remoteDelegate;
    }
}
