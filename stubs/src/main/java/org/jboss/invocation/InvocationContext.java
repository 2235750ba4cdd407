// Stand-in for the JBoss EJB 2 invocation context: holds the values it is given by key, and the invoker of the call.
package org.jboss.invocation;

import java.util.HashMap;
import java.util.Map;

public class InvocationContext {
    private final Map<Object, Object> values = new HashMap<Object, Object>();
    private Invoker invoker;

    public void setValue(Object key, Object value) {
        values.put(key, value);
    }

    public Object getValue(Object key) {
        return values.get(key);
    }

    public void setInvoker(Invoker invoker) {
        this.invoker = invoker;
    }

    public Invoker getInvoker() {
        return invoker;
    }
}
