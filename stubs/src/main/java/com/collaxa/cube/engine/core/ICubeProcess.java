// Stand-in for the process engine's process class: holds its id and its maps by element id.
package com.collaxa.cube.engine.core;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.map.ICubeMap;
import com.oracle.bpel.client.NormalizedMessage;

import java.util.Map;

public class ICubeProcess {
    private final String id;
    private final Map<String, ICubeMap> maps;

    public ICubeProcess(String id, Map<String, ICubeMap> maps) {
        this.id = id;
        this.maps = maps;
    }

    public String getId() {
        return id;
    }

    public ICubeMap lookupMapFromElement(String elementId) {
        return maps.get(elementId);
    }

    /** Delivers the message to the instance: its payload becomes the operation's variable in the root scope. */
    public void invokeMethod(CubeInstance instance, String operation, NormalizedMessage message, ICubeContext context) {
        IScopeImpl root = instance.getScopeContext().getRootScope();
        root.declare(operation);
        root.set(operation, message.getPayload());
    }
}
