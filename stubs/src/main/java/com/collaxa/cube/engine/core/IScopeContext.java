// Stand-in for the process engine's scope context: holds the root scope.
package com.collaxa.cube.engine.core;

public class IScopeContext {
    private final IScopeImpl rootScope;

    public IScopeContext(IScopeImpl rootScope) {
        this.rootScope = rootScope;
    }

    public IScopeImpl getRootScope() {
        return rootScope;
    }
}
