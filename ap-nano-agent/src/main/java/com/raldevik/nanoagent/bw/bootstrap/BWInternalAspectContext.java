/*
 * Carries six strings describing an activity in a process: project, process, activity name and
 * type, invocation path and activity URI. All are set in the constructor and read through getters;
 * only the activity URI can be replaced afterwards, through its setter.
 */
package com.raldevik.nanoagent.bw.bootstrap;

public class BWInternalAspectContext {
    
    private String projectName;
    private String processName;
    private String activityName;
    private String activityType;
    private String invocationPath;
    private String activityUri;
    
    public BWInternalAspectContext(String projectName, String processName, String activityName,
                                   String activityType, String invocationPath, String activityUri) {
        this.projectName = projectName;
        this.processName = processName;
        this.activityName = activityName;
        this.activityType = activityType;
        this.invocationPath = invocationPath;
        this.activityUri = activityUri;
    }
    
    public String getProjectName() {
        return projectName;
    }
    
    public String getProcessName() {
        return processName;
    }
    
    public String getActivityName() {
        return activityName;
    }
    
    public String getActivityType() {
        return activityType;
    }
    
    public String getInvocationPath() {
        return invocationPath;
    }
    
    public String getActivityUri() {
        return activityUri;
    }
    
    /**
     * The only mutator, so the activity URI is the one value that can differ from what the
     * constructor received.
     */
    public void setActivityUri(String activityUri) {
        this.activityUri = activityUri;
    }
    
}
