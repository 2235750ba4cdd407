/*
 * Carries the details of one message exchange as a mutable bean, with one private field and a
 * plain getter/setter pair for each item. No setter checks its argument, and there is no
 * synchronization, so a single instance should stay with one thread or be guarded by its callers.
 * Every field starts at the Java default (null, false or 0), except messageCharset, which starts
 * as "UTF-8".
 */
package com.raldevik.nanoagent.bootstrap;

import java.util.Map;

import javax.servlet.ServletRequest;

public class BootstrapMessageContext {
    private String wsdl;
    private String serviceName;
    private String operationName;
    private String endpointAddress;
    private String frontEndAddress;

    private String operationNamespace;
    private String serviceNamespace;

    private String endpointName;
    private String soapAction;
    private String transportProtocol;
    private String applicationProtocol;
    private String contentType;
    /**
     * These three flags read false until set, so an unset context looks like a server-side,
     * request-response, non-fault exchange.
     */
    private boolean client;
    private boolean isOneway;
    private boolean fault;
    /**
     * Zero is both the default and a valid length, so a reader cannot tell whether this was ever
     * set.
     */
    private int contentLength;
    private String SoapHeader;
    private String messageString;
    /**
     * setMessageCharset stores whatever it gets, so passing null removes this default and nothing
     * here restores it.
     */
    private String messageCharset = "UTF-8"; //default to UTF-8
    private ServletRequest servletRequest; //http servlet request
    /**
     * sMsg, retValue and context are typed as Object, so callers must cast them to the type their
     * producer stored.
     */
    private Object sMsg;
    private Object retValue;
    /**
     * Zero until setStartTime is called; this class adds no unit or clock of its own.
     */
    private long startTime;

    /**
     * Raw Map types, so neither the compiler nor this class enforces key or value types; unchecked
     * casts are left to readers.
     */
    private Map properties;
    private Map headers;

    private Object context;

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Object getRetValue() {
        return this.retValue;
    }

    public void setRetValue(Object retValue) {
        this.retValue = retValue;
    }

    public Object getSMsg() {
        return this.sMsg;
    }

    public void setSMsg(Object sMsg) {
        this.sMsg = sMsg;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getSoapHeader() {
        return SoapHeader;
    }

    public void setSoapHeader(String soapHeader) {
        SoapHeader = soapHeader;
    }

    public String getMessageCharset() {
        return messageCharset;
    }

    /**
     * The parameter name differs from the field, but this is the only setter for messageCharset.
     */
    public void setMessageCharset(String reqMessageCharset) {
        this.messageCharset = reqMessageCharset;
    }

    public String getMessageString() {
        return messageString;
    }

    public void setMessageString(String reqMessageString) {
        this.messageString = reqMessageString;
    }

    public ServletRequest getServletRequest() {
        return servletRequest;
    }

    public void setServletRequest(ServletRequest servletRequest) {
        this.servletRequest = servletRequest;
    }

    public String getFrontEndAddress() {
        return this.frontEndAddress;
    }

    public void setFrontEndAddress(String frontEndAddress) {
        this.frontEndAddress = frontEndAddress;
    }

    public String getOperationNamespace() {
        return this.operationNamespace;
    }

    public void setOperationNamespace(String operationNamespace) {
        this.operationNamespace = operationNamespace;
    }

    public String getServiceNamespace() {
        return this.serviceNamespace;
    }

    public void setServiceNamespace(String serviceNamespace) {
        this.serviceNamespace = serviceNamespace;
    }

    public String getEndpointName() {
        return this.endpointName;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public void setTransportProtocol(String protocol) {
        this.transportProtocol = protocol;
    }

    public String getApplicationProtocol() {
        return applicationProtocol;
    }

    public void setApplicationProtocol(String applicationProtocol) {
        this.applicationProtocol = applicationProtocol;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isOneway() {
        return isOneway;
    }

    /**
     * The bean property is named "oneway" (isOneway/setOneway), while the field is named isOneway.
     */
    public void setOneway(boolean isOneway) {
        this.isOneway = isOneway;
    }

    public boolean isFault() {
        return fault;
    }

    public void setFault(boolean fault) {
        this.fault = fault;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getWsdl() {
        return wsdl;
    }

    public void setWsdl(String wsdl) {
        this.wsdl = wsdl;
    }

    public String getEndpointAddress() {
        return endpointAddress;
    }

    public void setEndpointAddress(String endpointAddress) {
        this.endpointAddress = endpointAddress;
    }

    /**
     * Returns the same Map reference that was stored, so changes made through it are visible to
     * every holder of this context.
     */
    public Map getProperties() {
        return properties;
    }

    /**
     * Keeps the caller's Map reference as given, so the caller's later changes to that map show
     * through getProperties.
     */
    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public Map getHeaders() {
        return headers;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

}
