// Stand-in for the process engine's reply activity performer: replies with the variable it names (read by method name).
package com.collaxa.cube.engine.ext.wmp;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.IScopeImpl;
import com.collaxa.cube.engine.core.WorkItem;

public class BPELReplyWMP {
    private final String variableName;

    public BPELReplyWMP(String variableName) {
        this.variableName = variableName;
    }

    private String __getVariableName() {
        return variableName;
    }

    public Object perform(WorkItem workItem, IScopeImpl scope, ICubeContext context) {
        return scope.getObject(variableName);
    }
}
