/*
 * Declares the request-side view of one service bus invocation. This covers the service and
 * message being sent, its metadata, stream and encoding, context keys and caller info, interaction
 * and client interaction ids, operation name, one-way flag, detection mode and binding type. It
 * also hands out the discovery object for the invoked service. Only the send listener, message id
 * and raw message accessors are declared without a checked exception.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.context.Message;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.transports.RequestMetaData;
import com.bea.wli.sb.transports.TransportSendListener;

import java.io.InputStream;

public interface RequestInvocationInterface {

	public Service getRequestService() throws Exception;

	public TransportSendListener getTransportSendListener();

	public String getMessageId();

	public String getContextKey() throws Exception;

	public String getRequestLocalContextKey() throws Exception;

	public Object getCallerInfo() throws Exception;

	public void setCallerInfo(Object to) throws Exception;

	public RequestMetaData getRequestMetaData() throws Exception;

	public String getApplicationProtocol(RequestInvocationInterface requestInvocation) throws Exception;

	public String getTransportProtocol() throws Exception;

	public String getInteractionId() throws Exception;

	public String getClientInteractionId() throws Exception;

	public String getOperationName() throws Exception;

	public boolean isOneway() throws Exception;

	public BindingInfo getRequestBindingInfo() throws Exception;

	public InputStream getRequestInputStream() throws Exception;

	public String getRequestEncoding() throws Exception;

	public Message getRequestAlsbMsg();

	public String getDetectionMode() throws Exception;

	public boolean isRequestEmptyMessage() throws Exception;

	public boolean isRequestMessageMonitored() throws Exception;

	public void propagateContextKey() throws Exception;

	public BindingInfo.Type getBindingType() throws Exception;

	/**
	 * OsbInvocationInfo calls this once, in setRequestInvocation, and routes every discovery call
	 * to the result.
	 */
	public ServiceDiscoveryInterface getDiscovery() throws Exception;
}
