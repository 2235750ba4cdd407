/*
 * Client-mode Spring RMI invocation capture: the only change is the "CLIENT" detection mode.
 */
package com.raldevik.nanoagent.java.wldf.rmi.weblogic.spring;

public class RmiSpringLogCall extends RmiSpringLogInvocation {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getDetectionMode() {
        return "CLIENT";
    }

}
