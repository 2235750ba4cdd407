// Stand-in for the process engine's receive activity performer: holds its operation name (read by method name).
package com.collaxa.cube.engine.ext.wmp;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.IWorkItemImpl;
import com.collaxa.cube.engine.core.IWorkPerformer;

public class BPELReceiveWMP implements IWorkPerformer {
    private final String operationName;

    public BPELReceiveWMP(String operationName) {
        this.operationName = operationName;
    }

    private String __getOperationName() {
        return operationName;
    }

    /** Completes the receive with the callback's payload, which the context's environment holds. */
    public Object handleCallback(IWorkItemImpl workItem, ICubeContext context) {
        return context.getFromEnvironment("__call-payload");
    }
}
