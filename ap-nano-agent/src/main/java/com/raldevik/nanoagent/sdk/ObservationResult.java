/*
 * Reply to an observation: a receipt string plus flags telling the sender whether later
 * observations should carry the full message or a fingerprint. One updateFlags overload in
 * ObserverSdkUtils copies these flags into its per-path maps.
 */
package com.raldevik.nanoagent.sdk;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class ObservationResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean needMessage;
	private boolean needFingerPrint;
	private String receipt;
	
	/**
	 * Explicit false for both flags, matching the primitive defaults; the receipt stays null.
	 */
	public ObservationResult() {
		super();
		needMessage = false;
		needFingerPrint = false;
	}
	public ObservationResult(String receipt, boolean needFingerPrint, boolean needMessage) {
		this.receipt = receipt;
		this.needFingerPrint = needFingerPrint;
		this.needMessage = needMessage;
	}

	@XmlElement(required=true)
	public boolean isNeedMessage() {
		return needMessage;
	}
	public void setNeedMessage(boolean needMessage) {
		this.needMessage = needMessage;
	}

	@XmlElement(required=true)
	public boolean isNeedFingerPrint() {
		return needFingerPrint;
	}
	public void setNeedFingerPrint(boolean needFingerPrint) {
		this.needFingerPrint = needFingerPrint;
	}

	@XmlElement(required=true)
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
}
