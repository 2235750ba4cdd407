// Stand-in for the application server's base class of generated RMI stubs.
package weblogic.rmi.internal;

public class Stub {
}
