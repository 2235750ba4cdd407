/*
 * An invocation handler that also runs discovery for a WSDL port class.
 */
package com.raldevik.nanoagent.bootstrap.handlers;

public interface DiscoveryLoggingHandler extends InvocationHandler
{
	public void doDiscovery(Class wsdlPort);
}
