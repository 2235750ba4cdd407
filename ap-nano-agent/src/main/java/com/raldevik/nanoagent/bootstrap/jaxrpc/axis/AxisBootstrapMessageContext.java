package com.raldevik.nanoagent.bootstrap.jaxrpc.axis;

import com.raldevik.nanoagent.bootstrap.BootstrapMessageContext;

/**
 * The bootstrap message context of the Axis and Axis2 probes: the common holder plus the engine's own
 * message context and what the probes read off the servlet request. isNullServletRequest stays true
 * until a request is seen.
 */
public class AxisBootstrapMessageContext extends BootstrapMessageContext {
    private Object axisContext;
    private String headerAuthorization;
    private String remoteAddr;
    private String method;
    private boolean isNullServletRequest = true;

    public Object getAxisContext() {
        return axisContext;
    }

    public void setAxisContext(Object axisContext) {
        this.axisContext = axisContext;
    }

    public String getHeaderAuthorization() {
        return headerAuthorization;
    }

    public void setHeaderAuthorization(String headerAuthorization) {
        this.headerAuthorization = headerAuthorization;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean getIsNullServletRequest() {
        return isNullServletRequest;
    }

    public void setIsNullServletRequest(boolean isNullServletRequest) {
        this.isNullServletRequest = isNullServletRequest;
    }
}
