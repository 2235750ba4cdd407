// Stand-in for the application server's RMI stub contract: a stub gives its stub information.
package weblogic.rmi.internal;

public interface StubInfoIntf {
    StubInfo getStubInfo();
}
