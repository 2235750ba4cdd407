/*
 * Reports detection mode CLIENT_SERVER; everything else comes from EjbWls9LoggingAction.
 */
package com.raldevik.nanoagent.java.wldf.ejb.weblogic;

public class EjbWls9ClientServerLoggingAction extends EjbWls9LoggingAction {    
	protected String getDetectionMode() {
        return "CLIENT_SERVER";
    }
}
