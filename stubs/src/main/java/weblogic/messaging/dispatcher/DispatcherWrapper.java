// Stand-in for the application server's messaging dispatcher: holds the delegate it wraps.
package weblogic.messaging.dispatcher;

public class DispatcherWrapper {
    private final Object delegate;

    public DispatcherWrapper(Object delegate) {
        this.delegate = delegate;
    }

    public Object getDelegate() {
        return delegate;
    }
}
