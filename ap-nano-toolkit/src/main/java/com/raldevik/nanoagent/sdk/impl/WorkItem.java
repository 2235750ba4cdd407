/*
 * Holds one queued unit of worker work: an action code, the invocation record and, for responses,
 * the MessageInfo in data. The two-argument constructor leaves data null.
 */
package com.raldevik.nanoagent.sdk.impl;

import com.raldevik.nanoagent.bootstrap.handlers.InvocationInfo;

public class WorkItem {
    
    public static int ACTION_REQUEST = 1;
    
    public static int ACTION_RESPONSE = 2;
    
    public static int ACTION_REQUESTRESPONSE = 3;
    
    public int action;
    
    public InvocationInfo info;
    
    public Object data;
    
    WorkItem(int action, InvocationInfo info, Object data) {
        this.action = action;
        this.info = info;
        this.data = data;
    }
    
    WorkItem(int action, InvocationInfo info) {
        this.action = action;
        this.info = info;
    }

}
