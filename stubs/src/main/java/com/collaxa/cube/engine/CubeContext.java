// Stand-in for the process engine's call context: holds the environment values and resources put into it.
package com.collaxa.cube.engine;

import com.collaxa.cube.CubeException;

import java.util.HashMap;
import java.util.Map;

public class CubeContext implements ICubeContext {
    private final Map<String, Object> environment = new HashMap<String, Object>();
    private final Map<String, Object> resources = new HashMap<String, Object>();

    public void putInEnvironment(String name, Object value) {
        environment.put(name, value);
    }

    public void bind(String name, Object resource) {
        resources.put(name, resource);
    }

    public Object getFromEnvironment(String name) {
        return environment.get(name);
    }

    public Object lookup(String name) throws CubeException {
        return resources.get(name);
    }
}
