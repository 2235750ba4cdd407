/*
 * Declares the response-side view of the same invocation: the reply's service, metadata, stream,
 * encoding and message. It also covers fault status with error code, reason and details, a target
 * location built from a host and port, and removal of caller info.
 */
package com.raldevik.nanoagent.esb.osb11g.bootstrap;

import com.bea.wli.sb.context.BindingInfo;
import com.bea.wli.sb.context.Message;
import com.bea.wli.sb.service.Service;
import com.bea.wli.sb.transports.ResponseMetaData;

import java.io.InputStream;

public interface ResponseInvocationInterface {

	public Service getResponseService() throws Exception;

	public String getResponseLocalContextKey() throws Exception;

	public ResponseMetaData getResponseMetaData() throws Exception;

	public String getTargetLoc(String host, int port) throws Exception;

	public BindingInfo getResponseBindingInfo() throws Exception;

	public InputStream getResponseInputStream() throws Exception;

	public String getResponseEncoding() throws Exception;

	public Message getResponseAlsbMsg();

	public boolean isFault() throws Exception;

	public String getErrorCode() throws Exception;

	public String getErrorReason() throws Exception;

	public String getErrorDetails() throws Exception;

	public void removeCallerInfo() throws Exception;

	public boolean isResponseEmptyMessage() throws Exception;

	public boolean isResponseMessageMonitored() throws Exception;

	/**
	 * Also declared with the same signature on the request interface. A class implementing both,
	 * as OsbInvocationInfo does, provides one method for the two.
	 */
	public BindingInfo.Type getBindingType() throws Exception;
}
