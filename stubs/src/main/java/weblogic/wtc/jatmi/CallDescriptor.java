// Stand-in for the application server's TP-monitor connector's call descriptor: the handle of an asynchronous call.
package weblogic.wtc.jatmi;

public interface CallDescriptor {
}
