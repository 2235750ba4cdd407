// Stand-in for the application server's thread-local initial value: says whether child threads inherit and what they get.
package weblogic.kernel;

public class ThreadLocalInitialValue {
    final boolean inheritable;

    public ThreadLocalInitialValue(boolean inheritable) {
        this.inheritable = inheritable;
    }

    protected Object initialValue() {
        return null;
    }

    protected Object childValue(Object parentValue) {
        return parentValue;
    }
}
