// Stand-in for the process engine's process instance: holds its ids, process and scopes.
package com.collaxa.cube.engine.core;

public class CubeInstance implements ICubeInstance {
    private final String id;
    private final String processId;
    private final String revisionTag;
    private final ICubeProcess processClass;
    private final IScopeContext scopeContext;

    public CubeInstance(String id, String processId, String revisionTag, ICubeProcess processClass,
            IScopeContext scopeContext) {
        this.id = id;
        this.processId = processId;
        this.revisionTag = revisionTag;
        this.processClass = processClass;
        this.scopeContext = scopeContext;
    }

    public String getId() {
        return id;
    }

    public String getProcessId() {
        return processId;
    }

    public String getRevisionTag() {
        return revisionTag;
    }

    public ICubeProcess getProcessClass() {
        return processClass;
    }

    public IScopeContext getScopeContext() {
        return scopeContext;
    }
}
