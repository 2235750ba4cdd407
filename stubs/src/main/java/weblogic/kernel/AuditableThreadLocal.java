// Stand-in for the application server's thread local: one value a thread, inherited by child threads when its initial value says so.
package weblogic.kernel;

public class AuditableThreadLocal {
    private final ThreadLocal<Object> local;

    AuditableThreadLocal(final ThreadLocalInitialValue value) {
        if (value == null) {
            local = new ThreadLocal<Object>();
        } else if (value.inheritable) {
            local = new InheritableThreadLocal<Object>() {
                protected Object initialValue() {
                    return value.initialValue();
                }

                protected Object childValue(Object parentValue) {
                    return value.childValue(parentValue);
                }
            };
        } else {
            local = ThreadLocal.withInitial(value::initialValue);
        }
    }

    public Object get() {
        return local.get();
    }

    public void set(Object value) {
        local.set(value);
    }
}
