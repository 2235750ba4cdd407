// Stand-in for the monitor protocol's observer status report: holds the values it is given.
package com.raldevik.cpop.types.impl;

import com.raldevik.cpop.types.IReportObserverStatusRequest;
import com.raldevik.cpop.types.ObserverStatusCode;

public class ReportObserverStatusRequest implements IReportObserverStatusRequest {
	private ObserverStatusCode statusCode;
	private String containerUrl;
	private LostMessageStatus messageLostInfo;
	private AlertInfo alertInfo;
	private String statusInfo;

	public ObserverStatusCode getStatusCode() { return statusCode; }
	public void setStatusCode(ObserverStatusCode code) { this.statusCode = code; }
	public String getContainerUrl() { return containerUrl; }
	public void setContainerUrl(String url) { this.containerUrl = url; }
	public LostMessageStatus getMessageLostInfo() { return messageLostInfo; }
	public void setMessageLostInfo(LostMessageStatus info) { this.messageLostInfo = info; }
	public AlertInfo getAlertInfo() { return alertInfo; }
	public void setAlertInfo(AlertInfo info) { this.alertInfo = info; }
	public String getStatusInfo() { return statusInfo; }
	public void setStatusInfo(String info) { this.statusInfo = info; }
}
