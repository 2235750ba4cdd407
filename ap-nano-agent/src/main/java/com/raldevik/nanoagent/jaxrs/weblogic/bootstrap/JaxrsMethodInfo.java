package com.raldevik.nanoagent.jaxrs.weblogic.bootstrap;

import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * Pairs a reflected method with an HTTP method label, builds a unique operation name from them,
 * and writes WSDL message fragments under that name.
 */
public class JaxrsMethodInfo 
{
	public JaxrsMethodInfo(Method reflectMethodInfo, String httpMethodSuffix, boolean bParameterToBuildOperationName) 
	{
		this.methodInfo = reflectMethodInfo;
		this.httpMethod = httpMethodSuffix;
		this.needParameterToBuildOperationName = bParameterToBuildOperationName;
	}

	public Method getMethodInfo() {
		return methodInfo;
	}
	
	public String getHTTPMethod() {
		return httpMethod;
	}
	
	public String getOperationName() {
		// The name is rebuilt on every call, not cached.
		return JaxrsMethodInfo.buildOperationName(methodInfo, httpMethod, needParameterToBuildOperationName);
	}
	
	/**
	 * Appends two wsdl:message elements. For operation "get_GET" these are "get_GETRequest", with
	 * part in0, and "get_GETResponse", with part "get_GETReturn"; both parts are typed
	 * xsd:anyType.
	 */
	public void addMessages(StringBuilder sb)
	{
		String operationName = getOperationName();
	    sb.append(MessageFormat.format(messagePrefix, operationName, "Request"));
	    sb.append(JaxrsMethodInfo.messageInput);
	    sb.append(messageSuffix);

	    sb.append(MessageFormat.format(messagePrefix, operationName, "Response"));
	    sb.append(MessageFormat.format(messageReturn, operationName));
	    sb.append(messageSuffix);
	}
	
	/**
	 * The name joins the method name and the HTTP label with underscores. With needParameter true,
	 * the simple names of the parameter types go between them, so get(String, int) with "GET"
	 * gives "get_String_int_GET". With no parameters, or with needParameter false, it gives
	 * "get_GET".
	 */
	public static String buildOperationName(Method method, String httpMethod, boolean needParameter)
	{
		String operationName = null;
		if (!needParameter)
			operationName = method.getName() + "_" + httpMethod;
		else{
			String methodName = method.getName();
		    Class[] parameters = method.getParameterTypes();
		    if (parameters.length == 0)
		    	operationName = methodName + "_" + httpMethod;
		    else {
		        StringBuilder sb = new StringBuilder();
		        sb.append(methodName);
		        for (Class parameter : parameters)
		        {
		        	sb.append('_').append(parameter.getSimpleName());
		        }
		        sb.append('_').append(httpMethod);
		        operationName = sb.toString();
		    }
		}
	    return operationName;
	}
	
	private Method methodInfo;
	private String httpMethod;
	private boolean needParameterToBuildOperationName;

   	/**
   	 * These are MessageFormat patterns, so {0} and {1} are placeholders; a single quote added to a
   	 * pattern would be treated as an escape.
   	 */
   	protected static final String messagePrefix = "<wsdl:message name=\"{0}{1}\">\n"; 	//{0} - operation name; {1} - Request or Response
   	protected static final String messageInput = "<wsdl:part name=\"in0\" type=\"xsd:anyType\"/>\n";
	protected static final String messageReturn = "<wsdl:part name=\"{0}Return\" type=\"xsd:anyType\"/>\n";
	protected static final String messageSuffix = "</wsdl:message>\n";
}
