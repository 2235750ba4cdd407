// Stand-in for the monitor protocol's alert: holds the values it is given.
package com.raldevik.cpop.types.impl;

import java.util.List;

public class AlertInfo {
	private String message;
	private String messageKey;
	private String alertPrefix;
	private List messageParameter;

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getMessageKey() { return messageKey; }
	public void setMessageKey(String key) { this.messageKey = key; }
	public String getAlertPrefix() { return alertPrefix; }
	public void setAlertPrefix(String prefix) { this.alertPrefix = prefix; }
	/** A list of StringData. */
	public List getMessageParameter() { return messageParameter; }
	public void setMessageParameter(List params) { this.messageParameter = params; }
}
