package com.raldevik.nanoagent.context;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPMessage;

/**
 * A message context filled in by a handler from its bootstrap context, for engines that hand the
 * handler no SOAP message. The SOAP message, interface name and namespace and the content type
 * are never set and stay null.
 */
public class SimpleMessageContext implements MTOMessageContext {
    private String endpointAddress;
    private String frontEndAddress;
    private String soapAction;
    private String serviceName;
    private String serviceNamespace;
    private String operationName;
    private String operationNamespace;
    private String endpointName;
    private String transportProtocol;
    private String applicationProtocol;
    private boolean client;
    private boolean oneway;
    private HttpServletRequest servletRequest;
    private String charset;

    public String getEndpointAddress() { return endpointAddress; }
    public void setEndpointAddress(String endpointAddress) { this.endpointAddress = endpointAddress; }

    public String getFrontEndAddress() { return frontEndAddress; }
    public void setFrontEndAddress(String frontEndAddress) { this.frontEndAddress = frontEndAddress; }

    public String getSOAPAction() { return soapAction; }
    public void setSoapAction(String soapAction) { this.soapAction = soapAction; }

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    public String getServiceNamespace() { return serviceNamespace; }
    public void setServiceNamespace(String serviceNamespace) { this.serviceNamespace = serviceNamespace; }

    public String getOperationName() { return operationName; }
    public void setOperationName(String operationName) { this.operationName = operationName; }

    public String getOperationNamespace() { return operationNamespace; }
    public void setOperationNamespace(String operationNamespace) { this.operationNamespace = operationNamespace; }

    public String getEndpointName() { return endpointName; }
    public void setEndpointName(String endpointName) { this.endpointName = endpointName; }

    public String getProtocol() { return transportProtocol; }
    public void setTransportProtocol(String transportProtocol) { this.transportProtocol = transportProtocol; }

    public String getApplicationProtocol() { return applicationProtocol; }
    public void setApplicationProtocol(String applicationProtocol) { this.applicationProtocol = applicationProtocol; }

    public boolean isClient() { return client; }
    public void setClient(boolean client) { this.client = client; }

    public boolean isOneway() { return oneway; }
    public void setOneway(boolean oneway) { this.oneway = oneway; }

    public HttpServletRequest getServletRequest() { return servletRequest; }
    public void setServletRequest(HttpServletRequest servletRequest) { this.servletRequest = servletRequest; }

    public String getCharset() { return charset; }
    public void setCharset(String charset) { this.charset = charset; }

    public SOAPMessage getSOAPMessage() { return null; }
    public String getInterfaceName() { return null; }
    public String getInterfaceNamespace() { return null; }
    public String getContentType() { return null; }
}
