/*
 * Mutable record of one JAX-RS call, stored per thread by JaxrsInvocationInfoMgr. Its public
 * fields are read and written directly, with no accessors.
 */
package com.raldevik.nanoagent.jaxrs.weblogic.bootstrap;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

import java.lang.reflect.Method;
import java.util.List;

public class JaxrsInvocationInfo extends InvocationInfo
{
	public JaxrsInvocationInfo(String sOperationName, Object[] arguments, Class[] argumentTypes, Class clsType, String sRole)
	{
		super(sOperationName, arguments, argumentTypes, clsType, sRole);
	}

	public Method targetMethod;
	public long clientStartTime;
	public String httpMethod, contentType;
	public String endpointLocation, templateUrl;
	public String requestMessageContent;
	public String responseMessageContent;
	public boolean needCollectMessage = false;
	
	/**
	 * The constructor leaves this list null until code assigns one.
	 */
	public List<JaxrsMethodInfo> methodInfo;			//Lifecycle same with JaxrsInvocationInfo object
	public boolean isSubOperation;
	public int subServiceDepth = 0;
	public boolean shouldSendDiscovery = false;
}
