// Stand-in for the split-join engine's message correlation: holds the process instance id.
package com.bea.bpel.messaging;

public class OpaqueCorrelation {
    private final String processInstanceID;

    public OpaqueCorrelation(String processInstanceID) {
        this.processInstanceID = processInstanceID;
    }

    public String getProcessInstanceID() {
        return processInstanceID;
    }
}
