// Stand-in for the process engine's work item key: holds the node id.
package com.collaxa.cube.engine.core;

public class WorkItemKey {
    private final String nodeId;

    public WorkItemKey(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }
}
