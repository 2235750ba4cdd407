package com.raldevik.nanoagent.jaxrpc.axis;

import com.raldevik.nanoagent.context.SimpleMessageContext;

/**
 * The simple message context of the Axis probe, which also carries the service's WSDL.
 */
public class AxisSimpleMessageContext extends SimpleMessageContext {
    private String wsdl;

    public String getWsdl() { return wsdl; }
    public void setWsdl(String wsdl) { this.wsdl = wsdl; }
}
