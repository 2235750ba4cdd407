/*
 * Endpoint description shared by recipients and targets: the service namespace, name and
 * operation, the request URI, the transport and application protocol, and a one-way flag. Field
 * initializers default the protocols to HTTP and SOAP, and the no-argument constructor also fills
 * in a default namespace and clears the one-way flag.
 */
package com.raldevik.nanoagent.sdk;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class RequestBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private String serviceNamespace;
	private String serviceName;
	private String operationName;
	private String requestUri;
	/**
	 * Initializers run before every constructor body, so the five-argument constructor keeps HTTP
	 * and SOAP, while the seven-argument one overwrites both, with null if null is passed.
	 */
	private String protocol = "HTTP";
	private String applicationProtocol = "SOAP";
	private boolean isOneWay;

	public RequestBase() {
		super();
		// Only this constructor sets a default namespace; the others store whatever they are
		// given, null included.
		serviceNamespace = "http://schemas.raldevik.com/sdk/service";
		isOneWay = false;
	}
	public RequestBase(String serviceNamespace,
						   String serviceName,
						   String operationName,
						   String requestUri,
						   boolean isOneWay){
		this.serviceNamespace = serviceNamespace;
		this.serviceName = serviceName;
		this.operationName = operationName;
		this.requestUri = requestUri;
		this.isOneWay = isOneWay;
	}

	public RequestBase(String serviceNamespace,
				   String serviceName,
				   String operationName,
				   String requestUri,
           String protocol,
           String applicationProtocol,
				   boolean isOneWay){
		this.serviceNamespace = serviceNamespace;
		this.serviceName = serviceName;
		this.operationName = operationName;
		this.requestUri = requestUri;
    this.protocol = protocol;
    this.applicationProtocol = applicationProtocol;
		this.isOneWay = isOneWay;
	}

	@XmlElement(required=false)
	public String getServiceNamespace() {
		return serviceNamespace;
	}
	public void setServiceNamespace(String serviceNamespace) {
		this.serviceNamespace = serviceNamespace;
	}

	/**
	 * Service name, operation name and request URI are the required XML elements; the namespace,
	 * protocols and one-way flag may be omitted.
	 */
	@XmlElement(required=true)
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@XmlElement(required=true)
	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	@XmlElement(required=true)
	public String getRequestUri() {
		return requestUri;
	}
	public void setRequestUri(String requestUri) {
		this.requestUri = requestUri;
	}

	@XmlElement(required=false)
	public boolean isOneWay() {
		return isOneWay;
	}
	/**
	 * Named setOneWay to pair with the isOneWay getter under bean naming, although the field
	 * itself is called isOneWay.
	 */
	public void setOneWay(boolean isOneWay) {
		this.isOneWay = isOneWay;
	}

	@XmlElement(required=false)
  public String getProtocol() {
    return protocol;
  }
  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }
  @XmlElement(required=false)
  public String getApplicationProtocol() {
    return applicationProtocol;
  }
  public void setApplicationProtocol(String applicationProtocol) {
    this.applicationProtocol = applicationProtocol;
  } 

}
