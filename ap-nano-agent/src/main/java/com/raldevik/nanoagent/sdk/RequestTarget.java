/*
 * Endpoint called by an outbound request; it adds no fields to RequestBase and only forwards its
 * constructors, so the five-argument form keeps the HTTP and SOAP defaults.
 */
package com.raldevik.nanoagent.sdk;

public class RequestTarget extends RequestBase {

	private static final long serialVersionUID = 1L;

	public RequestTarget() {
		super();
	}
	public RequestTarget(String serviceNamespace,
			String serviceName,
			String operationName,
			String requestUri,
			boolean isOneWay){
		
		super(serviceNamespace, serviceName, operationName, requestUri, isOneWay);
		
	}

	public RequestTarget(String serviceNamespace,
			String serviceName,
			String operationName,
			String requestUri,
      String protocol,
      String applicationProtocol,
			boolean isOneWay){
		
		super(serviceNamespace, serviceName, operationName, requestUri, protocol, applicationProtocol, isOneWay);
		
	}

}
