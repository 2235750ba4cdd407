// Stand-in for the process engine's work item: holds its process instance.
package com.collaxa.cube.engine.core;

import com.collaxa.cube.engine.CubeContext;
import com.oracle.bpel.client.BPELFault;

public class WorkItem {
    private final ICubeInstance cubeInstance;

    public WorkItem(ICubeInstance cubeInstance) {
        this.cubeInstance = cubeInstance;
    }

    public ICubeInstance getCubeInstance() {
        return cubeInstance;
    }

    public void throwException(BPELFault fault, CubeContext context) throws BPELFault {
        throw fault;
    }
}
