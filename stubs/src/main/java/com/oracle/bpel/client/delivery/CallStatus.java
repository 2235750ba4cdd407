// Stand-in for the process engine's call status: holds the returned payload or the fault.
package com.oracle.bpel.client.delivery;

import java.util.Map;

import oracle.xml.parser.v2.XMLElement;

public class CallStatus {
    private final Map<String, XMLElement> returnPayload;
    private final Object fault;

    public CallStatus(Map<String, XMLElement> returnPayload, Object fault) {
        this.returnPayload = returnPayload;
        this.fault = fault;
    }

    public Map<String, XMLElement> getReturnPayload() {
        return returnPayload;
    }

    public Object getFault() {
        return fault;
    }
}
