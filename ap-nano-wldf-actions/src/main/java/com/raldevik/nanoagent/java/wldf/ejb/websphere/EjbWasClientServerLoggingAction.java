/*
 * Reuses the WebSphere logging action with detection mode CLIENT_SERVER.
 */
package com.raldevik.nanoagent.java.wldf.ejb.websphere;

public class EjbWasClientServerLoggingAction extends EjbWasLoggingAction {

    protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }

}
