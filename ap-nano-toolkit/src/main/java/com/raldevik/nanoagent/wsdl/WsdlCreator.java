package com.raldevik.nanoagent.wsdl;

import com.raldevik.util.nanoagent.EndpointGenre;
import com.raldevik.util.nanoagent.ServiceGenre;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This interface specifies the interface to WSDL creator classes.
 */
public interface  WsdlCreator 
{		
	/**
	 * Emit wsdl for input implementation class
	 * 
	 * @param implClass Impl Class for which wsdl needs to be generated
	 * @param sGenre Service Genre of the Proxy Service
	 * @param eGenre Endpoint Genre of Impl Class
	 * @param mode Mode of the generation
	 * @param addPolicy Flag whether to add policy
	 * @return Generated WSDL
	 */
	public Document emitWsdl(Class implClass, ServiceGenre sGenre, EndpointGenre eGenre, Mode mode, boolean addPolicy);	
	
	/** 
	 * This method return the current targetNamespace 
	 * @return String Targetnamespace for the new service
	 */
	public String getTargetNamespace();

	/** 
	 * This method sets targetNamespace for the new service 
	 * @param targetNamespace New targetnamespaces
	 */
	public void setTargetNamespace(String targetNamespace);


	/**
	 * This method retrieves implementation namespace.
	 * 
	 * @return ImplNamespace
	 */
	public String getImplNamespace();

	/**
	 * This method sets implementation namespace.
	 * 
	 * @param implNamespace
	 */
	public void setImplNamespace(String implNamespace);

	/**
	 * This method returns the current portTypeName
	 * 
	 * @return portTypeName
	 */
	public String getPortTypeName();

	/** 
	 * This method sets PortTypeName for the new service 
	 * @param portTypeName New portTypeName
	 */
	public void setPortTypeName(String portTypeName);

	/**
	 * Get the binding name
	 * 
	 * @return binding name
	 */
	public String getBindingName();

	/** 
	 * This method sets BindingName for the new service 
	 * @param bindingName New binding Name
	 */
	public void setBindingName(String bindingName);

	/**
	 * The name of the service element. eg BalanceDetailService
	 * 
	 * @return service element name
	 */
	public String getServiceElementName();

	/** 
	 * This method sets service element name for the new service 
	 * @param serviceElementName New  serviceElementName
	 */
	public void setServiceElementName(String serviceElementName);

	/**
	 * The name of the service port, eg BalanceDetail
	 * 
	 * @return String Service Port Name eg BalanceDetail
	 */
	public String getServicePortName();

	/** 
	 * This method sets service PortName for the new service 
	 * @param servicePortName New ServicePortName
	 */
	public void setServicePortName(String servicePortName);

	/**
	 * This method returns the location URL of the new service
	 * 
	 * @return Location URL to new service
	 */
	public String getLocationUrl();

	
	/** 
	 * This method sets serviceurl for the new service 
	 * @param locationUrl New ServiceUrl
	 */
	public void setLocationUrl(String locationUrl);
	
	
	/**
	 * Get the binding style.
	 * 
	 * @return Style
	 */
	public Style getStyle();

	/** 
	 * This method sets style (rpc, document, wrapped) for the new service 
	 * @param style new Style
	 */
	public void setStyle(Style style);

	/**
	 * This method return the use
	 * 
	 * @return use
	 */
	public Use getUse();

	
	/** 
	 * This method sets Use ( Encoded , Literal) for the service 
	 * @param use new  Use
	 */
	public void setUse(Use use);

	/**
	 * Set the namespace map.
	 * 
	 * @param namespaceMap
	 */
	public void setNamespaceMap(Map namespaceMap);
	
	/**
	 * The creator may have a custom OperationMapper to call.
	 * 
	 */
	public void setOperationMapper(OperationMapper operationMapper);


	/**
	 * Set the flag to add SoapAction.
	 */
	public void setAddSoapAction(boolean addSoapAction);
	
	/**
	 * Sets the service specific properties.
	 * 
	 * @param serviceProperties Service Specific UDAs for the new service
	 */
	void setServiceUDAs(Properties serviceProperties);

	/**
	 * Sets the endpoint specific properties.
	 * 
	 * @param endpointProperties Endpoint Specific UDAs for the new service
	 */
	void setEndpointUDAs(Properties endpointProperties);
}
