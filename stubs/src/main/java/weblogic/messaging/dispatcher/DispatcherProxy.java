// Stand-in for the application server's remote dispatcher: holds the remote JVM it reaches.
package weblogic.messaging.dispatcher;

import weblogic.rjvm.RJVM;

public class DispatcherProxy {
    private final RJVM rjvm;

    public DispatcherProxy(RJVM rjvm) {
        this.rjvm = rjvm;
    }

    public RJVM getRJVM() {
        return rjvm;
    }
}
