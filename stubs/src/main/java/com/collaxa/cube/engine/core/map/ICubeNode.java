// Stand-in for the process engine's process map node: holds its performer.
package com.collaxa.cube.engine.core.map;

import com.collaxa.cube.engine.core.IWorkPerformer;

public class ICubeNode {
    private final IWorkPerformer workPerformer;

    public ICubeNode(IWorkPerformer workPerformer) {
        this.workPerformer = workPerformer;
    }

    public IWorkPerformer getWorkPerformer() {
        return workPerformer;
    }
}
