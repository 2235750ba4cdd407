// Stand-in for the service bus message context: holds its endpoints and variables.
package com.bea.wli.sb.context;

import com.bea.wli.sb.pipeline.PipelineException;

import java.util.HashMap;
import java.util.Map;

public class MessageContext {
    private final Endpoint inbound;
    private final Endpoint outbound;
    private final Map<String, Object> variables = new HashMap<String, Object>();

    public MessageContext(Endpoint inbound, Endpoint outbound) {
        this.inbound = inbound;
        this.outbound = outbound;
    }

    public Endpoint getInbound() {
        return inbound;
    }

    public Endpoint getOutbound() {
        return outbound;
    }

    public Object getVariableValue(String name) throws PipelineException {
        return variables.get(name);
    }

    public void setVariableValue(String name, Object value) {
        variables.put(name, value);
    }
}
