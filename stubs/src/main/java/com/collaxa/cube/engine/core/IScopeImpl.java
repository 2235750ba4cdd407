// Stand-in for the process engine's variable scope: holds the variables declared and set in it.
package com.collaxa.cube.engine.core;

import java.util.HashMap;
import java.util.Map;

public class IScopeImpl implements IScope {
    private final Map<String, Object> variables = new HashMap<String, Object>();

    public boolean contains(String name) {
        return variables.containsKey(name);
    }

    public void declare(String name) {
        variables.put(name, null);
    }

    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public Object getObject(String name) {
        return variables.get(name);
    }

    public void removeLocalVariant(String name, boolean all) {
        variables.remove(name);
    }
}
