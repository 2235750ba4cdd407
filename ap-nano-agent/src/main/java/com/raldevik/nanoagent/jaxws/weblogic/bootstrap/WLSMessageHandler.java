/*
 * Extends the JAX-WS MessageHandler with a getter and setter for a service QName.
 */
package com.raldevik.nanoagent.jaxws.weblogic.bootstrap;

import com.sun.xml.ws.api.handler.MessageHandler;

import javax.xml.namespace.QName;

public interface WLSMessageHandler extends MessageHandler
{
	public QName getServiceName();
	public void setServiceName(QName serviceName);
}
