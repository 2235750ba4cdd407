/*
 * Observation of a call the monitored code makes to another service, tagged with a cdi string and
 * the target endpoint. getBasicServerInfo narrows its return type to RequestTarget.
 */
package com.raldevik.nanoagent.sdk;

import javax.xml.bind.annotation.XmlElement;

public class OutboundObservation extends Observation {

	private static final long serialVersionUID = 1L;
	private String cdi;
	private RequestTarget serverInfo;

	public OutboundObservation() {
		super();
	}
	public OutboundObservation(String cdi, RequestTarget serverInfo, MessageInfo request, MessageInfo response) {
		super(request, response);
		this.cdi = cdi;
		this.serverInfo = serverInfo;
	}
	@XmlElement(required=true)
	public String getCDI() {
		return cdi;
	}
	public void setCDI(String cdi) {
		this.cdi = cdi;
	}

	@XmlElement(required=true)
	public RequestTarget getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(RequestTarget serverInfo) {
		this.serverInfo = serverInfo;
	}

	@Override
	public RequestTarget getBasicServerInfo() {
		return serverInfo;
	}

}
