// Stand-in for the application server's thread-local factory.
package weblogic.kernel;

public class AuditableThreadLocalFactory {
    public static AuditableThreadLocal createThreadLocal() {
        return new AuditableThreadLocal(null);
    }

    public static AuditableThreadLocal createThreadLocal(ThreadLocalInitialValue initialValue) {
        return new AuditableThreadLocal(initialValue);
    }
}
