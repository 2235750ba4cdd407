// Stand-in for the process engine's work item: holds its process instance.
package com.collaxa.cube.engine.core;

public class WorkItem {
    private final ICubeInstance cubeInstance;

    public WorkItem(ICubeInstance cubeInstance) {
        this.cubeInstance = cubeInstance;
    }

    public ICubeInstance getCubeInstance() {
        return cubeInstance;
    }
}
