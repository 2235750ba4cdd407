/*
 * Gives aspect code the view of one activity by pairing a process instance ID with a
 * BWInternalAspectContext. Only the instance ID is held here; every other lookup is forwarded to
 * the wrapped object.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public class BWAspectContext { 
	private String processInstanceID;
	BWInternalAspectContext internalAspectContext;
	
	public BWAspectContext(BWInternalAspectContext internalAspectContext, String processInstanceID) {
		this.internalAspectContext = internalAspectContext;
		this.processInstanceID = processInstanceID;
	}
	
	public String getProjectName() {
		return internalAspectContext.getProjectName();
	}
	public String getProcessName() {
		return internalAspectContext.getProcessName();
	}
	public String getActivityName() {
		return internalAspectContext.getActivityName();
	}
	public String getActivityType() {
		return internalAspectContext.getActivityType();
	}
	public String getInvocationPath() {
		return internalAspectContext.getInvocationPath();
	}
	public String getProcessInstanceID() {
		return processInstanceID;
	}
	public String getActivityUri() {
		return internalAspectContext.getActivityUri();
	}

	/**
	 * Writes through to the wrapped context instead of storing a copy, so anything holding that
	 * internal object sees the new URI.
	 */
	public void setActivityUri(String activityUri) {
		internalAspectContext.setActivityUri(activityUri);
	}

}
