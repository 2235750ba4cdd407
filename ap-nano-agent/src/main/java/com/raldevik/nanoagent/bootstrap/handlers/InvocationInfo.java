/*
 * Carries the data of one intercepted invocation. This is the operation and service naming, which
 * is held in public fields that anyone can write, along with the arguments, their types, the WSDL
 * interface and a detection mode. It also holds an unsynchronized HashMap through which handlers
 * pass extra values under any key. The typed get overloads return the default when a key is absent
 * or maps to null, and otherwise cast the stored value.
 */
package com.raldevik.nanoagent.bootstrap.handlers;

import java.util.HashMap;

/**
 * Encapsulates all the information about a method invocation.
 */
public class InvocationInfo
{

	public String operationName = null;
	
	public String operationNamespace = null;
	
	public String serviceName = null;
	
	public String serviceNamespace = null;
	
	public boolean isOneWay = false;
	
	private String detectionMode = null;
	
	public String interactionId = null;
	
	public String clientInteractionId = null;
	
	private String discoveryIdentifier = null;

	/**
	 * True until setWavetopEdge changes it.
	 */
	private boolean wavetopEdge = true;

	private Object[] arguments = null;

	private Class[] argumentTypes = null;

	private Class wsdlInterface = null;
	
	/**
	 * HOST_PORT and SERVICE_BASE are keys into sharedData, read by getHostPort and getService; the
	 * others are plain string values.
	 */
	public static final String CLIENT = "CLIENT", SERVER = "SERVER", 
		CLIENT_SERVER = "CLIENT_SERVER", CLIENT_SERVER_CLIENT = "CLIENT_SERVER_CLIENT", CLIENT_SERVER_TWICE = "CLIENT_SERVER_TWICE", SERVER_RESEND = "SERVER_RESEND",
		HOST_PORT = "HOST_PORT",
		SERVICE_BASE = "SERVICE_BASE", 
		DISCOVERY_IDENTIFIER = "DISCOVERY_IDENTIFIER";
	
	private HashMap sharedData = new HashMap();
	
	public Object getService() {
		// The literal equals the SERVICE_BASE constant, so values put under either are found here.
		return get("SERVICE_BASE");
	}
		
	/**
	 * wsdlInterface is stored as given, and the arrays are stored by reference.
	 */
	public InvocationInfo(String operationName, Object[] arguments, Class[] argumentTypes, Class wsdlInterface, String detectionMode)
	{
		this.operationName = operationName;
		this.arguments = arguments;
		this.argumentTypes = argumentTypes;
		this.wsdlInterface = wsdlInterface;
		this.detectionMode = detectionMode;
	}
	
	public String getOperationName()
	{
		return operationName;
	}

	public Object[] getArguments()
	{
		return arguments;
	}
	
	public Class[] getArgumentTypes()
	{
		return argumentTypes;
	}
	
	public Class getWsdlInterface()
	{
		return wsdlInterface;
	}
	
	public Object getHostPort()
	{
		return get( HOST_PORT );
	}
	
	public String getDetectionMode()
	{
		return detectionMode;
	}
	
	public void setDetectionMode(String detectionMode)
	{
		this.detectionMode = detectionMode;
	}
	
	public void put(Object key, Object value) {
		sharedData.put(key, value);
	}
	
	public Object get(Object key) {
		return sharedData.get(key);
	}
	
	/**
	 * A key explicitly mapped to null also yields the default.
	 */
	public Object get(Object key, Object defaultValue) {
		Object value = sharedData.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * The overload is chosen by the default's static type. For example, after put("n", 3),
	 * get("n", 0L) picks this overload, and the cast of the stored Integer throws
	 * ClassCastException.
	 */
	public Long get(Object key, Long defaultValue) {
		Object value = sharedData.get(key);
		return value == null ? defaultValue : (Long) value;
	}

	public Integer get(Object key, Integer defaultValue) {
		Object value = sharedData.get(key);
		return value == null ? defaultValue : (Integer) value;
	}

	public String get(Object key, String defaultValue) {
		Object value = sharedData.get(key);
		return value == null ? defaultValue : (String) value;
	}

	public Boolean get(Object key, Boolean defaultValue) {
		Object value = sharedData.get(key);
		return value == null ? defaultValue : (Boolean) value;
	}

	public Object remove(Object key) {
		return sharedData.remove(key);
	}
	
	@Override
	public String toString()
	{
		// Throws NullPointerException when no WSDL interface has been set.
		return wsdlInterface.getName();
	}
	
	public void setWsdlInterface(Class wsdlInterface)
	{
		this.wsdlInterface = wsdlInterface;
	}
	
	public void setOperationName(String opName) {
		this.operationName = opName;
	}
	
	public void setWavetopEdge(boolean wavetopEdge) {
		this.wavetopEdge = wavetopEdge;
	}
	
	public boolean isWavetopEdge() {
		return wavetopEdge;
	}
	
	/**
	 * Null is rejected, so the identifier is null only until the first successful call.
	 */
	public void setDiscoveryIdentifier(String discoveryIdentifier) {
		if (discoveryIdentifier == null) {
			throw new NullPointerException("identifier is null");
		}
		this.discoveryIdentifier = discoveryIdentifier;
	}
	
	public String getDiscoveryIdentifier() {
		return discoveryIdentifier;
	}
}
