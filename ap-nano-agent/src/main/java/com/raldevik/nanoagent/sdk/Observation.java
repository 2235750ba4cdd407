/*
 * Abstract base for a captured exchange, holding a request message that is marked required and a
 * response message that is optional. Subclasses supply the endpoint through getBasicServerInfo by
 * returning their own recipient or target.
 */
package com.raldevik.nanoagent.sdk;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public abstract class Observation implements Serializable {

	private static final long serialVersionUID = 1L;
	private MessageInfo request;
	private MessageInfo response;

	public Observation() {
	}
	public Observation(MessageInfo request, MessageInfo response) {
		this.request = request;
		this.response = response;
	}

	@XmlElement(required=true)
	public MessageInfo getRequest() {
		return request;
	}
	public void setRequest(MessageInfo request) {
		this.request = request;
	}

	@XmlElement(required=false)
	public MessageInfo getResponse() {
		return response;
	}
	public void setResponse(MessageInfo response) {
		this.response = response;
	}

	/**
	 * Lets shared code read endpoint details without knowing whether the observation is inbound or
	 * outbound.
	 */
	abstract public RequestBase getBasicServerInfo();

}
