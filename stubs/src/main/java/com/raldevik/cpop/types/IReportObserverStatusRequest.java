// Stand-in for the monitor protocol's observer status report.
package com.raldevik.cpop.types;

import com.raldevik.cpop.types.impl.AlertInfo;
import com.raldevik.cpop.types.impl.LostMessageStatus;

public interface IReportObserverStatusRequest {
	ObserverStatusCode getStatusCode();
	void setStatusCode(ObserverStatusCode code);
	String getContainerUrl();
	void setContainerUrl(String url);
	LostMessageStatus getMessageLostInfo();
	void setMessageLostInfo(LostMessageStatus info);
	AlertInfo getAlertInfo();
	void setAlertInfo(AlertInfo info);
	String getStatusInfo();
	void setStatusInfo(String info);
}
