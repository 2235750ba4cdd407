/*
 * Endpoint that receives an inbound request, adding to RequestBase a service type and an endpoint
 * type, both marked required in XML, and an optional container address. The longer constructor
 * sets every field, while the shorter one leaves the container address null.
 */
package com.raldevik.nanoagent.sdk;

import javax.xml.bind.annotation.XmlElement;

public class RequestRecipient extends RequestBase {

	private static final long serialVersionUID = 1L;
	private String serviceType;
	private String endpointType;
	private String containerAddress;

	/**
	 * Takes the default namespace and protocols from the RequestBase no-argument constructor; the
	 * three added fields stay null.
	 */
	public RequestRecipient() {
		super();
	}
	public RequestRecipient(String serviceNamespace,
			String serviceName,
			String operationName,
			String requestUri,
			boolean isOneWay,
			String serviceType,
			String endpointType){
		
		// The five-argument super call never assigns the protocol fields, so they keep the HTTP
		// and SOAP defaults.
		super(serviceNamespace, serviceName, operationName, requestUri, isOneWay);
		this.serviceType = serviceType;
		this.endpointType = endpointType;
	}

	public RequestRecipient(String serviceNamespace,
			String serviceName,
			String operationName,
			String requestUri,
      String protocol,
      String applicationProtocol,
			boolean isOneWay,
			String serviceType,
			String endpointType,
			String containerAddress){
		
		super(serviceNamespace, serviceName, operationName, requestUri, protocol, applicationProtocol, isOneWay);
		this.serviceType = serviceType;
		this.endpointType = endpointType;
		this.containerAddress = containerAddress;
	}
	@XmlElement(required=true)
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	@XmlElement(required=true)
	public String getEndpointType() {
		return endpointType;
	}
	public void setEndpointType(String endpointType) {
		this.endpointType = endpointType;
	}

	@XmlElement(required=false)
	public String getContainerAddress() {
		return containerAddress;
	}
	public void setContainerAddress(String address) {
		this.containerAddress = address;
	}

}
