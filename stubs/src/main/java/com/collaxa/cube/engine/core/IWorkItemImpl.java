// Stand-in for the process engine's work item: holds its instance, key, scope and custom id.
package com.collaxa.cube.engine.core;

public class IWorkItemImpl extends WorkItem {
    private final WorkItemKey key;
    private final IScope scope;
    private final String customId;

    public IWorkItemImpl(ICubeInstance cubeInstance, WorkItemKey key, IScope scope, String customId) {
        super(cubeInstance);
        this.key = key;
        this.scope = scope;
        this.customId = customId;
    }

    public WorkItemKey getKey() {
        return key;
    }

    public IScope getScope() {
        return scope;
    }

    public String getCustomId() {
        return customId;
    }
}
