// Stand-in for the process engine's receive activity performer: holds its operation name (read by method name).
package com.collaxa.cube.engine.ext.wmp;

import com.collaxa.cube.engine.core.IWorkPerformer;

public class BPELReceiveWMP implements IWorkPerformer {
    private final String operationName;

    public BPELReceiveWMP(String operationName) {
        this.operationName = operationName;
    }

    private String __getOperationName() {
        return operationName;
    }
}
