/*
 * Observation of a request received by the monitored service, adding to the base request/response
 * pair the receiving endpoint, an interaction id and an optional service definition text. The
 * ownDefinition flag records whether a definition came with the observation. getBasicServerInfo
 * returns the recipient typed as the generic RequestBase that the parent class asks for.
 */
package com.raldevik.nanoagent.sdk;

import javax.xml.bind.annotation.XmlElement;

public class InboundObservation extends Observation {

	private static final long serialVersionUID = 1L;
	private RequestRecipient serverInfo;
	private String interationId;
	private boolean ownDefinition;
	private String definition;

	public InboundObservation() {
		super();
		// The explicit false matches the primitive default; the three-argument constructor also
		// leaves the flag false because it never assigns it.
		ownDefinition = false;
	}
	public InboundObservation(RequestRecipient serverInfo, MessageInfo request, MessageInfo response) {
		super(request, response);
		this.serverInfo = serverInfo;
	}
	public InboundObservation(RequestRecipient serverInfo, MessageInfo request, MessageInfo response,
			String definition) {
		super(request, response);
		this.serverInfo = serverInfo;
		this.definition = definition;
		// Derived from the argument: a null definition leaves the flag false, but an empty string
		// counts as supplied and sets it true.
		ownDefinition = definition != null;
	}

	@XmlElement(required=true)
	public RequestRecipient getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(RequestRecipient serverInfo) {
		this.serverInfo = serverInfo;
	}

	@XmlElement(required=false)
	public String getInterationId() {
		return interationId;
	}
	public void setInterationId(String interationId) {
		this.interationId = interationId;
	}

	@Override
	public RequestBase getBasicServerInfo() {
		return serverInfo;
	}

	@XmlElement(required=false)
	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}
	@XmlElement(required=false)
	public boolean isOwnDefinition() {
		return ownDefinition;
	}
	public void setOwnDefinition(boolean ownDefinition) {
		this.ownDefinition = ownDefinition;
	}

}
