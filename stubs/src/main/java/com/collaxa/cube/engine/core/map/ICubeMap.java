// Stand-in for the process engine's process map: holds its nodes by id.
package com.collaxa.cube.engine.core.map;

import java.util.Map;

public class ICubeMap {
    private final Map<String, ICubeNode> nodes;

    public ICubeMap(Map<String, ICubeNode> nodes) {
        this.nodes = nodes;
    }

    public ICubeNode getNode(String id) {
        return nodes.get(id);
    }
}
