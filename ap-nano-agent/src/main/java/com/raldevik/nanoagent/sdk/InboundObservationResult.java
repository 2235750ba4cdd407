/*
 * Reply to an inbound observation that adds two values to the base result: a flag asking the
 * sender for the service definition and a cdi string. Both are marked as required XML elements.
 */
package com.raldevik.nanoagent.sdk;

import javax.xml.bind.annotation.XmlElement;

public class InboundObservationResult extends ObservationResult {

	private static final long serialVersionUID = 1L;
	private boolean needDefinition;
	private String cdi;

	public InboundObservationResult() {
		super();
		needDefinition = false;
	}
	public InboundObservationResult(String receipt, boolean needFingerPrint, boolean needMessage, boolean needDefinition, String cdi) {
		super(receipt, needFingerPrint, needMessage);
		this.needDefinition = needDefinition;
		this.cdi = cdi;
	}

	@XmlElement(required=true)
	public boolean isNeedDefinition() {
		return needDefinition;
	}
	public void setNeedDefinition(boolean needDefinition) {
		this.needDefinition = needDefinition;
	}

	@XmlElement(required=true)
	public String getCDI() {
		return cdi;
	}
	/**
	 * The parameter is named caller, but the value is stored as the cdi that getCDI returns.
	 */
	public void setCDI(String caller) {
		this.cdi = caller;
	}
}
