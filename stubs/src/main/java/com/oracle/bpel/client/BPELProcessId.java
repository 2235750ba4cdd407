// Stand-in for the process engine's client-side process id: holds the process id and revision.
package com.oracle.bpel.client;

public class BPELProcessId {
    private final String processId;
    private final String revisionTag;

    public BPELProcessId(String processId, String revisionTag) {
        this.processId = processId;
        this.revisionTag = revisionTag;
    }

    public String getProcessId() {
        return processId;
    }

    public String getRevisionTag() {
        return revisionTag;
    }
}
