/*
 * One captured message: a timestamp, an optional payload, fingerprint and ecid, and a fault flag.
 * The constructors set nothing, only the timestamp and payload, or all five fields; strings that
 * are not set stay null and the fault flag stays false.
 */
package com.raldevik.nanoagent.sdk;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Required in XML, but as a primitive long an unset value reads as 0.
	 */
	private long timeStamp;
	private String payload;
	private String fingerprint;
	private String ecid;
	private boolean isFault;

	public MessageInfo() {
	}
	public MessageInfo(long timeStamp, String payload) {
		this.timeStamp = timeStamp;
		this.payload = payload;
	}
	public MessageInfo(long timeStamp, String payload, String fingerprint, String ecid, boolean isFault) {
		this.timeStamp = timeStamp;
		this.payload = payload;
		this.fingerprint = fingerprint;
		this.ecid = ecid;
		this.isFault = isFault;
	}

	@XmlElement(required=true)
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@XmlElement(required=false)
	public String getPayload() {
		return payload;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}

	@XmlElement(required=false)
	public String getFingerprint() {
		return fingerprint;
	}
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	@XmlElement(required=false)
	public String getEcid() {
		return ecid;
	}
	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	@XmlElement(required=false)
	public boolean isFault() {
		return isFault;
	}
	/**
	 * Both this and the private setFault write the same field; this public name is the one callers
	 * can reach.
	 */
	public void setIsFault(boolean isFault) {
		this.isFault = isFault;
	}
	/**
	 * Private and not called within this class, hence the suppression; its name pairs with the
	 * isFault getter under JavaBeans naming.
	 */
	@SuppressWarnings("unused")
	private void setFault(boolean isFault) {
		this.isFault = isFault;
	}

}
