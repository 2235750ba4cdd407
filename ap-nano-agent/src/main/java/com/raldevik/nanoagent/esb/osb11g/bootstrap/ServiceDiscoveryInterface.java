/*
 * Declares how a discovered service is described: location, qualified name, service and endpoint
 * genres, transport and endpoint URIs, SOAP 1.2 and HTTPS flags, router role, and WSDL access.
 * Only the two WSDL path getters throw IOException, and switchWsdlScheme throws any Exception.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

import com.raldevik.util.wsdl.Service;

import java.io.IOException;

import javax.xml.namespace.QName;

public interface ServiceDiscoveryInterface {

	public String getServiceLocation();

	public QName getServiceQname();

	public OsbServiceGenre getServiceGenre();

	public OsbEndpointGenre getEndpointGenre();

	public String getFullName();

	public String getTransportURI();

	public boolean isSoap12();

	/**
	 * Service here is the imported WSDL model type, not the bus Service returned by
	 * getDiscoveryService.
	 */
	public String getPortName(Service service);

	public com.bea.wli.sb.service.Service getDiscoveryService();

	public String validateUri(String uri);

	public String getEndpointUri();

	public boolean isRouter();

	public boolean needsRouter();

	public String getWsdlLocation() throws IOException;

	public String getWsdlUrl() throws IOException;

	public String getWsdlName();

	public boolean hasWsdl();

	public boolean readWsdl();

	public boolean isHttps();

	public String getNewBindingName(String protoBindingName);

	public boolean switchWsdlScheme() throws Exception;
}
